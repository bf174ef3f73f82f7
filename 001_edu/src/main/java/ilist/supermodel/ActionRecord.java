package ilist.supermodel;

import ilist.model.StateSpace;
import ilist.model.VariableMapping;

/**
 * The set of data corresponding to transitioning from one state to another through 
 * an action in a model. Owing to ambiguity, some fields may be uninitialized.
 * Not all fields are initialized in a given SuperGraph listing. Depending on what 
 * fields of the ActionRecord objects are used, custom descendants of SEdge can be 
 * declared to extract such information by value. 
 */
public class ActionRecord {
  /**
   * Any of these fields may be left null or zero when the listing is ambiguous, so readers must
   * check before use.
   */
  public StateNode modelState1;
  public StateSpace studentState1;
  public ActionNode action;
  public StateNode modelState2;
  public StateSpace studentState2;
  public double probability;
  public double fgoodness;
  public VariableMapping mapping;
}
