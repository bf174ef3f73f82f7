/*
 * Statement that does nothing when executed. Its leftTerm holds a label, which toString returns as
 * is and morphedClone copies without renaming.
 */
package ilist.statement;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

public class NoOp extends Statement {
	/** For serialization purposes */
	private static final long serialVersionUID = 1L;

	public NoOp(String label) {
		this.leftTerm = label;
	}

	@Override
	public String execute(StateSpace s) {
		// Always succeeds.
		return null;
	}

	@Override
	public Statement morphedClone(VariableMapping mapping) {
		return new NoOp(this.leftTerm);
	}

	@Override
	public String toString() {
		return this.leftTerm;
	}
}
