/*
 * Comparison that tests whether the right links of the nodes held by leftTerm and rightTerm reach
 * the same graph node, or differ when notEqual is set. check confirms that both terms are
 * non-null, that both variables exist and that both right links resolve. It returns a message for
 * the first problem found, or null when the state can be evaluated. evaluate repeats the same
 * two-hop resolution and compares by reference. toString renders the condition in Java or C++
 * form, and morphedClone renames both terms while keeping notEqual.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NextRightEqNextRight extends Comparison {
    private static final long serialVersionUID = 1L;

    public NextRightEqNextRight(String leftTerm, String rightTerm, boolean notEqual) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
        this.notEqual = notEqual;
    }

    @Override
    public String check(StateSpace s) {
        // Null terms are rejected before any lookup, so findVariable and the message text never
        // receive null.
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

        // Both sides use the same path: findNext gives the variable's target, then findNextRight
        // gives that target's right child.
        GNode nLeft = s.findNextRight(s.findNext(vLeft));
        GNode nRight = s.findNextRight(s.findNext(vRight));
        // The both-missing case comes first; otherwise one of the single-side branches would
        // report it incompletely.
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
        // No guards here; evaluate depends on check having succeeded for this same state.
        GNode vLeft = s.findVariable(leftTerm);
        GNode vRight = s.findVariable(rightTerm);
        GNode nLeft = s.findNextRight(s.findNext(vLeft));
        GNode nRight = s.findNextRight(s.findNext(vRight));
        // A xor B is true if A and B are different, and false if they are equal
        boolean equality = (nLeft == nRight);

        // To implement notEqual, simply invert the equality. We know this works because
        // a xor true is true if a is false, and false if a is true.
        return equality ^ notEqual;
    }

    @Override
    public String toString() {
        // The printed operator follows notEqual, so the text matches the result of evaluate.
        String op = notEqual ? " != " : " == ";
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".right" + op + rightTerm + ".right";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->right" + op + rightTerm + "->right";
        }
        return "";
    }

    @Override
    public LogicFormula morphedClone(VariableMapping mapping) {
        return new NextRightEqNextRight(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
    }
}
