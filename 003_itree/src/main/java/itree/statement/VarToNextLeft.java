package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Assigns a variable to the left child of a node referenced by another variable.
 * 
 *
 */
public class VarToNextLeft extends Statement 
{

	private static final long serialVersionUID = 1L;

	/**Instantiates a Statement object
	 * 
	 * @param leftTerm	name of the variable self-referencing a vertex in the model
	 * @param rightTerm	name of the variable referencing a vertex in the model
	 */
	public VarToNextLeft(String leftTerm,String rightTerm)
	{
		this.leftTerm=leftTerm;
		this.rightTerm=rightTerm;
	}
	
	public String execute(BinarySearchTreeModel model, StateSpace s)
	{
		GNode nv1=s.findVariable(leftTerm);
		GNode nv2=s.findVariable(rightTerm);
		
		// The combined message is used only for two distinct names; with the same missing name it
		// falls through to the single-variable message.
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
		
		// Both variables are dereferenced: the left one's target gets the new child, and the right
		// one's target becomes that child.
		GNode nsource=s.findNext(nv1);
		GNode ndest=s.findNext(nv2);
		
		// node type 4 is a vertex
		if (!((nsource!=null && nsource.getType()==4)
				|| (ndest!=null)
				|| leftTerm.equals(rightTerm)))
		{
			return "I can't find neither the node pointed to by "+leftTerm+"nor the node pointed to by "+rightTerm+".";
		}
		else if (nsource!=null && nsource.getType()==4)
		{
			// A valid source with no destination reports the right variable; the link is made only
			// when both exist.
			if (ndest==null)
			{
				return "I can't find the node pointed to by "+rightTerm+".";
			}
			else
			{
				s.linkLeft(nsource, ndest);
				model.addModelToExecutedModelsList(model,s,this);
				return null;
			}
		}
		else
		{
			// Reached when the destination exists but the source is missing or not of type 4.
			return "I can't find the node pointed to by "+leftTerm+".";
		}
	}
	
	public String toString()
	{
		if (Parameters.isCodeStyleJava())
		{
			return leftTerm+".left = "+rightTerm+";";
		}
		else if (Parameters.isCodeStyleCpp())
		{
			return leftTerm+"->left = "+rightTerm+";";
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
		
		Statement clone = new VarToNextLeft(left,right);
		
		return clone;
	}
}
