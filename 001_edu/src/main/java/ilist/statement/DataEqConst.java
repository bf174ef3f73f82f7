package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Logical formula which checks if a constant value is equal (or not) to the data of a node. A variable has to be
 * specified to identify the node to perform the comparison on. If the element is not in the state of the application
 * then {@link DataEqConst#check(StateSpace)} returns an error message.
 * 
 */
public class DataEqConst extends Comparison {

    private static final long serialVersionUID = 1L;

    /**
     * Builds a new {@link DataEqConst} comparison statement
     * @param leftTerm variable identifying the element in the {@link StateSpace} (i.e. <code>p</code> in the statement
     *            <code> p->data == "text"</code>)
     * @param rightTerm constant value of the label of the element
     */
    public DataEqConst(String leftTerm, String rightTerm, boolean notEqual) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
        this.notEqual = notEqual;
        // The same quoting rule as ConstToData, so both sides of a label comparison use the same
        // form.
        if( ! isNumeric(rightTerm) )
            this.rightTerm = "\"" + rightTerm + "\"";
    }

    public String check(StateSpace s) {
        if (leftTerm == null) {
            return "The left term is null.";
        }
        GNode vLeft = s.findVariable(leftTerm);
        if (vLeft == null) {
            return new StringBuilder("Variable ").append(leftTerm).append(" does not exist.").toString();
        } else {
            GNode nLeft = s.findNext(vLeft);
            if (nLeft == null || nLeft.getType() != 4) {
                return new StringBuilder("I can't find the node pointed to by ").append(leftTerm).append(".").toString();
            } else {
                return null;
            }
        }
    }

    /**
     * This assumes check() has already returned null; otherwise findNext or getLabel can throw
     * NullPointerException.
     */
    public boolean evaluate(StateSpace s) {
        GNode vLeft = s.findVariable(leftTerm);
        GNode nLeft = s.findNext(vLeft);
        boolean equality = nLeft.getLabel().equals(rightTerm);
        // XOR with notEqual inverts the result for "!=": equal with != gives false.
        return (equality ^ notEqual);
    }

    public String toString() {
        String op = (notEqual ? " != " : " == ");
        if (Parameters.isCodeStyleJava())
            return new StringBuilder().append(leftTerm).append(".data").append(op).append(rightTerm).toString();
        else if (Parameters.isCodeStyleCpp())
            return new StringBuilder().append(leftTerm).append("->data").append(op).append(rightTerm).toString();
        else
            return "";
    }
	
    public boolean isNumeric(String s) {
        String pattern= "^[0-9]+$";
        if(s.matches(pattern)){
            return true;
        }
            return false;
        }

    @Override
    public LogicFormula morphedClone(VariableMapping mapping) {
        // The constant is not a variable, so it is kept as it is (already quoted).
        DataEqConst clone = new DataEqConst(mapping.mappingOf(leftTerm), rightTerm, notEqual);
        clone.rightTerm = rightTerm;
        return clone;
    }
}
