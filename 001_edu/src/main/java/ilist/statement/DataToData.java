package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Statement of assignment from data to data (e.g. "p.data = q.data" in Java or "p->data = q->data" in C++). Both
 * elements have to be specified by a variable name. If one of the two elements is not in the state of the application
 * then the statement cannot be executed.
 * 
 */
public class DataToData extends Statement {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new {@link DataToData} statement
     * @param leftTerm the variable identifying the instruction destination (e.g. <code> p </code> in <code> p->data =
     *            q->data </code>)
     * @param rightTerm the variable identifying the element to be copied (e.g. <code>q</code> in <code>p->data =
     *            q->data</code>)
     */
    public DataToData(String leftTerm, String rightTerm) {
        super();
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    public String execute(StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        GNode nv2 = s.findVariable(rightTerm);
        // When both variables are missing and distinct, a single combined message is given; for
        // "p.data = p.data" with p missing, the message names p only once.
        if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
            return (new StringBuilder("Variables ").append(leftTerm).append(" and ").append(rightTerm).append(
                    " do not exist.").toString());
        } else if (nv1 == null) {
            return (new StringBuilder("Variable ").append(leftTerm).append(" does not exist.").toString());
        } else if (nv2 == null) {
            return (new StringBuilder("Variable ").append(rightTerm).append(" does not exist.").toString());
        }
		
        // Get the pointed elements
        GNode n1 = s.findNext(nv1);
        GNode n2 = s.findNext(nv2);
        // The combined "neither" message applies only to two different variables, so the same name
        // is never reported twice.
        if (!leftTerm.equals(rightTerm)) {
            if ((n1 == null || n1.getType() != 4) && (n2 == null || n2.getType() != 4)) {
                return (new StringBuilder("I can't find neither the node pointed to by ").append(leftTerm).append(
                        " nor the node pointed to by ").append(rightTerm).append(".").toString());
            }
        }
        if (n1 == null || n1.getType() != 4) {
            return (new StringBuilder("I can't find the node pointed to by ").append(leftTerm).append(".").toString());
        } else if (n2 == null || n2.getType() != 4) {
            return (new StringBuilder("I can't find the node pointed to by ").append(rightTerm).append(".").toString());
        } else {
            // The label is copied as it is stored, quotes included.
            String dataField = n2.getLabel();
            s.updateNodeLabel(n1, dataField);
            return null;
        }
    }

    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return new StringBuilder().append(leftTerm).append(".data = ").append(rightTerm).append(".data;")
                    .toString();
        } else if (Parameters.isCodeStyleCpp()) {
            return new StringBuilder().append(leftTerm).append("->data = ").append(rightTerm).append("->data;")
                    .toString();
        } else
            return "";
    }

    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        String right = mapping.mappingOf(rightTerm);
        Statement clone = new DataToData(left, right);
        return clone;
    }
}
