package ilist.statement;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

import java.io.Serializable;

/**
 * Base of every condition the interpreter can test against a StateSpace; subclasses are
 * serialized, so keep their fields serializable.
 */
public abstract class LogicFormula implements Serializable {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public abstract boolean evaluate(StateSpace s);

	public abstract String check(StateSpace s);

	/**
	 * A copy whose variables are renamed by the mapping.
	 */
	public abstract LogicFormula morphedClone(VariableMapping mapping);
}
