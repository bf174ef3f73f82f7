/*
 * Assignment statement that points the variable named by leftTerm at the node reached by following
 * rightTerm's target and then that target's left link. execute resolves both variables and the
 * link, relinks leftTerm, and records the step on the model. Lookup failures come back as message
 * strings and leave the state unchanged. toString renders the assignment in the configured code
 * style, and morphedClone renames both terms through a mapping.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextLeftToVar extends Statement {
    private static final long serialVersionUID = 1L;

    public NextLeftToVar(String leftTerm, String rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        GNode nv2 = s.findVariable(rightTerm);
        // The combined message needs both lookups to fail and the names to differ. When both terms
        // are the same missing name, the next branch reports it only once.
        if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
            return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
        } else if (nv1 == null) {
            return "Variable " + leftTerm + " does not exist.";
        } else if (nv2 == null) {
            return "Variable " + rightTerm + " does not exist.";
        }

        // Two hops: findNext gives rightTerm's target, and findNextLeft follows that target's left
        // link to the node leftTerm will point at.
        GNode ndest = s.findNextLeft(s.findNext(nv2));
        if (ndest == null) {
            return "I can't find the left of the node pointed to by " + rightTerm + ".";
        }

        s.link(nv1, ndest);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + " = " + rightTerm + ".left;";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + " = " + rightTerm + "->left;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        String right = mapping.mappingOf(rightTerm);
        Statement clone = new NextLeftToVar(left, right);
        return clone;
    }

}
