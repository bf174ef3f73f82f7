/*
 * A condition testing whether the left child of the node a variable points to is null. check only
 * confirms that the variable and its pointed-to node exist. evaluate then follows the left link,
 * treats both a missing node and the StateSpace.nNull node as null, and applies notEqual.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.left == null
 */
public class NextLeftEqNull extends Comparison{
	private static final long serialVersionUID = 1L;

	public NextLeftEqNull(String leftTerm, boolean notEqual) {
		super();
		this.leftTerm = leftTerm;
		this.notEqual = notEqual;
	}

	@Override
	public String check(StateSpace s) {
		if(leftTerm==null)return "The left term is null.";
		GNode vLeft = s.findVariable(leftTerm);
		if(vLeft == null)return "Variable "+ leftTerm +" does not exist.";
		GNode nLeft = s.findNext(vLeft);
		if(nLeft == null)return "I can't find the node pointed to by " + leftTerm +".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		GNode vLeft = s.findVariable(leftTerm);
		GNode nLeft = s.findNextLeft(s.findNext(vLeft));
		// For a node whose left link leads to StateSpace.nNull, x.left == null evaluates to true
		// and x.left != null to false.
		boolean equality = nLeft == null || nLeft==StateSpace.nNull;
		return (equality ^ notEqual);
	}

	public String toString(){
		String op = notEqual ? " != ":" == ";
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".left" + op + "null";
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->left" + op + "NULL";
		return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new NextLeftEqNull(mapping.mappingOf(leftTerm), notEqual);
	}
}
