package itree.statement;

import itree.model.StateSpace;
import itree.model.VariableMapping;

import java.io.Serializable;

/**
 * Callers run check first. A non-null result is an error message, and evaluate is meant only for
 * formulas whose check returned null.
 */
public abstract class LogicFormula implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public abstract String check(StateSpace s);
	
	public abstract boolean evaluate(StateSpace s);
	
	/**
	 * A copy whose variables are renamed by the mapping.
	 */
	public abstract LogicFormula morphedClone(VariableMapping mapping);
}
