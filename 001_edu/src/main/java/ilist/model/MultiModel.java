package ilist.model;

import ilist.problem.Problem;
import ilist.statement.Statement;

import java.util.Stack;

/**
 * This class is used to maintain undo/redo stacks
 */

public class MultiModel {
    /** Current model */
    private LinkedListModel currentModel;

    /** Undo stack */
    private Stack<LinkedListModel> modelUndoStack;

    /** Redo stack */
    private Stack<LinkedListModel> modelRedoStack;

    /**
     * public constructor for initializing
     */
    public MultiModel() {
        currentModel = new LinkedListModel();

        modelUndoStack = new Stack<LinkedListModel>();
        modelRedoStack = new Stack<LinkedListModel>();
    }

    /**
     * get the current model
     *
     * @return current model
     */
    public LinkedListModel getCurrentModel() {
        return currentModel;
    }

    /**
     * get problem which is currently being solved
     *
     * @return Problem description
     */
    public Problem getProblem() {
        return currentModel.getProblem();
    }

    /**
     * set problem to be solved and reset the undo/redo stacks
     */
    public void setProblem(Problem p) {
        // The new model is built from the problem's scenarios, so history from the previous model
        // no longer applies.
        currentModel = new LinkedListModel(p);
        modelUndoStack.clear();
        modelRedoStack.clear();
    }

    /** reset the whole model */
    public void Reset() {
        Reset(1);
    }

    /**
     * reset the model and create new scenarios according to input
     *
     * @param iStateSpaces
     *            number of scenarios
     */
    public void Reset(int iStateSpaces) {
        currentModel = new LinkedListModel(iStateSpaces);

        // Reset discards all undo and redo history.
        modelUndoStack = new Stack<LinkedListModel>();
        modelRedoStack = new Stack<LinkedListModel>();
    }

    /**
     * execute statement and record it to operation sequence with default tag
     *
     * @param st
     *            Statement to execute.
     * @param bRecord
     *            Record this statement?
     * @return Error message.
     */
    public String execute(Statement st, boolean bRecord) {
        return execute(st, bRecord, -1);
    }

    /**
     * execute statements to all scenarios or specific scenario
     *
     * @param st
     *            Statement to execute
     * @param bRecord
     *            Record this statement?
     * @param iStateSpaceId
     *            scenario ID
     * @return Error message.
     */
    public String execute(Statement st, boolean bRecord, int iStateSpaceId) {
        // A null statement is a no-op: nothing is recorded and no error is returned.
        if (st == null)
            return null;

        // Running on a copy means a statement that fails in any scenario leaves the current model
        // unchanged.
        LinkedListModel modelClone = new LinkedListModel(currentModel);
        // execute on a copy of the model; an error message is returned if any
        String error = modelClone.execute(st, iStateSpaceId);

        if (error != null)
            return error; // return eventual error message
        // Only recorded statements push an undo entry. After an unrecorded one, undo returns to
        // the model before the last recorded step, and the unrecorded change is lost.
        if (bRecord) {
            this.modelUndoStack.push(currentModel);
        }
        this.currentModel = modelClone;
        // -1: step
        // 0: others
        st.SetTag(bRecord ? -1 : 0);
        currentModel.getOperationSequence().add(st);
        // Any successful statement, recorded or not, discards the redo history.
        modelRedoStack.clear();
        return null;
    }

    /** undo */
    public void undo() {
        if (!this.modelUndoStack.isEmpty()) {
            // The current model goes to the redo stack so redo can bring it back.
            this.modelRedoStack.push(currentModel);
            this.currentModel = modelUndoStack.pop();
        }
    }

    /** redo */
    public void redo() {
        if (!this.modelRedoStack.isEmpty()) {
            this.modelUndoStack.push(currentModel);
            this.currentModel = modelRedoStack.pop();
        }
    }

    /**
     * return the status of undo stack
     *
     * @return undo stack's status(empty or not)
     */
    public boolean isUndoStackEmpty() {
        return this.modelUndoStack.isEmpty();
    }

    public boolean isRedoStackEmpty() {
        return this.modelRedoStack.isEmpty();
    }
}
