/*
 * Executes x = new Node by creating a node with content "?" and linking x's variable node to it.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NodeCreation extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NodeCreation(String leftTerm) {
		this.leftTerm = leftTerm;
	}

	@Override
	public String execute(StateSpace s) {
		GNode nv = s.findVariable(this.leftTerm);
		// Checked before createNode, so a missing variable adds no node to the state.
		if (nv == null)
			return "Variable " + this.leftTerm + " does not exist.";
		GNode nn = s.createNode("?");
		s.link(nv, nn);
		return null;
	}

	@Override
	public String toString() {
		// The Java form includes parentheses and the C++ form omits them; any other style gives
		// "".
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + " = new Node();";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + " = new Node;";
		else
			return "";
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(this.leftTerm);
		Statement clone = new NodeCreation(left);
		return clone;
	}
}
