/*
 * Groups statements into a sequence that runs, prints, compares and remaps variables as one
 * Statement.
 */
package itree.statement;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

import java.util.Collection;
import java.util.Vector;

public class Block extends Statement {
	private static final long serialVersionUID = 1L;
	
	private Vector<Statement> body = new Vector<Statement>();
	
	public Block() {}

	public Block(Collection<Statement> statements) {
		body.addAll(statements);
	}
	
	public void addToBody(Statement st) {
		body.add(st);
	}
	
	/**
	 * Returns a new vector holding the same statement objects, so adding or removing entries
	 * leaves this block unchanged while the statements themselves are shared.
	 */
	public Vector<Statement> getBodyCopy() {
		Vector<Statement> bodyCopy = new Vector<Statement>();
		for(Statement s : body) bodyCopy.add(s);
		return bodyCopy;
	}
	
	/**
	 * Runs statements in order and stops at the first non-null error, wrapping it with the failing
	 * statement's text; later statements never run. Null means every statement succeeded, and an
	 * empty block succeeds.
	 */
	public String execute(BinarySearchTreeModel model, StateSpace s) {
		for(Statement st : body) {
			String stError = st.execute(model, s);
			if(stError != null) return "I tried to execute\n" + st + "\nbut " + stError;
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(Statement st : body) sb.append(st.toString() + "\n");
		
		// Drops the newline added after the last statement; an empty body gives an empty string.
		int len = sb.length();
		if(len > 0) return sb.substring(0, sb.length() - 1);

		return "";
	}
	
	public int size() {
		return body.size();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Equality needs equal superclass state and the same statements in the same order.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Block other = (Block) obj;
		if (body == null) {
			if (other.body != null)
				return false;
		} else if (!body.equals(other.body))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see itree.statement.Statement#morphedClone(itree.model.VariableMapping)
	 */
	public Statement morphedClone(VariableMapping mapping) {
		// The clone's body is built from each statement's morphedClone result, in the original
		// order.
		Block clone = new Block();
		for(Statement s : body) clone.body.add(s.morphedClone(mapping));
		return clone;
	}
}
