/*
 * A condition that compares the left child of the node one variable points to with the node a
 * second variable points to directly. check resolves both variables, follows the first through its
 * node to the left link and the second to its node, and reports the first missing step. evaluate
 * repeats these lookups without checks and relies on check passing first.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.left == variable2
 */
public class NextLeftEqVar extends Comparison{
	private static final long serialVersionUID = 1L;

	public NextLeftEqVar(String leftTerm, String rightTerm, boolean notEqual) {
		super();
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
		this.notEqual = notEqual;
	}

	@Override
	public String check(StateSpace s) {
		if(leftTerm==null || rightTerm==null)return "The left term, right term, or both are null.";
		GNode vLeft = s.findVariable(leftTerm);
		GNode vRight = s.findVariable(rightTerm);
		if(vLeft == null && vRight == null)return "Variables "+ leftTerm +" and "+ rightTerm +" do not exist.";
		if(vLeft == null)return "Variable "+ leftTerm +" does not exist.";
		if(vRight == null)return "Variable "+ rightTerm +" does not exist.";
		GNode nLeft = s.findNextLeft(s.findNext(vLeft));
		// The right term stops at its pointed-to node, one link shorter than the left term.
		GNode nRight = s.findNext(vRight);
		if(nLeft == null && nRight == null)
			return "I can't find neither the next of the node pointed to by " + leftTerm +"nor the node pointed to by "+ rightTerm +".";
		if(nLeft == null)return "I can't find the left of the node pointed to by " + leftTerm +".";
		if(nRight == null)return "I can't find the node pointed to by " + rightTerm +".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		GNode vLeft = s.findVariable(leftTerm);
		GNode vRight = s.findVariable(rightTerm);
		GNode nLeft = s.findNextLeft(s.findNext(vLeft));
		GNode nRight = s.findNext(vRight);
		// Equality means identity of GNode objects, so the test is true when the second variable
		// already points at that left child. The result is flipped when notEqual is set.
		boolean equality = (nLeft == nRight);
		return (equality ^ notEqual);
	}

	public String toString(){
		String op = notEqual ? " != ":" == ";
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".left" + op + rightTerm;
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->left" + op + rightTerm;
		return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new NextLeftEqVar(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
