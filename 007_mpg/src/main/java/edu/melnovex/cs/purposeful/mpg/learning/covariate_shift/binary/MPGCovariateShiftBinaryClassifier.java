/*
 * Learns a weight vector for a binary classifier from a source data file and a target data file
 * under a given regularization. learn turns the two files into one data set and initializes
 * thetas. It then builds the numerical optimizer named in the configuration by reflection, gives
 * it an objective over that data set and the optimization target class passed to the constructor,
 * and runs it on thetas. The thetas array is kept in a field as well as returned.
 */
package edu.melnovex.cs.purposeful.mpg.learning.covariate_shift.binary;

import edu.melnovex.cs.purposeful.common.reflect.ClassFactory;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.NumericalOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.impl.MinimizationObjectiveFunctionImpl;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;

import java.io.File;
import java.util.BitSet;

import org.apache.log4j.Logger;

public class MPGCovariateShiftBinaryClassifier extends MaximizerPredictor<BitSet, CovariateShiftBinaryDataSet> {
  private static final Logger LOGGER = Logger.getLogger(MPGCovariateShiftBinaryClassifier.class);

  private final double tagOfInterest;

  private double[] thetas;

  public MPGCovariateShiftBinaryClassifier(Class<? extends OptimizationTarget<BitSet, CovariateShiftBinaryDataSet>> optimizationTargetClass,
                                           double tagOfInterest) {
    super(optimizationTargetClass);
    this.tagOfInterest = tagOfInterest;
  }

  public double[] learn(File sourceDataFile, File targetDataFile, Regularization regularization) {
    final CovariateShiftBinaryDataSet dataSet = toCovariateShiftBinaryDataSet(sourceDataFile, targetDataFile);

    thetas = initializeThetas(regularization);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(new StringBuilder("Initialized thetas: ").append(Misc.toDisplay(thetas)).toString());
    }

    // optimizing to learn a better thetas
    final NumericalOptimizer numericalOptimizer = (NumericalOptimizer) ClassFactory.getInstance(
        MPGConfig.NUMERICAL_OPTIMIZER_IMPLEMENTATION, new Object[0]);
    LOGGER.warn(new StringBuilder("Using numerical optimizer implementation: ").append(numericalOptimizer.getClass()).toString());
    // The objective is built on each call, so each learn run optimizes against only the data set
    // read from the files given to that call.
    numericalOptimizer.setMinimizationObjectiveFunction(new MinimizationObjectiveFunctionImpl<>(optimizationTargetClass, dataSet));
    // The convergence flag is only logged; the thetas array is returned either way, holding
    // whatever the optimizer left in it.
    final boolean converged = numericalOptimizer.optimize(thetas, regularization);
    LOGGER.warn(new StringBuilder("Finish optimization using numerical optimizer, converged=").append(converged).toString());

    return thetas;
  }

  private double[] initializeThetas(Regularization regularization) {
    return null;
  }

  private CovariateShiftBinaryDataSet toCovariateShiftBinaryDataSet(File sourceDataFile, File targetDataFile) {
    return null;
  }
}
