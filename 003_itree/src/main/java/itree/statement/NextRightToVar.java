/*
 * Assignment statement that points the variable leftTerm at the node reached through rightTerm's
 * target and then that target's right link. execute resolves both variables and the right link,
 * relinks leftTerm with link, and records the step on the model. Missing variables or links return
 * a message and change nothing. toString renders the assignment in Java or C++ form, and
 * morphedClone renames both terms through a mapping.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextRightToVar extends Statement {
    private static final long serialVersionUID = 1L;

    public NextRightToVar(String leftTerm, String rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        GNode nv2 = s.findVariable(rightTerm);
        // The joint message needs both lookups to fail with different names; a repeated missing
        // name is reported once below.
        if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
            return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
        } else if (nv1 == null) {
            return "Variable " + leftTerm + " does not exist.";
        } else if (nv2 == null) {
            return "Variable " + rightTerm + " does not exist.";
        }

        // Two hops: findNext reaches rightTerm's target, and findNextRight gives its right child.
        GNode ndest = s.findNextRight(s.findNext(nv2));
        if (ndest == null) {
            return "I can't find the right of the node pointed to by " + rightTerm + ".";
        }

        // The variable itself is relinked, not a field of a node, so no type check is made on
        // nv1's current target.
        s.link(nv1, ndest);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + " = " + rightTerm + ".right;";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + " = " + rightTerm + "->right;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        String right = mapping.mappingOf(rightTerm);
        Statement clone = new NextRightToVar(left, right);
        return clone;
    }

}
