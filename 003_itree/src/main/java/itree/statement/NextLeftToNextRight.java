/*
 * A statement that sets the right link of the node the first variable points to, so that it
 * targets the left child of the node the second variable points to. execute checks both variables,
 * checks that the first target is a node of type 4 and that the second has a left child, and
 * returns the first failure as a message. Only on success does it link and record the step.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.right = variable2.left
 */
public class NextLeftToNextRight extends Statement{
	private static final long serialVersionUID = 1L;

	public NextLeftToNextRight(String leftTerm, String rightTerm) {
		super();
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		GNode nv1 = s.findVariable(leftTerm);
		GNode nv2 = s.findVariable(rightTerm);
		if(nv1 == null && nv2 == null && !leftTerm.equals(rightTerm))return "Variables "+ leftTerm +" and "+ rightTerm +" do not exist.";
		if(nv1 == null)return "Variable "+ leftTerm +" does not exist.";
		if(nv2 == null)return "Variable "+ rightTerm +" does not exist.";
		GNode nsource = s.findNext(nv1);
		// The value read is the second node's left link, while the write below goes to the first
		// node's right link.
		GNode ndest = s.findNextLeft(s.findNext(nv2));
		if((nsource==null || nsource.getType()!=4) && ndest==null)
			return "I can't find neither the node pointed to by " + leftTerm +"nor the next of the node pointed to by "+ rightTerm +".";
		if(nsource==null || nsource.getType()!=4)
			return "I can't find the node pointed to by " + leftTerm +".";
		if(ndest==null)
			return "I can't find the left of the node pointed to by " + rightTerm +".";
		s.linkRight(nsource, ndest);
		model.addModelToExecutedModelsList(model, s, this);
		return null;
	}
	
	public String toString(){
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".right = " + rightTerm+ ".left;";
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->right = " + rightTerm+ "->left;";
		// Empty text is returned when neither code style is selected.
		return "";
	}
	
	public Statement morphedClone(VariableMapping mapping){
		String left = mapping.mappingOf(leftTerm);
		String right = mapping.mappingOf(rightTerm);
		Statement clone = new NextLeftToNextRight(left, right);
		return clone;
	}
}
