/*
 * Labelled vertex drawn as a large, filled double octagon. Two special nodes are equivalent when
 * their labels match, whatever their colours.
 */
package ilist.supermodel;

/**
 * The START and SUCCESS nodes of a SuperModel graph.
 */
public class SpecialNode extends SNode {
  private static final long serialVersionUID = 1L;

  public SpecialNode(String label, String color) {
    this.label = label;
    this.color = color;
  }

  public boolean isEquivalent(SNode other) {
    return (other instanceof SpecialNode) && label.equals(((SpecialNode) other).label);
  }

  public String dotNodeID(int nodeNumber) {
    return "X" + nodeNumber;
  }

  public String dotNodeDefinition(int nodeNumber) {
    // The colour goes straight into fillcolor; node 3 labelled START gives X3 with label="START".
    return String.format("%s [fontsize=40,label=\"%s\",shape=doubleoctagon,style=filled,fillcolor=%s];",
        dotNodeID(nodeNumber), label, color);
  }

  public String toString() {
    return label;
  }

  private String label;
  private String color;
}
