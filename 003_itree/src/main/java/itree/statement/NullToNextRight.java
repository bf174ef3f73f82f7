/*
 * Statement that sets the right link of the node a variable points at to the shared null node,
 * printed as x.right = null. execute finds the variable and its target, requires the target to be
 * of type 4, rewrites the right link, and records the step on the model. Failures return a message
 * and change nothing. morphedClone renames the variable through the mapping.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NullToNextRight extends Statement {
    private static final long serialVersionUID = 1L;

    public NullToNextRight(String leftTerm) {
        this.leftTerm = leftTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv1 = s.findVariable(leftTerm);
        if (nv1 == null) {
            return "Variable " + leftTerm + " does not exist.";
        }

        GNode ndest = s.findNext(nv1);
        // An absent target or one of any type other than 4 is refused with the same message.
        if (ndest == null || ndest.getType() != 4) {
            return "I can't find the node pointed to by " + leftTerm + ".";
        }

        // Only the target node's right link changes; the variable keeps pointing where it did.
        s.linkRight(ndest, StateSpace.nNull);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + ".right = null;";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + "->right = NULL;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        Statement clone = new NullToNextRight(left);
        return clone;
    }

}
