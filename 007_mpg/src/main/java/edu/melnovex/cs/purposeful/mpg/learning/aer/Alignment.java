package edu.melnovex.cs.purposeful.mpg.learning.aer;

/**
 * Alignment tags: A is the maximizer's "aligned"; S sure, P possible and N none are gold or
 * minimizer tags.
 */
public enum Alignment {
  /**
   * Reordering the constants changes their ordinal() values.
   */
  A,
  S,
  P,
  N
}
