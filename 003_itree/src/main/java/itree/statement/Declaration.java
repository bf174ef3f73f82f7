/*
 * Declares a new node variable in the StateSpace; execute treats a null from addVariable as the
 * name already existing and returns a message.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Node variable1;
 */
public class Declaration extends Statement{
	private static final long serialVersionUID = 1L;

	public Declaration(String leftTerm) {
		super();
		this.leftTerm = leftTerm;
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		if(s.addVariable(leftTerm)==null)
			return "Variable " + leftTerm +" already exists.";
		// The step is recorded only after a successful add, so a duplicate declaration leaves the
		// executed list unchanged.
		model.addModelToExecutedModelsList(model, s, this);
		return null;
	}
	
	public String toString(){
		if(Parameters.isCodeStyleJava())
			return "Node " + leftTerm +";";
		else
			if(Parameters.isCodeStyleCpp())
				return "Node *" + leftTerm +";";
		return "";
	}
	
	public Statement morphedClone(VariableMapping mapping){
		String left = mapping.mappingOf(leftTerm);
		Statement clone = new Declaration(left);
		return clone;
	}
}
