package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Statement of assignment of constant to data field (e.g. " p.data = 7" in Java or " p->data = 'a'" in C++). The target
 * element has to be specified by a variable name. If the element is not in the state of the application then the
 * statement cannot be executed.
 * 
 */
public class ConstToData extends Statement {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@link ConstToData} statement
     * @param leftTerm the variable identifying the instruction destination (e.g. <code> p </code> in <code> p->data
     *            = 7 </code>)
     * @param rightTerm the constant value to be copied (e.g. <code>7</code> in <code>p->data = 7</code>)
     */
    public ConstToData(String leftTerm, String rightTerm) {
        super();
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
        // Non-numeric constants are quoted so they compare equal to labels stored with quotes; "7"
        // stays 7 and a becomes "a".
        if( ! isNumeric(rightTerm) )
            this.rightTerm = "\"" + rightTerm + "\"";
    }

    public String execute(StateSpace s) {
        GNode nv = s.findVariable(leftTerm);
        if (nv == null) {
            return new StringBuilder("Variable ").append(leftTerm).append(" does not exist.").toString();
        }

        // Get the pointed element
        GNode ndest = s.findNext(nv);
        // Type 4 is the only node kind that accepts a data write here; anything else reached from
        // the variable counts as "no node".
        if (ndest == null || ndest.getType() != 4) {
            return new StringBuilder("I can't find the node pointed to by ").append(leftTerm).append(".").toString();
        } else {
            s.updateNodeLabel(ndest, rightTerm);
            return null;
        }
    }

    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return new StringBuilder().append(leftTerm).append(".data = ").append(rightTerm).append(";").toString();
        } else if (Parameters.isCodeStyleCpp()) {
            return new StringBuilder().append(leftTerm).append("->data = ").append(rightTerm).append(";").toString();
        } else {
            return "";
        }
    }
    
    public boolean isNumeric(String s) {
        String pattern= "^[0-9]+$";
        if(s.matches(pattern)){
            return true;
        }
            return false;
        }

    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        // The constant is not a variable, so it isn't mapped; its quotes are taken off, since the
        // constructor quotes it again.
        String right = rightTerm;
        if (right.length() >= 2 && right.startsWith("\"") && right.endsWith("\""))
            right = right.substring(1, right.length() - 1);
        Statement clone = new ConstToData(left, right);
        return clone;
    }    
}
