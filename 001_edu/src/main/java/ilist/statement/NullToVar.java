/*
 * Executes x = null by linking x's variable node to StateSpace.nNull; it needs only the variable
 * lookup, so it makes no successor check.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NullToVar extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NullToVar(String leftTerm) {
		this.leftTerm = leftTerm;
	}

	@Override
	public String execute(StateSpace s) {
		GNode nv = s.findVariable(this.leftTerm);
		if (nv == null)
			return "Variable " + this.leftTerm + " does not exist.";
		// The variable node itself is relinked, so it does not need to point anywhere first.
		s.link(nv, StateSpace.nNull);
		return null;
	}

	@Override
	public String toString() {
		// Any style other than Java or C++ prints "".
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + " = null;";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + " = NULL;";
		else
			return "";
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(this.leftTerm);
		Statement clone = new NullToVar(left);
		return clone;
	}
}
