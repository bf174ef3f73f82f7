package ilist.supermodel;

import ilist.model.VariableMapping;
import ilist.statement.NoOp;
import ilist.statement.Statement;

/**
 * A Node in a SuperGraph corresponding to an action to a Statement.
 */
public class ActionNode extends SNode {
  private static final long serialVersionUID = 1L;

  /**
   * Default ActionNode to indicate the initial state.
   */
  public static ActionNode START = new ActionNode(new NoOp("START"));

  /**
   * Default ActionNode to indicate the Statement that is to be undone.
   */
  public static ActionNode UNDO = new ActionNode(new NoOp("UNDO"));

  /**
   * Default ActionNode to indicate the Statement that is to be redone.
   */
  public static  ActionNode REDO = new ActionNode(new NoOp("REDO"));

  /**
   * Create an ActionNode corresponding to the given Statement.
   * @param st Statement for this ActionNode.
   */
  public ActionNode(Statement st) {
    statement = st;
  }
  
  /**
   * Clone an ActionNode from another one under a VariableMapping.
   * @param action the ActionNode to be copied.
   * @param mapping the VariableMapping
   */
  public ActionNode(ActionNode action, VariableMapping mapping) {
    // The Statement is rebuilt through morphedClone under the mapping, so the new node does not
    // share its Statement with the source node.
    statement = action.statement.morphedClone(mapping);
  }
  
  /* (non-Javadoc)
   * @see ilist.supermodel.SNode#isEquivalent(ilist.supermodel.SNode)
   */
  public boolean isEquivalent(SNode other) {
    if (other instanceof ActionNode) {
      // Equivalence rests on Statement.equals, so two nodes built from equal Statements count as
      // the same action.
      return statement.equals(((ActionNode)other).statement);
    }
    return false;
  }

  /* (non-Javadoc)
   * @see ilist.supermodel.SNode#dotNodeID(int)
   */
  public String dotNodeID(int nodeNumber) {
    return "A" + nodeNumber;
  }

  /* (non-Javadoc)
   * @see ilist.supermodel.SNode#dotNodeDefinition(int)
   */
  public String dotNodeDefinition(int nodeNumber) {
    return String.format("%s [fontsize=40,label=\"%s\",shape=parallelogram,style=bold];",
        dotNodeID(nodeNumber), toString());
  }
  
  /* (non-Javadoc)
   * @see ilist.supermodel.SNode#toString()
   */
  public String toString() {
    // Newlines are flattened so a multi-line Statement fits on one line, such as a DOT label or a
    // path record.
    return statement.toString().replace('\n', ' ');
  }
  
  private Statement statement;
}
