/*
 * A conditional statement holding a LogicFormula and an ordered list of body statements. execute
 * first runs check on the condition and returns any error together with the condition text. It
 * then evaluates the condition and, when it is true, executes the body in order, stopping at the
 * first statement that returns an error. Statements that ran before the failing one have already
 * changed the StateSpace. A false condition does nothing and returns null.
 */
package itree.statement;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

import java.util.List;
import java.util.Vector;

/**
if (condition) { body }
*/
public class If extends Statement{
	private static final long serialVersionUID = 1L;
	private LogicFormula condition;
	private Vector<Statement> body;

	public If(LogicFormula condition) {
		super();
		this.condition = condition;
		body = new Vector<Statement>();
	}

	@Override
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		boolean exit = false;
		String conditionError = condition.check(s);
		if(conditionError != null)
			return "The condition\nif ("+ condition +") ...\ncannot be evaluated.\n"+ conditionError;
		if(condition.evaluate(s))
			for(Statement st : body){
				// Each nested statement records its own step in the model; the If itself adds
				// nothing to the executed list.
				String stError = st.execute(model, s);
				if(stError != null)
					return "when I tried to execute\n" + st +"\n"+ stError;
			}
		else exit = true;
		return null;
	}

	public void addToBody(Statement st){
		body.add(st);
	}
	public void addToBody(int index, Statement st){
		body.add(index, st);
	}
	public void removeFromBody(Statement st){
		body.remove(st);
	}
	public void removeFromBody(int index){
		body.remove(index);
	}
	public void clearBody(){
		body.clear();
	}
	public int bodySize(){
		return body.size();
	}

	/**
	 * removes all current statements from body and adds the given list of statements to the body.
	 * not a deep copy.
	 * @param statements the list of statements to be added to the body.
	 */
	public void setBody(List<Statement> statements){
		body.clear();
		body.addAll(statements);
	}
	
	public String toString(){
		StringBuffer s = new StringBuffer();
		s.append("if (" + condition + ") {\n");
		for(Statement st : body){
			s.append("  ");
			// Indenting every line of a nested statement keeps nested If blocks aligned, two
			// spaces per level.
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
		// Hashing and equality both use the body and the condition, so they agree with each other.
		// Two If objects with equal conditions and equal body lists in the same order are equal.
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		result = prime * result
				+ ((condition == null) ? 0 : condition.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		If other = (If) obj;
		if (body == null) {
			if (other.body != null)
				return false;
		} else if (!body.equals(other.body))
			return false;
		if (condition == null) {
			if (other.condition != null)
				return false;
		} else if (!condition.equals(other.condition))
			return false;
		return true;
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		If clone = new If(this.condition.morphedClone(mapping));
		for(Statement s : body){
			clone.body.add(s.morphedClone(mapping));
		}
		return clone;
	}
	
}
