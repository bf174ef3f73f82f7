/*
 * Statement that allocates a node holding the given data and points the named variable at it.
 * execute returns a message when the variable is missing. Otherwise it creates the node, removes
 * the node's edge to the undefined marker, links the variable and records the step. toString
 * prints the constructor call with the data, identically in both code styles, and morphedClone
 * renames only the variable.
 */
package itree.statement;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NodeCreationWithParameter extends Statement {
    private static final long serialVersionUID = 1L;

    /**
     * Data text handed to createNode and printed verbatim in toString; the variable mapping never
     * rewrites it.
     */
    private String data;

    public NodeCreationWithParameter(String leftTerm, String data) {
        this.leftTerm = leftTerm;
        this.data = data;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        GNode nv = s.findVariable(leftTerm);
        if (nv == null) {
            return "Variable " + leftTerm + " does not exist.";
        }
        GNode nn = s.createNode(data);
        // The node has its data, so it must not keep the undefined pointer createNode gives it.
        s.getGraph().removeEdge(nn, StateSpace.nUndefined);

        // Linking happens after the edge removal, so the variable only ever sees the finished
        // node.
        s.link(nv, nn);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        if (Parameters.isCodeStyleJava()) {
            return leftTerm + " = new Node(" + data + ");";
        } else if (Parameters.isCodeStyleCpp()) {
            return leftTerm + " = new Node(" + data + ");";
        }
        return "";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        // The clone is a node creation with the same data
        String left = mapping.mappingOf(leftTerm);
        Statement clone = new NodeCreationWithParameter(left, data);
        return clone;
    }

}
