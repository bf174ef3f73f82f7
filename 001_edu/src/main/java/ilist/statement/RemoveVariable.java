/*
 * Executes remove x by asking the StateSpace to drop the variable x. The same text is printed in
 * Java and C++ style.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class RemoveVariable extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public RemoveVariable(String leftTerm) {
		this.leftTerm = leftTerm;
	}

	@Override
	public String execute(StateSpace s) {
		// A false result from removeVariable is reported as a missing variable; otherwise the
		// method returns null to signal success.
		if (!s.removeVariable(this.leftTerm))
			return "Variable " + this.leftTerm + " does not exist.";
		return null;
	}

	@Override
	public String toString() {
		if (Parameters.isCodeStyleJava())
			return "remove " + this.leftTerm + ";";
		else if (Parameters.isCodeStyleCpp())
			return "remove " + this.leftTerm + ";";
		else
			return "";
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(this.leftTerm);
		// The name is renamed through the mapping, as in the other statements.
		Statement clone = new RemoveVariable(left);
		return clone;
	}
}
