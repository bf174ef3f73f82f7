package ilist.supermodel;

import ilist.misc.StatisticalAggregator;

import java.io.Serializable;
import java.util.Locale;

/**
 * A node of a SuperModel graph with the statistics learnt from the logs. Nodes are distinct by
 * identity (no equals/hashCode): two equivalent states are still two vertices.
 */
public abstract class SNode implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Check whether this node stands for the same state or action as another one.
   */
  public abstract boolean isEquivalent(SNode other);

  /**
   * The DOT identifier of this node, given its number.
   */
  public abstract String dotNodeID(int nodeNumber);

  /**
   * The DOT definition line of this node, given its number.
   */
  public abstract String dotNodeDefinition(int nodeNumber);

  /** A node is created on its first visit. */
  public void increaseFrequency() { frequency++; }

  /**
   * frequency starts at 1, so a new node already counts its first visit.
   */
  public int getFrequency() { return frequency; }

  /** Undos since the statistics were last computed. */
  public void increaseUndoCount() { undoCount++; }

  public int getUndoCount() { return undoCount; }

  /**
   * Clears only the undo count; frequency and the collected samples stay.
   */
  public void resetUndoCount() { undoCount = 0; }

  /** Seconds spent in this node before the next move. */
  public void addTimeToExit(double seconds) { timeToExit.addSample(seconds); }

  public double meanTimeToExit() { return timeToExit.mean(); }

  public double stdevTimeToExit() { return timeToExit.stdev(); }

  /** Mean before the last sample was added. */
  public double meanPreviousTimeToExit() { return timeToExit.previousMean(); }

  public double stdevPreviousTimeToExit() { return timeToExit.previousStdev(); }

  public void addUndoUncertainty(double u) { undoUncertainty.addSample(u); }

  public double meanUndoUncertainty() { return undoUncertainty.mean(); }

  public double stdevUndoUncertainty() { return undoUncertainty.stdev(); }

  /** Probability of reaching SUCCESS from here; negative while unscored. */
  public double getGoodness() { return goodness; }

  public void setGoodness(double goodness) { this.goodness = goodness; }

  /**
   * For example, goodness 0.5 with frequency 4 gives 2.0. While the node is unscored (goodness
   * -1), the result is minus the frequency.
   */
  public double getGoodnessMass() { return goodness * frequency; }

  public double getCriticality() { return criticality; }

  public void setCriticality(double criticality) { this.criticality = criticality; }

  public boolean isOnBestPath() { return onBestPath; }

  public void setOnBestPath(boolean onBestPath) { this.onBestPath = onBestPath; }

  /**
   * A Graphviz HSV colour, from white (strength 0) to light grey (strength 1).
   */
  public String getColor(double strength) {
    // strength is clamped to 0..1. Strength 0 gives a value of 1.000 (white), 0.5 gives "0.000
    // 0.000 0.850", and 1 gives 0.700.
    double s = Math.max(0.0, Math.min(1.0, strength));
    // Locale.US keeps the decimal point a '.', as DOT needs; some locales would print a comma
    // instead.
    return String.format(Locale.US, "0.000 0.000 %.3f", 1.0 - 0.3 * s);
  }

  /**
   * -1 marks an unscored node.
   */
  protected double goodness = -1.0;
  protected double criticality = 0.0;
  private boolean onBestPath = false;
  private int frequency = 1;
  private int undoCount = 0;
  private StatisticalAggregator timeToExit = new StatisticalAggregator();
  private StatisticalAggregator undoUncertainty = new StatisticalAggregator();
}
