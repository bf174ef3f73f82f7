/*
 * Minimizes an objective function that is supplied through the setter, starting from an initial
 * parameter array. Regularization is either a single setting or a feature-wise one, and an
 * optional callback can be told about each iteration. Every optimize variant returns a boolean
 * outcome.
 */
package edu.melnovex.cs.purposeful.mpg.optimizer.numerical;

import edu.melnovex.cs.purposeful.mpg.common.FeatureWiseRegularization;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.MinimizationObjectiveFunction;

public interface NumericalOptimizer {

  void setMinimizationObjectiveFunction(
      MinimizationObjectiveFunction objectiveFunction);

  boolean optimize(double[] initial, Regularization regularization);

  boolean optimize(double[] initial, Regularization regularization,
      IterationCallback iterationCallback);

  boolean optimize(double[] initial,
      FeatureWiseRegularization featureWiseRegularization);

  boolean optimize(double[] initial,
      FeatureWiseRegularization featureWiseRegularization,
      IterationCallback iterationCallback);

}
