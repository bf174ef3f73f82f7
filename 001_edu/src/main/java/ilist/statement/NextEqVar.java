/*
 * Compares x.link with the node that variable y points to (x.link == y), optionally negated. The
 * left side takes two findNext steps and the right side only one, so check words its messages
 * differently for each side. evaluate makes the same uneven lookups and compares identity.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NextEqVar extends Comparison {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NextEqVar(String leftTerm, String rightTerm, boolean notEqual) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
		this.notEqual = notEqual;
	}

	@Override
	public String check(StateSpace s) {
		if (this.leftTerm == null || this.rightTerm == null)
			return "The left term, right term, or both are null.";
		GNode vLeft = s.findVariable(this.leftTerm);
		GNode vRight = s.findVariable(this.rightTerm);
		if (vLeft == null && vRight == null)
			return "Variables " + this.leftTerm + " and " + this.rightTerm + " do not exist.";
		if (vLeft == null)
			return "Variable " + this.leftTerm + " does not exist.";
		if (vRight == null)
			return "Variable " + this.rightTerm + " does not exist.";
		GNode nLeft = s.findNext(s.findNext(vLeft));
		// Only one step: the right term stands for the pointer itself, not its link.
		GNode nRight = s.findNext(vRight);
		if (nLeft == null && nRight == null)
			return "I can't find neither the next of the node pointed to by " + this.leftTerm
					+ " nor the node pointed to by " + this.rightTerm + ".";
		if (nLeft == null)
			return "I can't find the next of the node pointed to by " + this.leftTerm + ".";
		if (nRight == null)
			return "I can't find the node pointed to by " + this.rightTerm + ".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		// Does the same lookups as check without testing them, so it relies on check having
		// returned null.
		GNode vLeft = s.findVariable(this.leftTerm);
		GNode vRight = s.findVariable(this.rightTerm);
		GNode nLeft = s.findNext(s.findNext(vLeft));
		GNode nRight = s.findNext(vRight);
		// Example: x points to A, A.link is B and y points to B, so equality is true; with
		// notEqual true the result is false.
		boolean equality = nLeft == nRight;
		return equality ^ this.notEqual;
	}

	@Override
	public String toString() {
		String op = this.notEqual ? " != " : " == ";
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + ".link" + op + this.rightTerm;
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + "->link" + op + this.rightTerm;
		else
			return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		// Both names are renamed and notEqual is copied unchanged.
		return new NextEqVar(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
