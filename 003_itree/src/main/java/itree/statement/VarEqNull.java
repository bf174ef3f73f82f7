package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Comparison statement which tests whether a variable points to null or not.
 * 
 *
 */
public class VarEqNull extends Comparison
{

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a VarEqNull object.
	 * 
	 * @param leftTerm	the name of the left variable 
	 * @param notEqual	true, if the comparison tests the inequality whether the left variable does not point to null, otherwise false
	 */
	public VarEqNull(String leftTerm,boolean notEqual)
	{
		this.leftTerm=leftTerm;
		this.notEqual=notEqual;
	}
	
	/**
	 * Reports a missing variable as a message; null means evaluate may be called.
	 */
	public String check(StateSpace s)
	{
		if (leftTerm==null)
		{
			return "The left term is null.";
		}
		
		GNode left=s.findVariable(leftTerm);
		
		if (left==null)
		{
			return "Variable "+leftTerm+" does not exist.";
		}
		
		return null;			
	}
	
	public boolean evaluate(StateSpace s)
	{
		// evaluate assumes check returned null; the variable's target is compared with the shared
		// null node by identity.
		GNode vLeft=s.findVariable(leftTerm);
		GNode nLeft=s.findNext(vLeft);
		
		boolean equality=nLeft==StateSpace.nNull;
		
		// notEqual inverts the result: a null target with notEqual true gives false.
		return equality^notEqual;	// a^b is true iff exactly one of a,b is true
	}
	
	public String toString()
	{
		String op=notEqual?" != ":" == ";
		
		if (Parameters.isCodeStyleJava())
		{
			return leftTerm+op+"null";
		}
		else if (Parameters.isCodeStyleCpp())
		{
			return leftTerm+op+"NULL";
		}
		else
		{
			return "";
		}
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping)
	{
		return new VarEqNull(mapping.mappingOf(leftTerm), notEqual);
	}
}
