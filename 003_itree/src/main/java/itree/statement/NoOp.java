/*
 * Placeholder statement that carries a label in leftTerm and prints it as its text. execute leaves
 * both the state and the model's executed list untouched. morphedClone ignores the mapping and
 * keeps the label unchanged.
 */
package itree.statement;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NoOp extends Statement {
    private static final long serialVersionUID = 1L;
    
    public NoOp(String label) {
        leftTerm = label;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        return null;
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        return new NoOp(leftTerm);
    }

    @Override
    public String toString() {
        return leftTerm;
    }
}
