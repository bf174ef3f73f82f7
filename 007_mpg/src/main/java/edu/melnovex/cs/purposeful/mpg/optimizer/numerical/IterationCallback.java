package edu.melnovex.cs.purposeful.mpg.optimizer.numerical;

/**
 * Called once per optimizer iteration with the current thetas.
 */
@FunctionalInterface
public interface IterationCallback {

  /**
   * QNMinimizerOptimizer logs any exception thrown here and continues the search.
   */
  void call(int iterationIndex, double[] thetas) throws Exception;

}
