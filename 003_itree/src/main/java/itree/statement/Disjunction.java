/*
 * An or-formula over two LogicFormula terms, where check follows the same short-circuit as
 * evaluate.
 */
package itree.statement;

import itree.model.StateSpace;
import itree.model.VariableMapping;

/**
 * (term1 || term2)
 */
public class Disjunction extends LogicFormula{
	private static final long serialVersionUID = 1L;
	private LogicFormula term1;
	private LogicFormula term2;
	
	public Disjunction(LogicFormula t1, LogicFormula t2) {
		this.term1 = t1;
		this.term2 = t2;
	}

	@Override
	public String check(StateSpace s) {
		String err1 = term1.check(s);
		if(err1 != null)return err1;
		String err2 = term2.check(s);
		// An error in term2 counts only when term1 is false, since evaluate never reaches term2
		// otherwise. With a true term1 and an undefined variable in term2, check returns null.
		if(err2 != null)
			if(!term1.evaluate(s)) return err2;
		return null;
	}

	@Override
	public boolean evaluate(StateSpace s) {
		if(term1.evaluate(s) || term2.evaluate(s))
			return true;
		else
			return false;
	}
	
	public String toString(){
		return term1 +" || "+ term2;
	}

	@Override
	public LogicFormula morphedClone(VariableMapping mapping) {
		return new Disjunction(term1.morphedClone(mapping), term2.morphedClone(mapping));
	}
}
