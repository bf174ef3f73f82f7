/*
 * Tallies, for one named session, how many states and actions were matched or not matched, one
 * increment call per event, and prints the counts as a CSV row.
 */
package ilist.supermodel;

import java.io.Serializable;

public class SessionStats implements Serializable {
  private static final long serialVersionUID = 1L;

  public SessionStats(String session) {
    this.session = session;
  }
  
  public String getSession() { return session; }
  public int getMatchedStates() { return matchedStates; }
  public int getNotMatchedStates() { return notMatchedStates; }
  public void incMatchedStates() { matchedStates += 1; }
  public void incNotMatchedStates() { notMatchedStates += 1; }
  public int getMatchedActions() { return matchedActions; }
  public int getNotMatchedActions() { return notMatchedActions; }
  public void incMatchedActions() { matchedActions += 1; }
  public void incNotMatchedActions() { notMatchedActions += 1; }
  
  @Override
  public String toString() {
    // Each pair of counts is followed by its sum, so 3 matched and 1 unmatched states give
    // "3,1,4".
    return session + "," + matchedStates + "," + notMatchedStates + "," + (matchedStates + notMatchedStates)
      + "," + matchedActions + "," + notMatchedActions + "," + (matchedActions + notMatchedActions);
  }

  private String session;
  /**
   * All four counters start at zero and are only ever raised by one.
   */
  private int matchedStates = 0;
  private int notMatchedStates = 0;
  private int matchedActions = 0;
  private int notMatchedActions = 0;
};
