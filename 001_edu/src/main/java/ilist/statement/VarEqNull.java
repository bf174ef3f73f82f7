/*
 * Comparison that tests whether a variable points at the shared null node of a StateSpace, or,
 * with notEqual set, that it does not. check returns a message for a missing name or variable, and
 * null when the comparison can be evaluated. evaluate follows the variable's link with findNext
 * and compares the result with StateSpace.nNull by identity. toString renders in the code style
 * chosen in Parameters, and morphedClone renames the variable through a VariableMapping.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Represents comparisons of the type var==null.
 *
 */
public class VarEqNull extends Comparison {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new VarEqNull object.
	 * @param leftTerm Name of the left term.
	 * @param notEqual Comparison type: if false, '==', if true, '!='.
	 */
	public VarEqNull(final String leftTerm, final boolean notEqual) {
		this.leftTerm = leftTerm;
		this.notEqual = notEqual;
	}

	@Override
	public String check(StateSpace s) {

		if (leftTerm == null) {
			return "The left term is null.";
		}

		GNode left = s.findVariable(leftTerm);

		if (left == null) {
			return "Variable " + leftTerm + " does not exist.";
		}

		return null;

	}

	@Override
	public boolean evaluate(final StateSpace s) {

		// None of the existence checks from check are repeated here.
		GNode vLeft = s.findVariable(leftTerm);
		GNode nLeft = s.findNext(vLeft);

		boolean equality = (nLeft == StateSpace.nNull);

		// XOR with notEqual inverts the identity test: for p != null with p pointing at nNull, the
		// result is true ^ true = false.
		return equality ^ notEqual;

	}

	@Override
	public String toString() {

		String op = (notEqual)? " != " : " == ";

		if (Parameters.isCodeStyleJava()) {
			return leftTerm+op+"null";
		}
		else if (Parameters.isCodeStyleCpp()) {
			return leftTerm+op+"NULL";
		}
		else {
			return "";
		}

	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new VarEqNull(mapping.mappingOf(leftTerm), notEqual);
	}
}
