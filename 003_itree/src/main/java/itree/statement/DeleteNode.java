/*
 * Removes from the StateSpace the node a variable points to. It first checks that the variable
 * exists and that its target is a node whose type is 4. Any failure returns a message and leaves
 * the state untouched.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * delete variable1;
 */
public class DeleteNode extends Statement{
	private static final long serialVersionUID = 1L;

	public DeleteNode(String leftTerm) {
		super();
		this.leftTerm = leftTerm;
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		GNode nv = s.findVariable(leftTerm);
		if(nv==null)
			return "Variable "+ leftTerm +" does not exist.";
		GNode ndest = s.findNext(nv);
		if(ndest == null|| ndest.getType() != 4)
			return "I can't find the node pointed to by "+leftTerm +".";
		s.deleteNode(ndest);
		model.addModelToExecutedModelsList(model, s, this);
		return null;
	}
	
	public String toString(){
		if(Parameters.isCodeStyleJava())
			return "delete "+ leftTerm +";";
		else
			if(Parameters.isCodeStyleCpp())
				return "delete "+ leftTerm +";";
		// With neither code style selected the statement prints as an empty string; both styles
		// print the same text.
		return "";
	}
	
	public Statement morphedClone(VariableMapping mapping){
		String left = mapping.mappingOf(leftTerm);
		Statement clone = new DeleteNode(left);
		return clone;
	}
}
