/*
 * A statement that sets the left link of the node one variable points to, so that it targets the
 * left child of the node another variable points to. execute resolves both variables, requires the
 * first target to be a node of type 4 and the second to have a left child, and returns the first
 * failure as a message. Only after all checks pass does it link and record the step.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.left = variable2.left
 */
public class NextLeftToNextLeft extends Statement{
	private static final long serialVersionUID = 1L;

	public NextLeftToNextLeft(String leftTerm, String rightTerm) {
		super();
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		GNode nv1 = s.findVariable(leftTerm);
		GNode nv2 = s.findVariable(rightTerm);
		// When both variables are missing but have the same name, the single-variable message on
		// the next line is used instead.
		if(nv1 == null && nv2 == null && !leftTerm.equals(rightTerm))return "Variables "+ leftTerm +" and "+ rightTerm +" do not exist.";
		if(nv1 == null)return "Variable "+ leftTerm +" does not exist.";
		if(nv2 == null)return "Variable "+ rightTerm +" does not exist.";
		GNode nsource = s.findNext(nv1);
		GNode ndest = s.findNextLeft(s.findNext(nv2));
		if((nsource==null || nsource.getType()!=4) && ndest==null)
			return "I can't find neither the node pointed to by " + leftTerm +"nor the next of the node pointed to by "+ rightTerm +".";
		if(nsource==null || nsource.getType()!=4)
			return "I can't find the node pointed to by " + leftTerm +".";
		if(ndest==null)
			return "I can't find the left of the node pointed to by " + rightTerm +".";
		// nsource is the node whose left link changes, and ndest becomes its target.
		s.linkLeft(nsource, ndest);
		model.addModelToExecutedModelsList(model, s, this);
		return null;
	}
	
	public String toString(){
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".left = " + rightTerm+ ".left;";
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->left = " + rightTerm+ "->left;";
		return "";
	}
	
	public Statement morphedClone(VariableMapping mapping){
		String left = mapping.mappingOf(leftTerm);
		String right = mapping.mappingOf(rightTerm);
		Statement clone = new NextLeftToNextLeft(left, right);
		return clone;
	}
}
