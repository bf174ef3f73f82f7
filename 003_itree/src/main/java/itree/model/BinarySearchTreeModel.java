package itree.model;

import itree.problem.Problem;
import itree.problem.Scenario;
import itree.statement.Statement;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds one StateSpace per scenario, plus the statements run so far and the problem these apply
 * to.
 */
public class BinarySearchTreeModel {

	// multiple universes, with separate internal values
	private Vector<StateSpace> stateSpaces;
	private OperationSequence operationSequence;

	// The ideal solution is hidden away in the Problem structure.
	private Problem problem;

	public BinarySearchTreeModel() {
		stateSpaces = new Vector<StateSpace>();
		stateSpaces.add(new StateSpace());
		operationSequence = new OperationSequence();
		problem = Problem.EMPTY;
		callStack = new Stack<StateSpace>();
		excutedModelsList = new ArrayList<BinarySearchTreeModel>();
	}

	// constructor with specified number of state spaces (scenarios)
	public BinarySearchTreeModel(int iNumStateSpaces) {
		stateSpaces = new Vector<StateSpace>();
		for (int i = 0; i < iNumStateSpaces; i++)
			stateSpaces.add(new StateSpace());
		operationSequence = new OperationSequence();
		problem = Problem.EMPTY;
		callStack = new Stack<StateSpace>();
		excutedModelsList = new ArrayList<BinarySearchTreeModel>();
	}
	
	// constructor with a specified problem
	// does the necessary variable initialization
	public BinarySearchTreeModel(Problem p) {
		stateSpaces = new Vector<StateSpace>();
		operationSequence = new OperationSequence();
		problem = p;
		callStack = new Stack<StateSpace>();
		excutedModelsList = new ArrayList<BinarySearchTreeModel>();

		// get a list of variables that are necessary for this problem
		// only temporary (intermediate) variables should be un-necessary
		Vector<String> notTemporaryVariables = new Vector<String>();
		// The important heads and pointers from the ideal solution must exist in every scenario,
		// even if the init sequence does not create them.
		notTemporaryVariables.addAll(p.getIdealSolution().getImportantHeads());
		notTemporaryVariables.addAll(p.getIdealSolution().getImportantPointers());

		// create one state space per scenario and fill it
		for (Scenario s: problem.getScenarios()) {

			// execute the init sequence, and record the variables created
			StateSpace ss = new StateSpace();
			s.getInitSequence().execute(this, ss);
			Vector<String> initialVariables = ss.variableList();

			// add the necessary variables that are absent
			for (String v: notTemporaryVariables)
				if (!initialVariables.contains(v))
					initialVariables.add(v);

			// clear out the state space
			// add only the important variables
			// execute the initialization sequence on this empty state space
			ss = new StateSpace(initialVariables);
			// The init sequence runs twice: the first run only discovers the variable names, and
			// the second fills a space created with the full list.
			s.getInitSequence().execute(this, ss);

			stateSpaces.add(ss);
		}
	}

	/**
	 * Copies each state space and the statement list; the problem is shared, and the call stack
	 * and executed-models list start out empty.
	 */
	public BinarySearchTreeModel(BinarySearchTreeModel model) {
		stateSpaces = new Vector<StateSpace>();
		for (StateSpace s : model.stateSpaces)
			stateSpaces.add(new StateSpace(s));
		operationSequence = new OperationSequence(model.operationSequence);
		problem = model.problem; 
		callStack = new Stack<StateSpace>();
		excutedModelsList = new ArrayList<BinarySearchTreeModel>();
	}

	// similar to the previous copy constructor
	// but with custom state spaces vector
	public BinarySearchTreeModel(BinarySearchTreeModel model, Vector<StateSpace> newStateSpaces) {
		stateSpaces = new Vector<StateSpace>();
		for (StateSpace s : newStateSpaces)
			stateSpaces.add(new StateSpace(s));
		operationSequence = new OperationSequence(model.operationSequence);
		problem = model.getProblem();
		callStack = new Stack<StateSpace>();
		excutedModelsList = new ArrayList<BinarySearchTreeModel>();
	}

	public Problem getProblem() {
		return problem;
	}

	public OperationSequence getOperationSequence() {
		return operationSequence;
	}

	// execute a statement against one (or all, with -1) scenarios
	// return null iff no issues
	public String execute(Statement st, int iStateSpaceId) {
		StringBuilder err = new StringBuilder();
		int nScenarios = stateSpaces.size();
		for (int i = 0; i < nScenarios; i++) {
			if (iStateSpaceId == -1 || i == iStateSpaceId) {
				StateSpace space = stateSpaces.elementAt(i);
				String scenarioError = st.execute(this, space);

				// import the error message, if any
				if (scenarioError != null) {
					if (nScenarios == 1)
						err.append(scenarioError + "\n");
					else
						err.append("In scenario #" + (i+1) + ", " + scenarioError + "\n\n");
				}
			}
		}

		if (err.length() > 0)
			return "You want to execute:\n" + st + "\nI'm sorry, I can't do that.\n\n" + err;

		return null;
	}

	public Vector<StateSpace> getStateSpaces() {
		return stateSpaces;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public boolean isFinal() {
		return isFinal;
	}

	// call stack during execution
	public void pushInCallStack(StateSpace s) {
		// A copy is pushed, so later changes to the live state space do not affect the saved
		// frame.
		callStack.push(new StateSpace(s));
	}

	/**
	 * Throws EmptyStackException when nothing was pushed; callers should check getCallStackSize
	 * first.
	 */
	public StateSpace popOutCallStack() {
		StateSpace s = callStack.pop(); 
		return s;
	}

	public int getCallStackSize() {
		return callStack.size();
	}

	// add model to excutedModelsList list
	public void addModelToExecutedModelsList(BinarySearchTreeModel m, StateSpace s, Statement st) {

		// clone the given model		
		BinarySearchTreeModel cloneModel = new BinarySearchTreeModel(m);
		cloneModel.getOperationSequence().add(st);
		if (cloneModel.getStateSpaces().size() > 1) {
			
		}
		excutedModelsList.add(cloneModel);
	}

	// return the executed model at index i
	public BinarySearchTreeModel getExecutedModel(int i) {
		BinarySearchTreeModel m = excutedModelsList.get(i);
		return m;
	}

	public int getExecutedModelsListSize() {
		return excutedModelsList.size();
	}

	// clear excutedModelsList
	public void clearExecutedModelsList() {
		excutedModelsList.clear();
	}

	private boolean isFinal = false;

	private Stack<StateSpace> callStack;
	private ArrayList<BinarySearchTreeModel> excutedModelsList; 
}
