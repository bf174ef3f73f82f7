/*
 * Comparison that tests whether the node behind leftTerm's right link and the node behind
 * rightTerm's left link are the same graph node, or differ when notEqual is set. check validates
 * that both variables exist and both links resolve, returning a message for the first problem
 * found or null when the state is usable. evaluate then resolves the same two nodes and compares
 * them by reference. toString prints the condition in Java or C++ syntax, and morphedClone renames
 * both terms while keeping notEqual.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextRightEqNextLeft extends Comparison {
    private static final long serialVersionUID = 1L;

    public NextRightEqNextLeft(String leftTerm, String rightTerm, boolean notEqual) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
        this.notEqual = notEqual;
    }

    @Override
    public String check(StateSpace s) {
        // Null terms are rejected before any lookup, so findVariable and the message text below
        // never receive null.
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

        // Each side takes two hops: findNext gives the variable's target, then findNextRight or
        // findNextLeft follows that target's child link.
        GNode nLeft = s.findNextRight(s.findNext(vLeft));
        GNode nRight = s.findNextLeft(s.findNext(vRight));
        // The both-missing case is tested first so it is not hidden by the single-side messages.
        if (nLeft == null && nRight == null) {
            return "I can't find neither the next of the node pointed to by " + leftTerm
                    + "nor the next of the node pointed to by " + rightTerm + ".";
        } else if (nLeft == null) {
            return "I can't find the right of the node pointed to by " + leftTerm + ".";
        } else if (nRight == null) {
            return "I can't find the right of the node pointed to by " + rightTerm + ".";
        }
        return null;
    }

    @Override
    public boolean evaluate(StateSpace s) {
        // evaluate does no validation of its own; it relies on check having returned null for this
        // state.
        GNode vLeft = s.findVariable(leftTerm);
        GNode vRight = s.findVariable(rightTerm);
        GNode nLeft = s.findNextRight(s.findNext(vLeft));
        GNode nRight = s.findNextLeft(s.findNext(vRight));
        // A xor B is true if A and B are different, and false if they are equal
        boolean equality = (nLeft == nRight);

        // To implement notEqual, simply invert the equality. We know this works because
        // a xor true is true if a is false, and false if a is true.
        return equality ^ notEqual;
    }

    @Override
    public String toString() {
        // The printed operator follows notEqual, so the text always matches the sense that
        // evaluate returns.
        String op = notEqual ? " != " : " == ";
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".right" + op + rightTerm + ".left";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->right" + op + rightTerm + "->left";
        }
        return "";
    }

    @Override
    public LogicFormula morphedClone(VariableMapping mapping) {
        return new NextRightEqNextLeft(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
    }
}
