/*
 * Holds a problem's ideal answer: an operation sequence built from the solution XML, the root and
 * pointer names it lists, and one expected StateSpace per scenario. The no-argument form is an
 * empty answer used by the placeholder problem.
 */
package itree.problem;

import itree.model.BinarySearchTreeModel;
import itree.model.OperationSequence;
import itree.model.StateSpace;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Solution implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Vector<StateSpace> stateSpaces;
	private OperationSequence operationSequence;
	private Vector<String> importantHeads;
	private Vector<String> importantPointers;

	public Solution() {
		stateSpaces = new Vector<StateSpace>();
		operationSequence = new OperationSequence();
		importantHeads = new Vector<String>();
		importantPointers = new Vector<String>();
	}
	
	public Solution(String solutionXML, Vector<Scenario> scenarios) {
		stateSpaces = new Vector<StateSpace>();
		operationSequence = new OperationSequence(solutionXML);
		importantHeads = new Vector<String>();
		importantPointers = new Vector<String>();
		
		// Each scenario gets a fresh model and state space; its setup sequence runs first, then
		// the solution sequence, so stateSpaces lines up by index with the scenarios vector.
		for(Scenario scenario : scenarios) {
			StateSpace s = new StateSpace();
			BinarySearchTreeModel model = new BinarySearchTreeModel();
			// The executed-models list is cleared before each of the two runs.
			model.clearExecutedModelsList();
			scenario.getInitSequence().execute(model, s);
			model.clearExecutedModelsList();
			operationSequence.execute(model, s);
			stateSpaces.add(s);
		}
		
		Matcher m1;
		m1 = pRoot.matcher(solutionXML);
		while(m1.find()) importantHeads.add(m1.group(1));
		m1 = pPointer.matcher(solutionXML);
		while(m1.find()) importantPointers.add(m1.group(1));
	}
	
	/**
	 * @return the ideal state spaces
	 */
	public Vector<StateSpace> getStateSpaces() {
		return stateSpaces;
	}
	
	public OperationSequence getOperationSequence() {
		return operationSequence;
	}

	public Vector<String> getImportantHeads() {
		return importantHeads;
	}
	
	public Vector<String> getImportantPointers() {
		return importantPointers;
	}
	
	private static Pattern pRoot = Pattern.compile("(?si)<root>(.*?)</root>");
	private static Pattern pPointer = Pattern.compile("(?si)<pointer>(.*?)</pointer>");
}
