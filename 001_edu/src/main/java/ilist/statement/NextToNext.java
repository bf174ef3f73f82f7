/*
 * Executes x.link = y.link. It finds the node x points to and the successor of y's node, then
 * links the first to the second through StateSpace.link. Returns null on success; otherwise it
 * returns a message before any link is made.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NextToNext extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NextToNext(String leftTerm, String rightTerm) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(StateSpace s) {
		GNode nv1 = s.findVariable(this.leftTerm);
		GNode nv2 = s.findVariable(this.rightTerm);
		// The combined message is used only for two distinct names; the same missing name twice
		// falls through to the single-variable message.
		if (nv1 == null && nv2 == null && !this.leftTerm.equals(this.rightTerm))
			return "Variables " + this.leftTerm + " and " + this.rightTerm + " do not exist.";
		if (nv1 == null)
			return "Variable " + this.leftTerm + " does not exist.";
		if (nv2 == null)
			return "Variable " + this.rightTerm + " does not exist.";
		GNode nsource = s.findNext(nv1);
		GNode ndest = s.findNext(s.findNext(nv2));
		// The left target must exist and be of type 4; otherwise it is treated as missing.
		if ((nsource == null || nsource.getType() != 4) && ndest == null)
			return "I can't find neither the node pointed to by " + this.leftTerm
					+ " nor the next of the node pointed to by " + this.rightTerm + ".";
		if (nsource != null && nsource.getType() == 4) {
			if (ndest == null)
				return "I can't find the next of the node pointed to by " + this.rightTerm + ".";
			// The state changes only after every lookup has succeeded.
			s.link(nsource, ndest);
			return null;
		} else
			return "I can't find the node pointed to by " + this.leftTerm + ".";
	}

	@Override
	public String toString() {
		// Prints an empty string for any style other than Java or C++.
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + ".link = " + this.rightTerm + ".link;";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + "->link = " + this.rightTerm + "->link;";
		else
			return "";
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(this.leftTerm);
		String right = mapping.mappingOf(this.rightTerm);
		Statement clone = new NextToNext(left, right);
		return clone;
	}
}
