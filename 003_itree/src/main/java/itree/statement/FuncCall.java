/*
 * Calls a function defined in the model's problem on the current StateSpace. execute confirms the
 * name exists, binds the arguments to nodes and saves the state on the model's call stack. It then
 * strips all pointers except the problem's important heads and pointers, so the body sees only
 * those, and runs the body Block. Afterwards it strips the locals again and restores them from the
 * popped state. Any error text from the body is returned only after this cleanup, so the call
 * stack stays balanced whether or not the body fails.
 */
package itree.statement;

import itree.function.Argument;
import itree.function.Function;
import itree.function.NodeArgument;
import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;

import java.util.Vector;

public class FuncCall extends Statement {
    private String name;
    private Vector<Argument> args;

    public FuncCall(String name) {
        this.name = name;
        args = new Vector<>();
    }

    @Override
    public String execute(BinarySearchTreeModel model, StateSpace s) {
        boolean defined = false;
        // Names match without regard to case, so a call to insert finds a function named Insert.
        for (Function f : model.getProblem().getFunctions()) {
            if (!f.getName().equalsIgnoreCase(this.name))
                continue;
            defined = true;
        }
        if (!defined)
            return this.name + " is undefined Function!";

        // Execution stops once the executed-models list holds 50 or more entries, which bounds
        // calls that keep adding steps.
        if (model.getExecutedModelsListSize() > 49) {
            return "function call stack seems to get Overflowed! ";
        }
        NodeArgument.setNodeArgumentGNode(s, this.args);

        model.pushInCallStack(s);

        Vector<String> globalVariables = new Vector<>();
        for (String v : model.getProblem().getImportantHeads()) {
            globalVariables.add(v);
        }
        for (String v : model.getProblem().getImportantPointers()) {
            globalVariables.add(v);
        }

        //keep only global pointers.
        s.removeLocalPointers(globalVariables);

        Function func = model.getProblem().getFunction(this.name);
        Block code = func.call(this.args);

        // A null Block from call is reported as an error and still passes through the stack
        // restore below.
        String error = (code == null) ? "I can't understand the body of " + this.name + "." : code.execute(model, s);

        s.removeLocalPointers(globalVariables);
        StateSpace previouStateSpace = model.popOutCallStack();
        s.reloadLocalPointers(previouStateSpace, globalVariables);

        return error;
    }

    public void addArgument(Argument a) {
        args.add(a);
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        FuncCall other = (FuncCall) obj;
        if (!name.equals(other.name))
            return false;
        if (args.size() != other.args.size())
            return false;
        for (int i = 0; i < args.size(); i++) {
            if (!args.get(i).equals(other.args.get(i)))
                return false;
        }
        return true;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(name);
        s.append("(");
        int i = 0;
        for (Argument a : args) {
            if (i++ > 0)
                s.append(",");
            s.append(" ");
            s.append(a.toString());
            s.append(" ");
        }
        s.append(");");
        return s.toString();
    }

    /**
     * The clone's argument list holds the same Argument objects as this call.
     */
    public FuncCall morphedClone(VariableMapping mapping) {
        FuncCall clone = new FuncCall(name);
        for (Argument a : args) {
            clone.args.add(a);
        }
        return clone;
    }

}
