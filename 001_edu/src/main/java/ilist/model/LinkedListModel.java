package ilist.model;

import ilist.problem.Problem;
import ilist.problem.Scenario;
import ilist.statement.Statement;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds one StateSpace per scenario plus one operation sequence. A statement runs on every
 * scenario unless a single one is selected.
 */
public class LinkedListModel implements Serializable {
    /** State spaces */
    private Vector<StateSpace> stateSpaces;

    /** Operation sequence */
    private OperationSequence operationSequence;

    /** Problem */
    private Problem problem;

    /** 
     * public constructor for linked list model. It has single scenarios by
     * default.
     */
    public LinkedListModel() {
        this.stateSpaces = new Vector<StateSpace>();
        stateSpaces.add(new StateSpace());
        this.operationSequence = new OperationSequence();
        this.problem = Problem.EMPTY;
    }

    /**
     * public constructor for linked list model
     *
     * @param iNumStateSpaces
     *            number of scenarios
     */
    public LinkedListModel(int iNumStateSpaces) {
        this.stateSpaces = new Vector<StateSpace>();
        for (int i = 0; i < iNumStateSpaces; i++) {
            stateSpaces.add(new StateSpace());
        }
        this.operationSequence = new OperationSequence();
        this.problem = Problem.EMPTY;
    }

    /**
     * instantiate a new linked list model from problem description
     *
     * @param p
     *            Problem description
     */
    public LinkedListModel(Problem p) {
        this.stateSpaces = new Vector<StateSpace>();
        this.operationSequence = new OperationSequence();
        this.problem = p;

        // create state spaces according to scenarios
        Vector<String> notTemporaryVariables = new Vector<String>();
        // Heads and pointers named by the ideal solution must exist in every scenario, even when
        // the init sequence never creates them.
        notTemporaryVariables.addAll(p.getIdealSolution().getImportantHeads());
        notTemporaryVariables.addAll(p.getIdealSolution()
                                     .getImportantPointers());
        for (Scenario s : problem.getScenarios()) {
            StateSpace ss = new StateSpace();
            // execute once in a temporary statespace to get important
            // variables
            
            s.getInitSequence().execute(ss);
            Vector<String> initialVariables = ss.variableList();
            for (String v : notTemporaryVariables) {
                if (!initialVariables.contains(v)) initialVariables.add(v);
            }
            // Rebuilds the space with the combined variable list and replays the init sequence.
            // The init sequence therefore runs twice per scenario and must give the same result
            // both times.
            ss = new StateSpace(initialVariables);
            s.getInitSequence().execute(ss);
            stateSpaces.add(ss);
        }
    }

    /**
     * create linked list model from old linked list model
     *
     * @param model
     *            old linked list model
     */
    public LinkedListModel(LinkedListModel model) {
        this.stateSpaces = new Vector<StateSpace>();
        for (StateSpace s : model.stateSpaces)
            stateSpaces.add(new StateSpace(s));
        this.operationSequence = new OperationSequence(model.operationSequence);
        this.problem = model.problem;
    }

    /**
     * get problem description
     *
     * @return problem description
     */
    public Problem getProblem() {
        return problem;
    }

    /**
     * get operation sequence
     *
     * @return operation sequence
     */
    public OperationSequence getOperationSequence() {
        return operationSequence;
    }

    /**
     * execute statement on state space to modify the models
     *
     * @param st statement to be executed
     * @param iStateSpaceId ID of state space
     * @return error message as String
     */
    public String execute(Statement st, int iStateSpaceId) {
        StringBuilder err = new StringBuilder();
        int nScenarios = stateSpaces.size();
        for (int i = 0; i < nScenarios; i++) {
            // -1 runs the statement on every scenario. Any other value runs it on that scenario
            // only, and an index out of range runs nothing and returns null.
            if (iStateSpaceId != -1 && i != iStateSpaceId)
                continue;
            StateSpace space = stateSpaces.elementAt(i);
            String scenarioError = st.execute(space);
            if (scenarioError != null) {
                // Scenario numbers are shown only when there are several, counted from 1.
                if (nScenarios == 1)
                    err.append(scenarioError + "\n");
                else
                    err.append("In scenario #" + (i + 1) + ", " +
                               scenarioError + "\n\n");
            }
        }

        // Errors from all selected scenarios are gathered before returning. Spaces where the
        // statement succeeded have still been modified.
        if (err.length() > 0) {
            return "You want to execute:\n" + st
                   + "\nI'm sorry, I can't do that.\n\n" + err;
        }

        return null;

    }

    /**
     * get state spaces
     *
     * @return state spaces
     */
    public Vector<StateSpace> getStateSpaces() {
        return stateSpaces;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    /** Is final scenario? */
    private boolean isFinal = false;
}
