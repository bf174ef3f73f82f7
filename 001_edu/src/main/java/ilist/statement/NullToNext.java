/*
 * Executes x.link = null by linking the node x points to onto the shared StateSpace.nNull node.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NullToNext extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NullToNext(String leftTerm) {
		this.leftTerm = leftTerm;
	}

	@Override
	public String execute(StateSpace s) {
		GNode nv1 = s.findVariable(this.leftTerm);
		if (nv1 == null)
			return "Variable " + this.leftTerm + " does not exist.";
		GNode ndest = s.findNext(nv1);
		// The target must be a node of type 4; a variable whose target is absent or of another
		// type is reported as missing.
		if (ndest == null || ndest.getType() != 4)
			return "I can't find the node pointed to by " + this.leftTerm + ".";
		// Rewires the pointed-to node, not the variable; NullToVar, by contrast, links the
		// variable node itself.
		s.link(ndest, StateSpace.nNull);
		return null;
	}

	@Override
	public String toString() {
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + ".link = null;";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + "->link = NULL;";
		else
			return "";
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(this.leftTerm);
		Statement clone = new NullToNext(left);
		return clone;
	}
}
