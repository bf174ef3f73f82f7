/*
 * Executes x = y.link. It looks up both variable nodes, follows y two steps to the link of its
 * node, and links x's variable node directly to that node. Unlike NextToNext, the left side gets
 * no type check, because the variable itself is rewired.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NextToVar extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NextToVar(String leftTerm, String rightTerm) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(StateSpace s) {
		GNode nv1 = s.findVariable(this.leftTerm);
		GNode nv2 = s.findVariable(this.rightTerm);
		// When both names are the same, the combined message is skipped and the left variable is
		// reported alone.
		if (nv1 == null && nv2 == null && !this.leftTerm.equals(this.rightTerm))
			return "Variables " + this.leftTerm + " and " + this.rightTerm + " do not exist.";
		if (nv1 == null)
			return "Variable " + this.leftTerm + " does not exist.";
		if (nv2 == null)
			return "Variable " + this.rightTerm + " does not exist.";
		// Two steps from y: its pointed-to node, then that node's link.
		GNode ndest = s.findNext(s.findNext(nv2));
		if (ndest == null)
			return "I can't find the next of the node pointed to by " + this.rightTerm + ".";
		// Runs only after both checks pass, so an error return leaves the state untouched.
		s.link(nv1, ndest);
		return null;
	}

	@Override
	public String toString() {
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + " = " + this.rightTerm + ".link;";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + " = " + this.rightTerm + "->link;";
		else
			return "";
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(this.leftTerm);
		String right = mapping.mappingOf(this.rightTerm);
		Statement clone = new NextToVar(left, right);
		return clone;
	}
}
