package ilist.statement;

import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Represents comparisons of the type x==y.
 *
 */
public class VarEqVar extends Comparison {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new VarEqVar object.
	 * @param leftTerm Name of the left term.
	 * @param rightTerm Name of the right term.
	 * @param notEqual Comparison type: if false, '==', if true, '!='.
	 */
	public VarEqVar(final String leftTerm, final String rightTerm, final boolean notEqual) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
		this.notEqual = notEqual;
	}

	@Override
	public String check(StateSpace s) {

		if (leftTerm == null || rightTerm == null) {
			return "The left term, right term, or both are null.";
		}

		GNode left = s.findVariable(leftTerm);
		GNode right = s.findVariable(rightTerm);

		// Both missing variables are reported together rather than only the first one.
		if (left == null && right == null) {
			return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
		}
		else if (left == null) {
			return "Variable " + leftTerm + " does not exist.";
		}
		else if (right == null) {
			return "Variable " + rightTerm + " does not exist.";
		}

		return null;

	}

	@Override
	public boolean evaluate(final StateSpace s) {

		GNode vLeft = s.findVariable(leftTerm);
		GNode vRight = s.findVariable(rightTerm);

		GNode nLeft = s.findNext(vLeft);
		GNode nRight = s.findNext(vRight);

		// Reference identity: true only when both variables point to the very same node.
		boolean equality = nLeft == nRight;

		return equality ^ notEqual;

	}

	@Override
	public String toString() {
		return leftTerm + ((notEqual)? " != " : " == ") + rightTerm;
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new VarEqVar(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
