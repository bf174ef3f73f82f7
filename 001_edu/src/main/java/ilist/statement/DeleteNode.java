package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Statement for the deletion of the node pointed to by a variable (e.g. "delete p" in both Java and C++). If the
 * element is not in the state of the application then the statement cannot be executed.
 * 
 * @see StateSpace#deleteNode(GNode)
 * 
 */
public class DeleteNode extends Statement {

    private static final long serialVersionUID = 1L;

    public DeleteNode(String leftTerm) {
        super();
        this.leftTerm = leftTerm;
    }

    public String execute(StateSpace s) {
        GNode nv = s.findVariable(leftTerm);
        if (nv == null) {
            return new StringBuilder("Variable ").append(leftTerm).append(" does not exist.").toString();
        }

        // Get the pointed element
        GNode ndest = s.findNext(nv);
        // Only a type-4 node pointed to by the variable can be deleted; a null or any other target
        // is reported and nothing is removed.
        if (ndest == null || ndest.getType() != 4) {
            return new StringBuilder("I can't find the node pointed to by ").append(leftTerm).append(".").toString();
        } else {
            s.deleteNode(ndest);
            return null;
        }
    }

    /**
     * Java and C++ print the same text; any other code style prints nothing.
     */
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return new StringBuilder("delete ").append(leftTerm).append(";").toString();
        } else if (Parameters.isCodeStyleCpp())
            return new StringBuilder("delete ").append(leftTerm).append(";").toString();
        else
            return "";
    }

    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        Statement clone = new DeleteNode(left);
        return clone;
    }
}
