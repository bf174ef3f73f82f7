/*
 * Adapts a MinimizationObjectiveFunction to CoreNLP's DiffFunction and minimizes it with
 * QNMinimizer, copying the final thetas back into the caller's initial array. The objective must
 * be set first. Each optimize call then sets the objective's regularization, builds a fresh
 * minimizer whose iteration callback records the latest thetas, and runs it. The result is true
 * only when the minimizer ends without throwing and reports success.
 */
package edu.melnovex.cs.purposeful.mpg.optimizer.numerical.lbfgs;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.FeatureWiseRegularization;
import edu.melnovex.cs.purposeful.mpg.common.Norm;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.IterationCallback;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.NumericalOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.MinimizationObjectiveFunction;

import edu.stanford.nlp.optimization.DiffFunction;
import edu.stanford.nlp.optimization.QNMinimizer;
import edu.stanford.nlp.util.CallbackFunction;

import org.apache.log4j.Logger;

/**
 * L-BFGS (CoreNLP's QNMinimizer). A single L1 regularization is handled by OWL-QN; L2 and
 * feature-wise regularizations are added by the objective function. thetas are updated in place.
 */
public class QNMinimizerOptimizer implements NumericalOptimizer {
  private static final Logger LOGGER = Logger.getLogger(QNMinimizerOptimizer.class);

  /**
   * The number of correction pairs that L-BFGS keeps to approximate the Hessian.
   */
  private static final int NUM_OF_CORRECTIONS = 15;

  /**
   * Shared with the caller, and each optimize call overwrites its regularization.
   */
  private MinimizationObjectiveFunction objectiveFunction;

  // thetas of the last finished iteration of the running minimization
  private double[] lastThetas;

  public QNMinimizerOptimizer() {
  }

  @Override
  public void setMinimizationObjectiveFunction(MinimizationObjectiveFunction objectiveFunction) {
    this.objectiveFunction = objectiveFunction;
  }

  @Override
  public boolean optimize(double[] initial, Regularization regularization) {
    return optimize(initial, regularization, null);
  }

  @Override
  public boolean optimize(double[] initial, Regularization regularization, IterationCallback iterationCallback) {
    Assert.notNull(regularization, "regularization");
    QNMinimizer minimizer = createMinimizer(iterationCallback);
    if (regularization.getNorm() == Norm.L1) {
      // OWL-QN adds lambda * ||thetas||_1 itself
      objectiveFunction.setRegularization(Regularization.l2(0.0));
      minimizer.useOWLQN(true, regularization.getParameter());
    } else {
      objectiveFunction.setRegularization(regularization);
    }
    return minimize(minimizer, initial);
  }

  @Override
  public boolean optimize(double[] initial, FeatureWiseRegularization featureWiseRegularization) {
    return optimize(initial, featureWiseRegularization, null);
  }

  @Override
  public boolean optimize(double[] initial, FeatureWiseRegularization featureWiseRegularization,
      IterationCallback iterationCallback) {
    Assert.notNull(featureWiseRegularization, "featureWiseRegularization");
    QNMinimizer minimizer = createMinimizer(iterationCallback);
    // The objective adds every per-feature penalty itself, including L1 entries with sign(theta)
    // as their gradient, so OWL-QN is not used on this path.
    objectiveFunction.setRegularization(featureWiseRegularization);
    return minimize(minimizer, initial);
  }

  private QNMinimizer createMinimizer(final IterationCallback iterationCallback) {
    Assert.notNull(objectiveFunction, "Set the objective function first.");
    QNMinimizer minimizer = new QNMinimizer(NUM_OF_CORRECTIONS, true);
    minimizer.shutUp();
    // Iterations are capped both here and in the minimize call, using the same
    // MAX_NUM_OF_ITERATIONS.
    minimizer.terminateOnMaxItr(MPGConfig.MAX_NUM_OF_ITERATIONS);
    // Reset so that a run failing before its first iteration does not fall back on a previous
    // run's thetas.
    lastThetas = null;
    minimizer.setIterationCallbackFunction(new CallbackFunction() {
      @Override
      public void callback(Object... arguments) {
        // QNMinimizer passes (thetas, iteration, value, gradients)
        lastThetas = ((double[]) arguments[0]).clone();
        if (iterationCallback != null) {
          try {
            iterationCallback.call((Integer) arguments[1], lastThetas.clone());
          } catch (Exception e) {
            // A failing user callback is only logged, and the minimization continues.
            LOGGER.error("Iteration callback failed", e);
          }
        }
      }
    });
    return minimizer;
  }

  private boolean minimize(QNMinimizer minimizer, double[] initial) {
    final int dimension = initial.length;
    DiffFunction function = new DiffFunction() {
      @Override
      public double valueAt(double[] thetas) {
        return objectiveFunction.getValue(thetas);
      }

      @Override
      public int domainDimension() {
        return dimension;
      }

      @Override
      public double[] derivativeAt(double[] thetas) {
        return objectiveFunction.getGradients(thetas);
      }
    };

    double[] result;
    try {
      // A copy of initial is passed so the caller's array changes only once, after the run ends or
      // fails.
      result = minimizer.minimize(function, MPGConfig.OPTIMIZATION_TOLERANCE, initial.clone(), MPGConfig.MAX_NUM_OF_ITERATIONS);
    } catch (PurposefulBaseException e) {
      // a failed check in the objective is an error, not a stop of the search
      throw e;
    } catch (RuntimeException e) {
      // QNMinimizer gives up by throwing when the line search fails, e.g. on a flat objective; the
      // last accepted point is kept in that case.
      LOGGER.warn(new StringBuilder("QNMinimizer stopped: ").append(e).toString());
      // If no iteration finished, initial keeps its starting values.
      if (lastThetas != null) {
        System.arraycopy(lastThetas, 0, initial, 0, dimension);
      }
      return false;
    }
    System.arraycopy(result, 0, initial, 0, dimension);
    return minimizer.wasSuccessful();
  }
}
