/*
 * Statement that sets the left link of the node a variable points at to the shared null node,
 * printed as x.left = null. execute looks up the variable and its target and requires the target
 * to be of type 4. It then relinks and records the step on the model. Errors come back as messages
 * and leave the state untouched.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NullToNextLeft extends Statement {
    private static final long serialVersionUID = 1L;

    public NullToNextLeft(String leftTerm) {
        this.leftTerm = leftTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        if (nv1 == null) {
            return "Variable " + leftTerm + " does not exist.";
        }

        GNode ndest = s.findNext(nv1);
        // Only an existing type-4 target gets its left link rewritten; no target, or any other
        // type, returns the message.
        if (ndest == null || ndest.getType() != 4) {
            return "I can't find the node pointed to by " + leftTerm + ".";
        }

        // The variable keeps its target; only that node's left link changes.
        s.linkLeft(ndest, StateSpace.nNull);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".left = null;";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->left = NULL;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        Statement clone = new NullToNextLeft(left);
        return clone;
    }

}
