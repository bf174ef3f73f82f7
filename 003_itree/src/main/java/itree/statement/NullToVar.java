/*
 * Builds a statement that points a named variable at the shared StateSpace.nNull node, records the
 * step in the model, prints itself as a Java or C++ assignment, and can be copied with its
 * variable renamed through a VariableMapping.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Assigns null to a variable
 * 
 *
 */
public class NullToVar extends Statement 
{

	
	private static final long serialVersionUID = 1L;

	public NullToVar(String leftTerm)
	{
		this.leftTerm=leftTerm;
	}
	
	public String execute(BinarySearchTreeModel model, StateSpace s)
	{
		GNode nv=s.findVariable(leftTerm);
		// An unknown variable returns an error message and leaves both the state space and the
		// model unchanged.
		if(nv==null)
		{
			return "Variable "+leftTerm+" does not exist.";
		}
		
		s.link(nv, StateSpace.nNull);
		
		// Recorded only after the link, and a null return signals success.
		model.addModelToExecutedModelsList(model,s,this);
		return null;
	}
	
	public String toString()
	{
		if (Parameters.isCodeStyleJava())
		{
			return leftTerm+" = null;";
		}
		else if (Parameters.isCodeStyleCpp())
		{
			return leftTerm+" = NULL;";
		}
		else
		{
			// When neither code style is set, the text is empty.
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
		
		Statement clone = new NullToVar(left);
		
		return clone;
	}
}
