package ilist.statement;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

import java.util.Vector;

/**
 * while (condition) { body }
 */
public class Loop extends Statement {
	private static final long serialVersionUID = 1L;

	/**
	 * Turns after which a loop is taken as never ending; the lists of the lesson are far shorter.
	 */
	public static final int MAX_ITERATIONS = 1000;

	private LogicFormula condition;
	private Vector<Statement> body;

	public Loop(LogicFormula condition) {
		super();
		this.condition = condition;
		body = new Vector<Statement>();
	}

	public void addToBody(Statement st) {
		body.add(st);
	}

	/**
	 * The condition is checked before every evaluation, since evaluate does not handle missing
	 * variables. The first failing body statement stops the loop; effects of earlier turns stay in
	 * s. A loop still running after MAX_ITERATIONS turns is stopped and reported as an error.
	 */
	@Override
	public String execute(StateSpace s) {
		for (int i = 0; i <= MAX_ITERATIONS; i++) {
			String conditionError = condition.check(s);
			if (conditionError != null)
				return "The condition\nwhile (" + condition + ") ...\ncannot be evaluated.\n" + conditionError;
			if (!condition.evaluate(s))
				return null;
			for (Statement st : body) {
				String stError = st.execute(s);
				if (stError != null)
					return "when I tried to execute\n" + st + "\n" + stError;
			}
		}
		return "the loop\nwhile (" + condition + ") ...\nwas still running after " + MAX_ITERATIONS
				+ " turns, so I stopped it.";
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("while (" + condition + ") {\n");
		for (Statement st : body) {
			// nested blocks print one level deeper
			s.append("  ").append(st.toString().replace("\n", "\n  ")).append("\n");
		}
		s.append("}");
		return s.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		result = prime * result + ((condition == null) ? 0 : condition.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		Loop other = (Loop) obj;
		if (body == null ? other.body != null : !body.equals(other.body))
			return false;
		if (condition == null ? other.condition != null : !condition.equals(other.condition))
			return false;
		return true;
	}

	/**
	 * The condition and the body both go through the mapping.
	 */
	@Override
	public Statement morphedClone(VariableMapping mapping) {
		Loop clone = new Loop(this.condition.morphedClone(mapping));
		for (Statement s : body) {
			clone.body.add(s.morphedClone(mapping));
		}
		return clone;
	}
}
