package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Condition "leftTerm.right == null", or "!=" when notEqual is set.
 */
public class NextRightEqNull extends Comparison {
    private static final long serialVersionUID = 1L;

    public NextRightEqNull(String leftTerm, boolean notEqual) {
        this.leftTerm = leftTerm;
        this.notEqual = notEqual;
    }

    @Override
    public String check(StateSpace s) {
        if (leftTerm == null) {
            return "The left term is null.";
        }

        GNode vLeft = s.findVariable(leftTerm);
        if (vLeft == null) {
            return "Variable " + leftTerm + " does not exist.";
        }

        // Only the pointed-to node must exist; a missing right child is not an error here, since
        // evaluate counts it as null.
        GNode nLeft = s.findNext(vLeft);
        if (nLeft == null) {
            return "I can't find the node pointed to by " + leftTerm + ".";
        }
        return null;
    }

    @Override
    public boolean evaluate(StateSpace s) {
        GNode vLeft = s.findVariable(leftTerm);
        // A right child that cannot be found and one linked to StateSpace.nNull are both treated
        // as null.
        GNode nLeft = s.findNextRight(s.findNext(vLeft));

        // A xor B is true if A and B are different, and false if they are equal
        boolean equality = (nLeft == null || nLeft == StateSpace.nNull);

        // To implement notEqual, simply invert the equality. We know this works because
        // a xor true is true if a is false, and false if a is true.
        return equality ^ notEqual;
    }

    @Override
    public String toString() {
        String op = notEqual ? " != " : " == ";
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".right" + op + "null";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->right" + op + "NULL";
        }
        return "";
    }

    @Override
    public LogicFormula morphedClone(VariableMapping mapping) {
        return new NextRightEqNull(mapping.mappingOf(leftTerm), notEqual);
    }
}
