/*
 * Copies the data label of the node one variable points to onto the node another variable points
 * to. execute resolves both variable names in the StateSpace and follows each to its pointed-to
 * node. It returns the first problem it finds as a message string. On success it relabels the
 * target, records the step in the model and returns null.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * variable1.data = variable2.data
 */
public class DataToData extends Statement{
	private static final long serialVersionUID = 1L;

	public DataToData(String leftTerm, String rightTerm) {
		super();
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		GNode nv1 = s.findVariable(leftTerm);
		GNode nv2 = s.findVariable(rightTerm);
		// The joint message is used only when the two names differ. For x.data = x.data with no x,
		// this is skipped and the next line reports "Variable x does not exist."
		if(nv1 == null && nv2 == null && !leftTerm.equals(rightTerm))return "Variables "+ leftTerm +" and "+ rightTerm +" do not exist.";
		if(nv1 == null)return "Variable "+ leftTerm +" does not exist.";
		if(nv2 == null)return "Variable "+ rightTerm +" does not exist.";
		GNode n1 = s.findNext(nv1);
		GNode n2 = s.findNext(nv2);
		if(!leftTerm.equals(rightTerm) && 
				((n1 == null || n1.getType()!=4) && (n2 == null || n2.getType()!=4)))
			return "I can't find neither the node pointed to by " + leftTerm +"nor the node pointed to by "+ rightTerm +".";
		if(n1==null || n1.getType()!=4)
			return "I can't find the node pointed to by " + leftTerm +".";
		if(n2==null || n2.getType()!=4)
			return "I can't find the node pointed to by " + rightTerm +".";
		// Only the label is copied: n2 keeps its own label and no links change.
		String dataField = n2.getLabel();
		s.updateNodeLabel(n1, dataField);
		model.addModelToExecutedModelsList(model, s, this);
		return null;
	}
	
	public String toString(){
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".data = " + rightTerm+ ".data;";
		else
			if(Parameters.isCodeStyleCpp())
				return leftTerm + "->data = " + rightTerm+ "->data;";
		return "";
	}
	
	public Statement morphedClone(VariableMapping mapping){
		String left = mapping.mappingOf(leftTerm);
		String right = mapping.mappingOf(rightTerm);
		Statement clone = new DataToData(left, right);
		return clone;
	}
}
