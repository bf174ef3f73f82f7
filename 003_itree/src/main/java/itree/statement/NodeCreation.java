/*
 * Statement that allocates a new node with data "?" and points the named variable at it. A missing
 * variable yields a message and no change. Successful runs are recorded on the model. toString
 * gives the Java or C++ allocation, and morphedClone renames the variable.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NodeCreation extends Statement {
    private static final long serialVersionUID = 1L;

    public NodeCreation(String leftTerm) {
        this.leftTerm = leftTerm;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv = s.findVariable(leftTerm);
        if (nv == null) {
            return "Variable " + leftTerm + " does not exist.";
        }
        // Unlike NodeCreationWithParameter, this keeps whatever undefined edge createNode adds,
        // since no data is supplied.
        GNode nn = s.createNode("?");

        // The variable is relinked to the new node; whatever it pointed at before is not touched
        // here.
        s.link(nv, nn);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + " = new Node();";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + " = new Node;";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        String left = mapping.mappingOf(leftTerm);
        Statement clone = new NodeCreation(left);
        return clone;
    }

}
