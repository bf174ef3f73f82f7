/*
 * Assignment statement that makes the left link of leftTerm's node point at the node found by
 * following rightTerm's target and then its right link. execute resolves both variables, requires
 * leftTerm's target to exist and be of type 4, and resolves the destination. It then calls
 * linkLeft and records the step on the model. Any failure returns a message without changing the
 * state. toString prints the assignment in Java or C++ syntax, and morphedClone renames both
 * terms.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextRightToNextLeft extends Statement {
    private static final long serialVersionUID = 1L;

    public NextRightToNextLeft(String leftTerm, String rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        GNode nv2 = s.findVariable(rightTerm);
        // The joint message needs both lookups to fail with different names; with the same missing
        // name twice, the following branch reports it once.
        if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
            return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
        } else if (nv1 == null) {
            return "Variable " + leftTerm + " does not exist.";
        } else if (nv2 == null) {
            return "Variable " + rightTerm + " does not exist.";
        }

        // The source is the node leftTerm points at, whose left link is rewritten; the destination
        // is two hops from rightTerm.
        GNode nsource = s.findNext(nv1);
        GNode ndest = s.findNextRight(s.findNext(nv2));
        // The outer test catches any failure, and the inner branches pick the message. The
        // both-failed case is tested first so it is not reported as only one side.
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

        // The source node is changed and no variable is rebound.
        s.linkLeft(nsource, ndest);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".left = " + rightTerm + ".right;";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->left = " + rightTerm + "->right;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        String right = mapping.mappingOf(rightTerm);
        Statement clone = new NextRightToNextLeft(left, right);
        return clone;
    }
}
