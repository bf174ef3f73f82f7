/*
 * Assignment statement that makes the right link of leftTerm's node point at the node reached by
 * following rightTerm's target and then its right link. execute resolves both variables and
 * requires leftTerm's target to exist and be of type 4. It then resolves the destination through
 * findNext and findNextRight, calls linkRight, and records the step. Failures return a message
 * without changing the state. toString prints the assignment for the configured language, and
 * morphedClone renames both terms.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextRightToNextRight extends Statement {
    private static final long serialVersionUID = 1L;

    public NextRightToNextRight(String leftTerm, String rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        GNode nv2 = s.findVariable(rightTerm);
        // The joint message requires different names; a single missing name used on both sides
        // falls through to the single-variable branch.
        if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
            return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
        } else if (nv1 == null) {
            return "Variable " + leftTerm + " does not exist.";
        } else if (nv2 == null) {
            return "Variable " + rightTerm + " does not exist.";
        }

        // Source is leftTerm's target, whose right link is rewritten; destination is rightTerm's
        // target's right child.
        GNode nsource = s.findNext(nv1);
        GNode ndest = s.findNextRight(s.findNext(nv2));
        // The outer condition groups every failure, and the inner branches choose the message,
        // with the both-failed case tested first.
        if (nsource == null || nsource.getType() != 4 || ndest == null) {
            if ((nsource == null || nsource.getType() != 4) && ndest == null) {
                return "I can't find neither the node pointed to by " + leftTerm
                        + "nor the next of the node pointed to by " + rightTerm + ".";
            } else if (nsource == null || nsource.getType() != 4) {
                return "I can't find the node pointed to by " + leftTerm + ".";
            } else {
                return "I can't find the right of the node pointed to by " + rightTerm + ".";
            }
        }

        // The source node's right link is changed; no variable is rebound.
        s.linkRight(nsource, ndest);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".right = " + rightTerm + ".right;";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->right = " + rightTerm + "->right;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        String right = mapping.mappingOf(rightTerm);
        Statement clone = new NextRightToNextRight(left, right);
        return clone;
    }

}
