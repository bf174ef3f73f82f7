/*
 * Condition comparing the data label of the node a variable points to with a constant, as text
 * equality or, when an inequality operator is set, as integers. check reports a missing variable
 * or data node; evaluate does no null tests and relies on check having passed.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class DataEqConst extends Comparison {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @param leftTerm
	 * @param rightTerm
	 * @param notEqual
	 */
	public DataEqConst(String leftTerm, String rightTerm, boolean notEqual) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
		this.notEqual = notEqual;
	}

	/**
	 * @param leftTerm
	 * @param rightTerm
	 * @param notEqual
	 * @param inqualityOperator
	 */
	public DataEqConst(String leftTerm, String rightTerm, boolean notEqual, String inqualityOperator) {
		this.leftTerm = leftTerm;
		this.rightTerm = rightTerm;
		this.notEqual = notEqual;
		this.inqualityOperator = inqualityOperator;
	}

	/* (non-Javadoc)
	 * @see itree.statement.LogicFormula#check(itree.model.StateSpace)
	 */
	public String check(StateSpace s) {
		if(leftTerm == null) return "The left term is null.";
		GNode vLeft = s.findVariable(leftTerm);
		if(vLeft == null) return "Variable " + leftTerm + " does not exist.";
		
		GNode nLeft = s.findNext(vLeft);
		// type 4 is a data node
		if(nLeft != null && nLeft.getType() == 4) return null;
		
		return "I can't find the node pointed to by " + leftTerm + ".";
	}	
	
	public boolean evaluate(StateSpace s) {
		GNode vLeft = s.findVariable(leftTerm);
		GNode nLeft = s.findNext(vLeft);
		
		// Text equality XOR negation: e.g. label "5", constant "5" and notEqual true give false.
		boolean equality = nLeft.getLabel().equals(rightTerm);

		if(this.inqualityOperator.isEmpty()) {
		    if(equality ^ notEqual) return true;
		    return false;
		}
		else {
            // With an operator set both sides are parsed as integers and notEqual is ignored; e.g.
            // label "7" with > 5 gives true. Only > and < can succeed, and a non-numeric label
            // throws NumberFormatException.
            int iLeft = Integer.parseInt(nLeft.getLabel());
            int iRight = Integer.parseInt(rightTerm);
		    if(this.inqualityOperator.equals(">") && iLeft > iRight) return true;
		    if(this.inqualityOperator.equals("<") && iLeft < iRight) return true;
		    
		    return false;
		}
	}
	
	public String toString() {
	    String op = notEqual ? " != " : " == ";
	    if(!this.inqualityOperator.isEmpty())
	        op = this.inqualityOperator;
	    
		if(Parameters.isCodeStyleJava())
			return leftTerm + ".data" + op + rightTerm;
		else if(Parameters.isCodeStyleCpp())
			return leftTerm + "->data" + op + rightTerm;
		
		return "";
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		// The constant is not a variable, so it is not mapped.
		return new DataEqConst(mapping.mappingOf(leftTerm), rightTerm, notEqual, inqualityOperator);
	}
}
