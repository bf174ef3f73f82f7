/*
 * Statement for var1->next = var2, which redirects the link of the node var1 points to so that it
 * points to the node var2 points to. execute validates both variables and both targets, returning
 * an error message or null on success. toString renders the statement per the configured code
 * style, and morphedClone renames both variables.
 */
package ilist.statement;

import ilist.misc.Parameters;
import ilist.model.GNode;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Represents statements of the type var1->next=var2.
 *
 */
public class VarToNext extends Statement {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new VarToNext object.
	 * @param leftTerm Destination variable.
	 * @param rightTerm Source variable.
	 */
	public VarToNext(final String leftTerm, final String rightTerm) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(StateSpace s) {

		GNode nv1 = s.findVariable(leftTerm);
		GNode nv2 = s.findVariable(rightTerm);

		// The combined message is used only for two distinct names, so p->next = p with no
		// variable P falls through to the single-variable message.
		if (nv1 == null && nv2 == null && !leftTerm.equals(rightTerm)) {
			return "Variables " + leftTerm + " and " + rightTerm + " do not exist.";
		}
		else if (nv1 == null) {
			return "Variable " + leftTerm + " does not exist.";
		}
		else if (nv2 == null) {
			return "Variable " + rightTerm + " does not exist.";
		}

		GNode nsource = s.findNext(nv1);
		GNode ndest = s.findNext(nv2);

		// The left target must exist and have type 4. A missing right target is reported together
		// with it only when the names differ. For p->next = q with P on node A and Q on node B,
		// link(A, B) runs.
		if ((nsource == null || nsource.getType() != 4) && ndest == null && !leftTerm.equals(rightTerm))  {
			return "I can't find neither the node pointed to by "+leftTerm+" nor the node pointed to by "+rightTerm+".";
		}
		else if (nsource == null || nsource.getType() != 4) {
			return "I can't find the node pointed to by "+leftTerm+".";
		}
		else if (ndest != null) {
			s.link(nsource, ndest);
			return null;
		}
		else {
			return "I can't find the node pointed to by "+rightTerm+".";
		}

	}

	@Override
	public String toString() {
		if (Parameters.isCodeStyleJava()) {
			return leftTerm+".link = "+rightTerm+";";
		}
		else if (Parameters.isCodeStyleCpp()) {
			return leftTerm+"->link = "+rightTerm+";";
		}
		else {
			return "";
		}
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(leftTerm);
		String right = mapping.mappingOf(rightTerm);
		Statement clone = new VarToNext(left, right);
		return clone;
	}

}
