/*
 * Comparison that tests whether leftTerm's node's right link reaches the very node rightTerm
 * points at, or a different one when notEqual is set. check verifies that the terms are non-null,
 * that both variables exist, that leftTerm's right link resolves and that rightTerm has a target.
 * It returns the first problem as a message, or null when usable. evaluate resolves the same two
 * nodes and compares them by reference. toString prints the condition for the configured language,
 * and morphedClone renames both terms.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextRightEqVar extends Comparison {
    private static final long serialVersionUID = 1L;

    public NextRightEqVar(String leftTerm, String rightTerm, boolean notEqual) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
        this.notEqual = notEqual;
    }

    @Override
    public String check(StateSpace s) {
        // Null terms are rejected first, so lookups and messages never see null.
        if (leftTerm == null || rightTerm == null)
            return "The left term, right term, or both are null.";

        GNode vLeft = s.findVariable(leftTerm);
        GNode vRight = s.findVariable(rightTerm);
        if (vLeft == null && vRight == null) {
            return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
        } else if (vLeft == null) {
            return "Variable " + leftTerm + " does not exist.";
        } else if (vRight == null) {
            return "Variable " + rightTerm + " does not exist.";
        }

        // The sides are asymmetric: the left side takes two hops (target, then right child), while
        // the right side takes only one hop, to rightTerm's target.
        GNode nLeft = s.findNextRight(s.findNext(vLeft));
        GNode nRight = s.findNext(vRight);
        // The both-missing case is checked before the single-side cases so that one message covers
        // it.
        if (nLeft == null && nRight == null) {
            return "I can't find neither the next of the node pointed to by " + leftTerm
                    + "nor the node pointed to by " + rightTerm + ".";
        } else if (nLeft == null) {
            return "I can't find the right of the node pointed to by " + leftTerm + ".";
        } else if (nRight == null) {
            return "I can't find the node pointed to by " + rightTerm + ".";
        }
        return null;
    }


    @Override
    public boolean evaluate(StateSpace s) {
        // evaluate assumes check returned null for this state and adds no guards of its own.
        GNode vLeft = s.findVariable(leftTerm);
        GNode vRight = s.findVariable(rightTerm);
        GNode nLeft = s.findNextRight(s.findNext(vLeft));
        GNode nRight = s.findNext(vRight);
        // A xor B is true if A and B are different, and false if they are equal
        boolean equality = (nLeft == nRight);

        // To implement notEqual, simply invert the equality. We know this works because
        // a xor true is true if a is false, and false if a is true.
        return equality ^ notEqual;
    }

    @Override
    public String toString() {
        // The printed operator mirrors notEqual, matching what evaluate computes.
        String op = notEqual ? " != " : " == ";
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".right" + op + rightTerm;
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->right" + op + rightTerm;
        }
        return "";
    }

    @Override
    public LogicFormula morphedClone(VariableMapping mapping) {
        return new NextRightEqVar(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
    }
}
