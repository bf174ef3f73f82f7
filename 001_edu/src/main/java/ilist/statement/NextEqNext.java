/*
 * Tests whether two variables' targets share the same successor, that is x.link == y.link,
 * optionally negated. check reports the first missing variable or successor as a message and
 * returns null when all four lookups succeed. evaluate repeats those lookups and compares node
 * identity, and toString renders the test in the active code style.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NextEqNext extends Comparison {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NextEqNext(String leftTerm, String rightTerm, boolean notEqual) {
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
		// Two findNext steps: from the variable's node to the node it points to, then on to that
		// node's link.
		GNode nLeft = s.findNext(s.findNext(vLeft));
		GNode nRight = s.findNext(s.findNext(vRight));
		if (nLeft == null && nRight == null)
			return "I can't find neither the next of the node pointed to by " + this.leftTerm
					+ " nor the next of the node pointed to by " + this.rightTerm + ".";
		if (nLeft == null)
			return "I can't find the next of the node pointed to by " + this.leftTerm + ".";
		if (nRight == null)
			return "I can't find the next of the node pointed to by " + this.rightTerm + ".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		// Does the same lookups as check but tests none of them; a null from check means each
		// lookup here finds a node.
		GNode vLeft = s.findVariable(this.leftTerm);
		GNode vRight = s.findVariable(this.rightTerm);
		GNode nLeft = s.findNext(s.findNext(vLeft));
		GNode nRight = s.findNext(s.findNext(vRight));
		// Reference comparison, so two distinct nodes with equal contents still count as
		// different.
		boolean equality = nLeft == nRight;
		// XOR applies the negation: if the nodes are equal and notEqual is true, the result is
		// true ^ true = false.
		return equality ^ this.notEqual;
	}

	@Override
	public String toString() {
		String op = this.notEqual ? " != " : " == ";
		// Yields an empty string when neither Java nor C++ style is set.
		if (Parameters.isCodeStyleJava())
			return this.leftTerm + ".link" + op + this.rightTerm + ".link";
		else if (Parameters.isCodeStyleCpp())
			return this.leftTerm + "->link" + op + this.rightTerm + "->link";
		else
			return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		// Renames both terms through the mapping and keeps the negation flag unchanged.
		return new NextEqNext(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
