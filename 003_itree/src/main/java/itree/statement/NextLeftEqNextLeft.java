/*
 * A condition that compares the left child of the node one variable points to with the left child
 * of the node another variable points to. check walks from each variable to its pointed-to node
 * and then to its left link, and reports the first missing step. evaluate repeats the walk without
 * checks, so it relies on check having returned null first.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.left == variable2.left
 */
public class NextLeftEqNextLeft extends Comparison{
	private static final long serialVersionUID = 1L;

	public NextLeftEqNextLeft(String leftTerm, String rightTerm, boolean notEqual) {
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
		GNode nRight = s.findNextLeft(s.findNext(vRight));
		if(nLeft == null && nRight == null)
			return "I can't find neither the next of the node pointed to by " + leftTerm +"nor the next of the node pointed to by "+ rightTerm +".";
		if(nLeft == null)return "I can't find the left of the node pointed to by " + leftTerm +".";
		if(nRight == null)return "I can't find the left of the node pointed to by " + rightTerm +".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		GNode vLeft = s.findVariable(leftTerm);
		GNode vRight = s.findVariable(rightTerm);
		GNode nLeft = s.findNextLeft(s.findNext(vLeft));
		GNode nRight = s.findNextLeft(s.findNext(vRight));
		// Nodes are compared by identity, not by label. The result is flipped by notEqual, so
		// identical left children give true for == and false for != (true ^ true).
		boolean equality = (nLeft == nRight);
		return (equality ^ notEqual);
	}

	public String toString(){
		String op = notEqual ? " != ":" == ";
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".left" + op + rightTerm+ ".left";
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->left" + op + rightTerm+ "->left";
		// With neither code style selected the formula prints as an empty string.
		return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new NextLeftEqNextLeft(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
