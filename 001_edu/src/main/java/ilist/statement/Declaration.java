/*
 * Declares a new variable in the state space. Execution fails with a message if the state space
 * does not add it, and the printed form follows the chosen code style.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Statement to perform the declaration of a variable (e.g. "Node p;" in Java or "Node *p" in C++).
 * 
 */
public class Declaration extends Statement {

    private static final long serialVersionUID = 1L;

    public Declaration(String leftTerm) {
        super();
        this.leftTerm = leftTerm;
    }

    public String execute(StateSpace s) {
        // Add variable (symbol)
        if (s.addVariable(leftTerm) == null) {
            return (new StringBuilder("Variable ").append(leftTerm).append(" already exists.").toString());
        }
        return null;
    }

    public String toString() {
        // The code style is a global setting; if neither Java nor C++ is chosen, the text is
        // empty.
        if (Parameters.isCodeStyleJava())
            return new StringBuilder("Node ").append(leftTerm).append(";").toString();
        else if (Parameters.isCodeStyleCpp())
            return new StringBuilder("Node *").append(leftTerm).append(";").toString();
        else
            return "";
    }

    public Statement morphedClone(VariableMapping mapping) {
        // Only the variable name is remapped; the statement kind stays the same.
        String left = mapping.mappingOf(leftTerm);
        Statement clone = new Declaration(left);
        return clone;
    }
}
