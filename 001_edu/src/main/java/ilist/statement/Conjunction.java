package ilist.statement;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * Logical formula consisting of two logical formulas linked by a logical AND (&&) operator. The formula can be of any
 * kind (e.g. simple comparison, conjunction, disjunction, etc.).
 * 
 */
public class Conjunction extends LogicFormula {

    private static final long serialVersionUID = 1L;
    private LogicFormula term1;
    private LogicFormula term2;

    public Conjunction(LogicFormula term1, LogicFormula term2) {
        this.term1 = term1;
        this.term2 = term2;
    }

    public String check(StateSpace s) {

        // The error from term1 is returned as soon as it is found.
        String err1 = term1.check(s);
        if (term1.check(s) != null) {
            return err1;
        }

        String err2 = term2.check(s);
        // The right side's error matters only when term1 is true, matching && short-circuiting: if
        // p is null then "p != null && p.data == 1" raises no error.
        if (err2 != null && term1.evaluate(s))
            return err2;

        return null;
    }

    public boolean evaluate(StateSpace s) {
        if (term1.evaluate(s) && term2.evaluate(s)) {
            return true;
        }
        return false;
    }

    public String toString() {
        return (new StringBuilder().append(term1).append(" && ").append(term2).toString());
    }

    @Override
    public LogicFormula morphedClone(VariableMapping mapping) {
        return new Conjunction(term1.morphedClone(mapping), term2.morphedClone(mapping));
    }
}
