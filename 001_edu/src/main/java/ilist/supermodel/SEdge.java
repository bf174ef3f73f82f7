package ilist.supermodel;

import java.io.Serializable;

import org.jgrapht.graph.DefaultWeightedEdge;

/**
 *  A generic weighted Edge for SGraph objects.
 */
public class SEdge extends DefaultWeightedEdge implements Serializable {
  /**
   * Adds nothing to DefaultWeightedEdge, so the edge weight is the only data it carries.
   */
  private static final long serialVersionUID = 1L;
}
