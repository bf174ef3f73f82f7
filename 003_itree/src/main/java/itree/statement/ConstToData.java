/*
 * Statement that writes a constant into the data node a variable points to and records the step on
 * the model.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class ConstToData extends Statement {
	private static final long serialVersionUID = 1L;

	public ConstToData(String leftTerm, String rightTerm) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
	}

	public String execute(BinarySearchTreeModel model, StateSpace s) {
		GNode variableNode = s.findVariable(leftTerm);
		if(variableNode == null)
			return "Variable " + leftTerm + " does not exist.";
		
		// Fails with a message unless the variable's target exists and is a data node; on success
		// the label is replaced and the model records this statement.
		GNode destination = s.findNext(variableNode);
		// type 4 is a data node
		if(destination != null && destination.getType() == 4) {
			s.updateNodeLabel(destination, rightTerm);
			 model.addModelToExecutedModelsList(model, s, this);
			return null;
		} else {
		    return "I can't find the node pointed to by " + leftTerm + ".";
		}
	}

	public String toString() {
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".data" + " = " + rightTerm + ";";
		else if(Parameters.isCodeStyleCpp())
			return leftTerm + "->data" + " = " + rightTerm + ";";
		
		// With neither code style set the text is empty.
		return "";
	}

	/**
	 * Only the variable is renamed; the constant is copied as it is.
	 */
	public Statement morphedClone(VariableMapping mapping) {
		String left = mapping.mappingOf(leftTerm);
		String right = rightTerm;
		Statement clone = new ConstToData(left, right);
		return clone;
	}
}
