/*
 * Builds a statement that drops a named variable from a StateSpace, records the step in the model
 * only when the removal succeeds, prints itself the same way in both code styles, and can be
 * copied with its variable renamed through a VariableMapping.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Remove a variable
 * 
 *
 */
public class RemoveVariable extends Statement {


	
	private static final long serialVersionUID = 1L;

	public RemoveVariable(String leftTerm)
	{
		this.leftTerm=leftTerm;
	}
	
	public String execute(BinarySearchTreeModel model, StateSpace s)
	{
		// A false result is reported as a missing variable, and the model gets no new entry.
		if (!s.removeVariable(leftTerm))
		{
			return "Variable "+leftTerm+" does not exist.";
		}

		// A null return signals success.
		model.addModelToExecutedModelsList(model,s,this);

		return null;
	}

	
	public String toString()
	{
		if (Parameters.isCodeStyleJava())
		{
			return "remove " + leftTerm+";";
		}
		else if (Parameters.isCodeStyleCpp())
		{
			return "remove " + leftTerm+";";
		}
		else
		{
			return "";
		}
	}

	
	/**
	 * Creates a new Statement having mapped variable names.
	 * 
	 * @param mapping	the mapping of variable names
	 */
	public Statement morphedClone(VariableMapping mapping)
	{
		String left  = mapping.mappingOf(leftTerm);
		
		Statement clone = new RemoveVariable(left);
		
		return clone;
	}
}
