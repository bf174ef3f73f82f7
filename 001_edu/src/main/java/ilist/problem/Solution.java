/*
 * Builds the expected outcome of a problem by running the solution's statements on each scenario,
 * giving one state space per scenario. The solution XML is read twice: once as an operation
 * sequence, and once for the listhead and pointer tags, which are kept as plain strings. The
 * no-argument constructor leaves every collection empty, as used by Problem.EMPTY.
 */
package ilist.problem;

import ilist.model.OperationSequence;
import ilist.model.StateSpace;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class representing the solution of a problem. The solution is represented by the {@link StateSpace} that results
 * when the {@link OperationSequence} (generated parsing the solution XML code) is applied over each {@link Scenario}.
 * 
 */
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

    /**
     * Scenarios must already be parsed, because their initial sequences are executed here; an
     * empty vector gives no state spaces.
     */
    public Solution(String solutionXML, Vector<Scenario> scenarios) {
        stateSpaces = new Vector<StateSpace>();
        operationSequence = new OperationSequence(solutionXML);
        importantHeads = new Vector<String>();
        importantPointers = new Vector<String>();

        // Order matters: the scenario's statements first build the starting list in a fresh state
        // space, and the solution then runs on that same state. Entry i of stateSpaces matches
        // scenario i.
        for (Scenario scenario : scenarios) {
            StateSpace s = new StateSpace();
            scenario.getInitSequence().execute(s);
            operationSequence.execute(s);
            stateSpaces.add(s);
        }

        // Find ids of head nodes
        Matcher m = pListHead.matcher(solutionXML);
        while (m.find()) {
            importantHeads.add(m.group(1));
        }

        // Every pointer tag adds one entry in document order, and repeated names are kept.
        m = pPointer.matcher(solutionXML);
        while (m.find()) {
            importantPointers.add(m.group(1));
        }
    }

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

    private static Pattern pListHead = Pattern.compile("(?is)<listhead>(.*?)</listhead>");
    private static Pattern pPointer = Pattern.compile("(?is)<pointer>(.*?)</pointer>");
}
