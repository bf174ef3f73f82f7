/*
 * Runs a while statement on a binary search tree state space. Each turn first checks that the
 * condition can be evaluated, then evaluates it, and only then runs the body statements in order,
 * passing the model on. The first error ends the loop with a message naming the failing statement,
 * and the effects of earlier turns stay in s.
 */
package itree.statement;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

import java.util.Vector;

/**
while (condition) { body }
A loop that does not end within MAX_ITERATIONS rounds is stopped and reported as an error, so a
condition that stays true cannot freeze the lesson.
*/
public class Loop extends Statement {
	private static final long serialVersionUID = 1L;
	public static final int MAX_ITERATIONS = 1000;
	private LogicFormula condition;
	private Vector<Statement> body;

	public Loop(LogicFormula condition) {
		super();
		this.condition = condition;
		body = new Vector<Statement>();
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		// The loop has no bound of its own; it can end only through one of its returns.
		for (int i = 0; ; i++) {
			String conditionError = condition.check(s);
			if (conditionError != null)
				return "The condition\nwhile (" + condition + ") ...\ncannot be evaluated.\n" + conditionError;
			if (!condition.evaluate(s))
				return null;
			// The cap is tested after a true condition, so the body runs at most 1000 times. At i
			// = 1000, a condition that has turned false still ends normally, while one that is
			// still true is reported.
			if (i >= MAX_ITERATIONS)
				return "the loop\nwhile (" + condition + ") ...\ndid not stop after " + MAX_ITERATIONS
						+ " rounds, so I stopped it.";
			for (Statement st : body) {
				String stError = st.execute(model, s);
				if (stError != null)
					return "when I tried to execute\n" + st + "\n" + stError;
			}
		}
	}

	public void addToBody(Statement st) {
		body.add(st);
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("while (" + condition + ") {\n");
		for (Statement st : body) {
			s.append("  ");
			// Lines inside nested statements are indented one level deeper.
			s.append(st.toString().replace("\n", "\n  "));
			s.append("\n");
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
		// Only objects of exactly the same class compare equal.
		if (getClass() != obj.getClass())
			return false;
		Loop other = (Loop) obj;
		return body.equals(other.body)
				&& (condition == null ? other.condition == null : condition.equals(other.condition));
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		// The condition and every body statement are cloned through the same mapping.
		Loop clone = new Loop(this.condition.morphedClone(mapping));
		for (Statement s : body) {
			clone.body.add(s.morphedClone(mapping));
		}
		return clone;
	}
}
