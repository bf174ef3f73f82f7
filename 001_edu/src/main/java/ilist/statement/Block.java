/*
 * Groups statements into one statement. Execution runs them in order on the same state space and
 * stops at the first one that reports an error. Text output joins the statements' texts line by
 * line, and morphedClone renames the variables in each contained statement.
 */
package ilist.statement;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

import java.util.Collection;
import java.util.Vector;

/**
 * A statement made by a sequence of statements. When executed, it simply calls the execution on each of the contained
 * statements.
 * 
 */
public class Block extends Statement {

    private static final long serialVersionUID = 1L;
    private Vector<Statement> body;

    public Block() {
        body = new Vector<Statement>();
    }

    public Block(Collection<Statement> statements) {
        body = new Vector<Statement>();
        body.addAll(statements);
    }

    public void addToBody(Statement st) {
        body.add(st);
    }

    public String execute(StateSpace s) {
        String stError = null;
        for (Statement st : body) {

            stError = st.execute(s);

            if (stError != null) {
                return (new StringBuilder("I tried to execute\n").append(st).append("\nbut ").append(stError).toString());
            }
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Statement st : body) {
            sb.append(st.toString() + "\n");
        }
        int len = sb.length();
        // Drops the final newline; an empty block gives "".
        return (len > 0 ? sb.substring(0, sb.length() - 1) : "");
    }

    public int size() {
        return body.size();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((body == null) ? 0 : body.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Blocks are equal only if the superclass check passes and both bodies hold equal
        // statements in the same order.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Block other = (Block) obj;
        if (body == null) {
            if (other.body != null)
                return false;
        } else if (!body.equals(other.body))
            return false;
        return true;
    }

    public Statement morphedClone(VariableMapping mapping) {
        Block clone = new Block();
        for (Statement s : body) {
            // Each statement is cloned with the same mapping, so renamed variables stay consistent
            // across the whole block.
            clone.body.add(s.morphedClone(mapping));
        }
        return clone;
    }
}
