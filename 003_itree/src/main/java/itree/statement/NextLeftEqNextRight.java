/*
 * A condition that compares the left child of the node the first variable points to with the right
 * child of the node the second variable points to. check follows each variable to its node and
 * then along the relevant link, returning the first missing step as a message. evaluate repeats
 * the same lookups unchecked, so it is meant to run only after check returns null.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.left == variable2.right
 */
public class NextLeftEqNextRight extends Comparison{
	private static final long serialVersionUID = 1L;
	
	public NextLeftEqNextRight(String leftTerm, String rightTerm, boolean notEqual) {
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
		// The right term follows its node's right link, while the left term follows the left link.
		GNode nRight = s.findNextRight(s.findNext(vRight));
		if(nLeft == null && nRight == null)
			return "I can't find neither the next of the node pointed to by " + leftTerm +"nor the next of the node pointed to by "+ rightTerm +".";
		if(nLeft == null)return "I can't find the left of the node pointed to by " + leftTerm +".";
		if(nRight == null)return "I can't find the right of the node pointed to by " + rightTerm +".";
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		GNode vLeft = s.findVariable(leftTerm);
		GNode vRight = s.findVariable(rightTerm);
		GNode nLeft = s.findNextLeft(s.findNext(vLeft));
		GNode nRight = s.findNextRight(s.findNext(vRight));
		// This is an identity comparison combined with notEqual by XOR. Distinct nodes with
		// notEqual set give false ^ true, which is true.
		boolean equality = (nLeft == nRight);
		return (equality ^ notEqual);
	}

	public String toString(){
		String op = notEqual ? " != ":" == ";
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".left" + op + rightTerm+ ".right";
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->left" + op + rightTerm+ "->right";
		// Empty text is returned when neither code style is selected.
		return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new NextLeftEqNextRight(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
