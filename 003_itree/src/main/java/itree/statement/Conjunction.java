/*
 * Combines two logic formulas with AND, checking and evaluating them with short-circuit rules.
 */
package itree.statement;

import itree.model.StateSpace;
import itree.model.VariableMapping;

public class Conjunction extends LogicFormula {
	private static final long serialVersionUID = 1L;
	
	private LogicFormula term1;
	private LogicFormula term2;
	
	public Conjunction(LogicFormula term1, LogicFormula term2) {
		this.term1 = term1;
		this.term2 = term2;
	}

	/**
	 * An error in the first term is always reported; an error in the second only when the first
	 * term is true, since a false first term means the second is never evaluated, as in p != null
	 * && p.left == null.
	 */
	public String check(StateSpace s) {
		String err1 = term1.check(s);
		if(term1.check(s) != null) return err1;
		
		String err2 = term2.check(s);
		if(err2 == null) return null;
		if(term1.evaluate(s)) return err2;
		
		return null;
	}
	
	public boolean evaluate(StateSpace s) {
		if(term1.evaluate(s) && term2.evaluate(s)) return true;
		
		return false;
	}
	
	public String toString() {
		return term1 + " && " + term2;
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new Conjunction(term1.morphedClone(mapping), term2.morphedClone(mapping));
	}
}
