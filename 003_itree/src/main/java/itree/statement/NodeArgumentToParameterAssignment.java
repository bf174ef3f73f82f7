/*
 * Statement that binds a function parameter variable to the graph node held by a node argument.
 * execute checks that both ends exist and refuses when the parameter already targets a node of
 * type 4. Otherwise it links the parameter to the argument's node and records the step on the
 * model. toString prints the binding as an assignment of the argument's text to the parameter
 * name.
 */
package itree.statement;

import itree.function.NodeArgument;
import itree.function.Parameter;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;
import itree.model.VariableMapping;

public class NodeArgumentToParameterAssignment extends Statement {
    private static final long serialVersionUID = 1L;
    private Parameter parameter;
    private NodeArgument argument;

    public NodeArgumentToParameterAssignment(Parameter par, NodeArgument arg) {
        parameter = par;
        argument = arg;
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        // The parameter is found by name in the state, while the argument already carries its own
        // node, so only one lookup is needed.
        GNode nv1 = s.findVariable(parameter.getName());
        GNode nv2 = argument.getGNode();
        
        if (nv1 == null && nv2 == null) {
            return "Parameter " + parameter.getName() + " and Argument " + argument.getValue() + " do not exist.";
        } else if (nv1 == null) {
            return "Parameter " + parameter.getName() + " does not exist.";
        } else if (nv2 == null) {
            return "Argument " + argument.getValue() + " does not exist.";
        }
        
        GNode nSource = s.findNext(nv1);
        // A parameter whose target is already a type-4 node counts as declared and is not rebound;
        // any other target or none allows the link.
        if (nSource != null && nSource.getType() == 4) {
            return "Paramter has been declared!";
        }
        s.link(nv1, nv2);

        model.addModelToExecutedModelsList(model, s, this);
        return null;
    }

    @Override
    public String toString() {
        return parameter.getName() + " = " + argument.toString() + ";";
    }

    @Override
    public Statement morphedClone(VariableMapping mapping) {
        return null;
    }

}
