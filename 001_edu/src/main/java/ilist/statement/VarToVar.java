/*
 * Statement for var1 = var2: execute makes variable var1 point to the node var2 points to. It
 * returns an error message when either variable or var2's target is missing, and null on success.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Represents statements of the type var1=var2.
 *
 */
public class VarToVar extends Statement {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new VarToVar object.
	 * @param leftTerm Destination variable.
	 * @param rightTerm Source variable.
	 */
	public VarToVar(final String leftTerm, final String rightTerm) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(StateSpace s) {

		GNode nv1 = s.findVariable(leftTerm);
		GNode nv2 = s.findVariable(rightTerm);

		if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
			return "Variables "+leftTerm+" and "+rightTerm+" do not exist.";
		}
		else if (nv1 == null) {
			return "Variable "+leftTerm+" does not exist.";
		}
		else if (nv2 == null) {
			return "Variable "+rightTerm+" does not exist.";
		}

		// Unlike VarToNext, the variable node nv1 itself is relinked, not the node it targets. For
		// p = q with Q on node B, link runs on P's variable node and B, and p = p just relinks P
		// to its own target.
		GNode ndest = s.findNext(nv2);

		if (ndest == null) {
			return "I can't find the node pointed to by "+rightTerm+".";
		}

		s.link(nv1, ndest);
		return null;

	}

	@Override
	public String toString() {
		// The Java and C++ styles render identically, and any other style yields an empty string.
		if (Parameters.isCodeStyleJava()) {
			return leftTerm+" = "+rightTerm+";";
		}
		else if (Parameters.isCodeStyleCpp()) {
			return leftTerm+" = "+rightTerm+";";
		}
		else {
			return "";
		}
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(leftTerm);
		String right = mapping.mappingOf(rightTerm);
		Statement clone = new VarToVar(left, right);
		return clone;
	}

}
