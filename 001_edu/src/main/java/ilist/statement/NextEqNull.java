/*
 * Tests x.link against the shared StateSpace.nNull node, optionally negated. check validates the
 * variable and its successor, and evaluate compares the successor with nNull by identity.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NextEqNull extends Comparison {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NextEqNull(String leftTerm, boolean notEqual) {
		this.leftTerm = leftTerm;
		this.notEqual = notEqual;
	}

	@Override
	public String check(StateSpace s) {
		if (this.leftTerm == null)
			return "The left term is null.";
		GNode vLeft = s.findVariable(this.leftTerm);
		if (vLeft == null)
			return "Variable " + this.leftTerm + " does not exist.";
		// A null here is reported as a missing successor, which is a different case from a link
		// that points to StateSpace.nNull.
		GNode nLeft = s.findNext(s.findNext(vLeft));
		if (nLeft == null)
			return "I can't find the next of the node pointed to by " + this.leftTerm + ".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		GNode vLeft = s.findVariable(this.leftTerm);
		GNode nLeft = s.findNext(s.findNext(vLeft));
		// Identity check against the single nNull instance; a true notEqual flips the result.
		boolean equality = nLeft == StateSpace.nNull;
		return equality ^ this.notEqual;
	}

	@Override
	public String toString() {
		String op = this.notEqual ? " != " : " == ";
		// Java style prints null and C++ style prints NULL; any other style gives "".
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + ".link" + op + "null";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + "->link" + op + "NULL";
		else
			return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new NextEqNull(mapping.mappingOf(leftTerm), notEqual);
	}
}
