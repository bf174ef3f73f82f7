package ilist.supermodel;

import ilist.misc.ExponentialSmoother;
import ilist.model.VariableMapping;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * A path traced through a model caused by simulated undo's and redo's.
 * Storing this path provides a compact, while full, record of the student's
 * history after the replay.
 */
public class SolutionPath implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Create a new SolutionPath for the given session.
   * @param session the name of the session being recorded.
   * @param modelID tag representative of the model against which the session
   * is replayed to capture the solution path.
   */
  public SolutionPath(String session, String modelID) {
    this.session = session;
    this.modelID = modelID;
    path = new Vector<PathRecord>();
    undoStack = new Stack<PathRecord>();
    redoStack = new Stack<PathRecord>();
    undoBehavior = new ExponentialSmoother(0.5);
    timeOffset = new ExponentialSmoother(0.1);
    studentCorrectness = new ExponentialSmoother(0.5);
  }
  
  /**
   * Populate a new path record by adding the information about a new move
   * constituting a new Action and its corresponding new State.
   * @param timestamp
   * @param action
   * @param state
   * @param mapping the variable mapping between the current state in the student
   * model and the previous state in the model.
   * @param mappedAction the mapped Action
   * @param mappedState the mapped State
   */
  public void add(long timestamp, ActionNode action, StateNode state, 
      VariableMapping mapping, 
      ActionNode mappedAction, StateNode mappedState) {
    // The current tip becomes undoable, and a new move voids every pending redo, as in a usual
    // undo history.
    if (!path.isEmpty()) {
      undoStack.push(path.lastElement());
    }
    redoStack.clear();
    PathRecord record = new PathRecord(timestamp, action, state, mapping, 
        mappedAction, mappedState);
    path.add(record);
    
    // A plain move counts as 0 and any START, UNDO or REDO counts as 1, so undoBehavior tracks a
    // smoothed rate of backtracking.
    undoBehavior.addSample(0.0);
    StateNode prevState = getPenultimateState();
    if (prevState != null) {
      double meanTime = prevState.meanTimeToExit();
      double stdevTime = prevState.stdevTimeToExit();
      // The time lag is turned into a z-score against the previous state's exit times. With a mean
      // of 10 s, a stdev of 5 s and a lag of 20 s, the offset is 2.0. A zero stdev gives 0 to
      // avoid dividing by zero.
      double off = (stdevTime > 0.0) ? (getTimeLag() - meanTime) / stdevTime : 0.0;
      timeOffset.addSample(off);
    }
    
    double stateGoodness = mappedState.getGoodness();
    // A negative goodness adds no sample, so states without a score leave correctness unchanged.
    if (stateGoodness == 0.0) {
      studentCorrectness.addSample(0.0);
    }
    else if (stateGoodness > 0.0) {
      studentCorrectness.addSample(1.0);
    }
  }

  /**
   * Add a new "START" PathRecord. If the path already has records, the first
   * one is repeated with the new timestamp.
   * @param timestamp
   * @param state the corresponding State node.
   */
  public void start(long timestamp, StateNode state) {
    // The first START seeds correctness with the initial state's goodness. A later START restarts
    // from a copy of the first record and resets the time offset instead.
    if (path.isEmpty()) {
      undoStack.clear();
      redoStack.clear();
      PathRecord rec = new PathRecord(timestamp, ActionNode.START, state, 
          new VariableMapping(), ActionNode.START, state);
      path.add(rec);
      studentCorrectness.clear(state.getGoodness());
    }
    else {
      undoStack.clear();
      redoStack.clear();
      PathRecord rec = new PathRecord(path.firstElement());
      rec.timestamp = timestamp;
      rec.action = ActionNode.START;
      rec.mappedAction = ActionNode.START;
      path.add(rec);
      undoBehavior.addSample(1.0);
      timeOffset.clear(0.0);
    }
  }
  
  /**
   * Add a new "UNDO" PathRecord. The student undoes the last state reached.
   * If there are no possible UNDO's available, nothing is added to the path.
   * @param timestamp
   */
  public void undo(long timestamp) {
    if (!undoStack.isEmpty()) {
      // The current tip goes onto the redo stack before the earlier record is copied back, so a
      // later redo can return to it.
      redoStack.push(path.lastElement());
      PathRecord rec = new PathRecord(undoStack.pop());
      rec.timestamp = timestamp;
      rec.action = ActionNode.UNDO;
      rec.mappedAction = ActionNode.UNDO;
      path.add(rec);
      undoBehavior.addSample(1.0);
    }
  }
  
  /**
   * Add a new "REDO" PathRecord. The student redoes the last state undone.
   * If there are no possible REDO's (because there is no state to REDO in 
   * the current local solution path), nothing is added to the path.
   * @param timestamp
   */
  public void redo(long timestamp) {
    if (!redoStack.isEmpty()) {
      undoStack.push(path.lastElement());
      PathRecord rec = new PathRecord(redoStack.pop());
      rec.timestamp = timestamp;
      rec.action = ActionNode.REDO;
      // Unlike undo and start, mappedAction is kept from the redone record, so the mapped action
      // stays the original move.
      path.add(rec);
      undoBehavior.addSample(1.0);
    }
  }
  
  /**
   * Test whether the SolutionPath is empty.
   * @return true if the SolutionPath is empty.
   */
  public boolean isEmpty() { return path.isEmpty(); }
  
  /**
   * Obtain the initial State for the SolutionPath.
   * @return the initial State in the SolutionPath.
   * If the SolutionPath is empty, null is returned. 
   */
  public StateNode getFirstState() { 
    if (path.isEmpty()) return null;
    return path.firstElement().mappedState; 
  }
  
  /**
   * Obtain the initial ActionNode for the SolutionPath.
   * @return the initial ActionNode in the SolutionPath.
   * If the SolutionPath is empty, null is returned.
   */
  public ActionNode getFirstAction() {
    if (path.isEmpty()) return null;
    return path.firstElement().mappedAction;
  }
  
  /**
   * Get the mapped (i.e., canonical) last state reached in the SolutionPath.
   * @return the last state in the SolutionPath. If the SolutionPath is empty,
   * return null.
   */
  public StateNode getLastState() {
    if (path.isEmpty()) return null;
    return path.lastElement().mappedState;
  }
  
  /**
   * Get the last state as entered by the student (i.e.,
   * unmapped).
   * @return the last state as entered by the student.
   */
  public StateNode getLastRawState() {
    if (path.isEmpty()) return null;
    return path.lastElement().state;
  }
  
  /**
   * Get the mapped (i.e., canonical) penultimate state reached in the SolutionPath.
   * @return the penultimate state in the SolutionPath. If the SolutionPath has not
   * two element, return null.
   */
  public StateNode getPenultimateState() {
    int psize = path.size();
    if (psize < 2) return null;
    return path.elementAt(psize-2).mappedState;
  }

  /**
   * Get the penultimate state in the solution path as the student entered it.
   * @return the penultimate state as entered by the student.
   */
  public StateNode getPenultimateRawState() {
    int psize = path.size();
    if (psize < 2) return null;
    return path.elementAt(psize-2).state;
  }

  /**
   * Obtain the last ActionNode for the SolutionPath.
   * @return the last ActionNode in the SolutionPath.
   * If the SolutionPath is empty, null is returned.
   */
  public ActionNode getLastAction() {
    if (path.isEmpty()) return null;
    return path.lastElement().mappedAction;
  }
  
  /**
   * Obtain the VariableMapping from the model state to the physical (i.e., 
   * unmapped) state entered by the user.
   * @return the VariableMapping corresponding to the last mapped state computed,
   * or null if the path is empty.
   */
  public VariableMapping getLastMapping() {
    if (path.isEmpty()) return null;
    return path.lastElement().mapping;
  }
  
  /**
   * Among the list of possible mappings between the last state of the path and a 
   * potentially successive state, decide which one best describes a transitions from
   * the path to a successive state based on the location at which the last step on that 
   * path was taken. 
   * @param mappings list of possible candidate mappings.
   * @return the VariableMapping which is consistent with the last one on the path.
   */
  public VariableMapping disambiguateMapping(Vector<VariableMapping> mappings) {
    // An empty or null list yields a fresh empty mapping rather than null.
    if (mappings == null || mappings.isEmpty()) return new VariableMapping();
    if (mappings.size() == 1) return mappings.firstElement();
    
    // The path must be non-empty here, or lastElement throws. The first compatible candidate wins,
    // and the first overall is the fallback.
    VariableMapping lastStepMapping = path.lastElement().mapping;
    for (VariableMapping potentialMapping : mappings) {
      if (potentialMapping.isCompatible(lastStepMapping)) {
        return potentialMapping;
      }
    }
    return mappings.firstElement();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("<path session=\"" + session + "\">\n");
    for (PathRecord r : path) {
      sb.append(r.toString() + "\n");
    }
    sb.append("</path>\n");
    return sb.toString();
  }
  
  public String getSession() { return session; }
  public double getUndoBehavior() { return undoBehavior.getValue(); }
  public double getTimeOffset() { return timeOffset.getValue(); }
  public double getPreviousTimeOffset() { return timeOffset.getPreviousValue(); }
  public double getTimeLag() {
    int psize = path.size();
    if (psize < 2) return 0.0;
    else {
      // Timestamps are in milliseconds, so a lag of 1500 ms gives 1.5 seconds.
      return (path.elementAt(psize-1).timestamp - path.elementAt(psize-2).timestamp) / 1000.0;
    }
  }
  public double getStudentCorrectness() { return studentCorrectness.getValue(); }
  
  /**
   * Get the number of states recorded for this SolutionPath.
   * @return the number of states in the SolutionPath.
   */
  public int getLength() {
    return path.size();
  }
  
  /**
   * Compute the average goodness of the states in a SolutionPath.
   * @return the average, or -1 if no goodness was assigned to the states.
   */
  public double getAverageGoodness() {
    double result = 0.0;
    int n = 0;
    for (PathRecord pr : path) {
      double goodness = pr.mappedState.getGoodness();
      // Negative goodness marks an unscored state and is left out of the mean. If every state is
      // unscored the result is -1.
      if (goodness >= 0) {
        result += goodness;
        n += 1;
      }
    }
    if (n > 0) {
      result /= n;
    }
    else {
      result = -1.0;
    }
    return result;
  }
  
  /**
   * Get the total number of seconds for this SolutionPath. 
   * @return the total number of seconds spent on this SolutionPath, 
   * adding all time lags.
   */
  public double getTotalTime() {
    double result = 0.0;
    if (path.size() >= 2) {
      long ts1 = path.firstElement().timestamp;
      long ts2 = path.lastElement().timestamp;
      // The total is last timestamp minus first, which equals the sum of all lags. Undo and redo
      // time is included.
      result = (ts2 - ts1) / 1000.0;
    }
    return result;
  }
  
  /**
   * Get the header for a statistics report generated from multiple
   * SolutionPath objects.
   * @return the header for the report, in CSV format.
   */
  public static String statisticsHeader() {
    return "model,session,moves,total_time,avg_goodness";
  }
  
  /**
   * Get the single row in CSV format of various statistics about this SolutionPath.
   * @return a string representing the CSV-format row corresponding to this
   * SolutionPath. 
   */
  public String statistics() {
    return modelID + "," + this.session + "," + getLength() + "," + getTotalTime() + "," +
        getAverageGoodness();
  }
  
  /**
   * An inner class, so serializing a record also pulls in its enclosing SolutionPath.
   */
  private class PathRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    PathRecord(long timestamp, ActionNode action, StateNode state,
        VariableMapping mapping, 
        ActionNode mappedAction, StateNode mappedState) {
      this.timestamp = timestamp;
      this.action = action;
      this.state = state;
      this.mapping = mapping;
      this.mappedAction = mappedAction;
      this.mappedState = mappedState;
    }
    
    /**
     * A shallow copy: the nodes and mapping are shared with the source record.
     */
    PathRecord(PathRecord other) {
      timestamp = other.timestamp;
      action = other.action;
      state = other.state;
      mapping = other.mapping;
      mappedAction = other.mappedAction;
      mappedState = other.mappedState;
    }
    
    public String toString() {
      return "(" + timestamp + ", \"" + action + "\", " + state + ", "
          + mapping + ", \"" + mappedAction + "\", " + mappedState + ")";
    }
    
    long timestamp;
    ActionNode action;
    StateNode state; 
    VariableMapping mapping;
    ActionNode mappedAction;
    StateNode mappedState;
  };
  private String session;
  private String modelID;
  private Vector<PathRecord> path;
  private Stack<PathRecord> undoStack;
  private Stack<PathRecord> redoStack;
  private ExponentialSmoother undoBehavior;
  private ExponentialSmoother timeOffset;
  private ExponentialSmoother studentCorrectness;
};
