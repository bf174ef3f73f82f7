/*
 * Objective to minimize over a theta array. It returns the value, the gradients, or both as a
 * pair, either over all instances or over a batch chosen by instance indices, and uses whichever
 * regularization was last set.
 */
package edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective;

import edu.melnovex.cs.purposeful.mpg.common.FeatureWiseRegularization;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;

import org.apache.commons.lang3.tuple.Pair;

public interface MinimizationObjectiveFunction {

  Pair<Double, double[]> getValueAndGradients(double[] thetas);

  Pair<Double, double[]> getValueAndGradients(double[] thetas,
      int[] batchInstanceIndices);

  double getValue(double[] thetas);

  double getValue(double[] thetas, int[] batchInstanceIndices);

  double[] getGradients(double[] thetas);

  double[] getGradients(double[] thetas, int[] batchInstanceIndices);

  void setRegularization(Regularization regularization);

  void setRegularization(FeatureWiseRegularization featureWiseRegularization);

  int getNumberOfInstances();

}
