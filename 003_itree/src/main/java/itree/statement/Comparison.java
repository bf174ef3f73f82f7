/*
 * Shared fields for comparisons: two operand terms, a negation flag and an optional inequality
 * operator.
 */
package itree.statement;

public abstract class Comparison extends LogicFormula {
	private static final long serialVersionUID = 1L;
	
	protected String leftTerm;
	protected String rightTerm;
	protected boolean notEqual = false;
	protected String inqualityOperator = "";
	
}
