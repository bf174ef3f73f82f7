package itree.statement;

import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * Comparison statement which tests two variables pointing to the same node or not.
 * 
 *
 */
public class VarEqVar extends Comparison
{

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a VarEqVar object.
	 * 
	 * @param leftTerm	the name of the left variable 
	 * @param rightTerm	the name of the right variable
	 * @param notEqual	true, if the comparison tests the inequality whether the left variable does not point to the node the right variable is pointing to, otherwise false
	 */
	public VarEqVar(String leftTerm,String rightTerm,boolean notEqual)
	{
		this.leftTerm=leftTerm;
		this.rightTerm=rightTerm;
		this.notEqual=notEqual;
	}
	
	/**
	 * Checks both names before lookup and reports which variable is missing; evaluate relies on
	 * this having passed.
	 */
	public String check(StateSpace s)
	{
		if (leftTerm==null || rightTerm==null)
		{
			return "The left term, right term, or both are null.";
		}
		
		GNode left=s.findVariable(leftTerm);
		GNode right=s.findVariable(rightTerm);
		
		if (left==null && right==null)
		{
			return "Variables "+leftTerm+" and "+rightTerm+" do not exist.";
		}
		else if (left==null)
		{
			return "Variable "+leftTerm+" does not exist.";
		}
		else if (right==null)
		{
			return "Variable "+rightTerm+" does not exist.";
		}

		return null;			
	}
	
	public boolean evaluate(StateSpace s)
	{
		GNode vLeft=s.findVariable(leftTerm);
		GNode vRight=s.findVariable(rightTerm);
		GNode nLeft=s.findNext(vLeft);
		GNode nRight=s.findNext(vRight);
		
		// Identity comparison: equal only when both variables point to the very same node, not to
		// nodes with equal data.
		boolean equality=nLeft==nRight;
		
		// notEqual flips the outcome, so two variables on the same node with notEqual true give
		// false.
		return equality^notEqual;	// a XOR b is true iff exactly one of a,b is true
	}
	
	public String toString()
	{
		return leftTerm+(notEqual?" != ":" == ")+rightTerm;
	}
	
	@Override
	public LogicFormula morphedClone(VariableMapping mapping)
	{
		return new VarEqVar(mapping.mappingOf(leftTerm), mapping.mappingOf(rightTerm), notEqual);
	}
}
