package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Assigns a variable to another variable in order to make both point to the same vertex.
 * 
 *
 */
public class VarToVar extends Statement
{


	private static final long serialVersionUID = 1L;

	/**Instantiates a Statement object
	 * 
	 * @param leftTerm	name of the variable self-referencing a vertex in the model
	 * @param rightTerm	name of the variable referencing a vertex in the model
	 */
	public VarToVar(String leftTerm,String rightTerm)
	{
		this.leftTerm=leftTerm;
		this.rightTerm=rightTerm;
	}
	
	public String execute(BinarySearchTreeModel model, StateSpace s)
	{
		GNode nv1=s.findVariable(leftTerm);
		GNode nv2=s.findVariable(rightTerm);
		
		// Distinct missing names get the combined message; a single name is reported once.
		if (nv1==null && nv2==null && !leftTerm.equals(rightTerm))
		{
			return "Variables "+leftTerm+" and "+rightTerm+" do not exist.";
		}
		else if (nv1==null)
		{
			return "Variable "+leftTerm+" does not exist.";
		}
		else if (nv2==null)
		{
			return "Variable "+rightTerm+" does not exist.";
		}
		
		// The left variable node itself is relinked, not its target, so only the right side is
		// dereferenced.
		GNode nsource=nv1;
		GNode ndest=s.findNext(nv2);
		
		// The right variable must point somewhere, possibly to the null node, before the left one
		// is linked to it.
		if (ndest==null)
		{
			return "I can't find the node pointed to by "+rightTerm+".";
		}
		else
		{
			s.link(nsource, ndest);
			
			model.addModelToExecutedModelsList(model,s,this);
			
			return null;
		}
	}
	
	/**
	 * Both code styles print the same assignment; any other style yields an empty string.
	 */
	public String toString()
	{
		if (Parameters.isCodeStyleJava())
		{
			return leftTerm+" = "+rightTerm+";";
		}
		else if (Parameters.isCodeStyleCpp())
		{
			return leftTerm+" = "+rightTerm+";";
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
		String right = mapping.mappingOf(rightTerm);
		
		Statement clone = new VarToVar(left,right);
		
		return clone;
	}
}
