package itree.model;

import itree.problem.Problem;
import itree.statement.Statement;

import java.util.Stack;

// Maintain:
// - one model for the current state;
// - a stack of past models for undo, 
// - a stack of undone models for redo
public class MultiModel {
	
	private BinarySearchTreeModel currentModel;
	private Stack<BinarySearchTreeModel> modelUndoStack;
	private Stack<BinarySearchTreeModel> modelRedoStack;

	public MultiModel() {		
		currentModel = new BinarySearchTreeModel();
		modelUndoStack = new Stack<BinarySearchTreeModel>();
		modelRedoStack = new Stack<BinarySearchTreeModel>();
	}
	
	public BinarySearchTreeModel getCurrentModel() {
		return currentModel;
	}
	
	// setting the problem always resets the model
	public Problem getProblem() {
		return currentModel.getProblem();
	}
	
	public void setProblem(Problem p) {
		// The undo and redo stacks are emptied because their models belong to the previous
		// problem.
		currentModel = new BinarySearchTreeModel(p);
		modelUndoStack.clear();
		modelRedoStack.clear();
	}
	
	public void Reset() {
		Reset(1);
	}
	
	/**
	 * A blank model with the given number of state spaces.
	 */
	public void Reset(int iStateSpaces) {
		// Brand New Model
		currentModel = new BinarySearchTreeModel(iStateSpaces);
		
		modelUndoStack = new Stack<BinarySearchTreeModel>();
		modelRedoStack = new Stack<BinarySearchTreeModel>();
	}
	
	public String execute(Statement st, boolean bRecord) {
		return execute(st, bRecord, -1);		
	}
	
	// Execute the statement
	// if bRecord = true, then push the last currentModel onto a stack of undo-able (executed) actions
	public String execute(Statement st, boolean bRecord, int iStateSpaceId) {
		if (st == null)
			return null;
		// take a copy of the current model state
		BinarySearchTreeModel modelClone = new BinarySearchTreeModel(currentModel);
		// execute the new statement on this copy
		String error = modelClone.execute(st, iStateSpaceId);
		if (error != null) {
			// cancel the execution on error:
			// do not actually modify the model
			// do not lose the redo stack
			return error;
		}
		// if the execution succeeded and we must record, push the old model onto the undo stack
		if (bRecord)
			modelUndoStack.push(currentModel);
		// replace the current model with the new model
		currentModel = modelClone;
		
		// track which statements were recorded and which were not
		st.SetTag(bRecord ? -1 : 0);
		
		// update the new current model
		currentModel.getOperationSequence().add(st); // Add this node's statement to model's operation sequence
		// Any successful execution, recorded or not, discards the redo history.
		modelRedoStack.clear();
		return null;
	}
	
	// undo the last executed action
	// - save the current state to the redo stack
	// - load the previous state from the undo stack
	public void undo() {
		// Undo with nothing to undo does nothing.
		if (!modelUndoStack.isEmpty()) {
			modelRedoStack.push(currentModel);
			currentModel = modelUndoStack.pop();
		}
	}
	
	// very similar to undo()
	public void redo() {
		if (!modelRedoStack.isEmpty()) {
			modelUndoStack.push(currentModel);
			currentModel = modelRedoStack.pop();
		}
	}
	
	public boolean isUndoStackEmpty() {
		return modelUndoStack.isEmpty();
	}
	
	public boolean isRedoStackEmpty() {
		return modelRedoStack.isEmpty();
	}
}
