/*
 * Builds one initialized OptimizationTarget per training instance up front and evaluates the
 * training objective over them. Full-data calls go through getValueAndGradients, which caches the
 * unregularized sum for the last thetas, so a getValue and getGradients pair at the same point
 * solves the games only once. Batch calls always recompute. In both cases regularize adds the
 * penalty afterwards on a copy of the gradients. Each instance's game is solved by DoubleOracle on
 * a thread pool, and the per-instance results are summed.
 */
package edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.impl;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.FeatureWiseRegularization;
import edu.melnovex.cs.purposeful.mpg.common.Norm;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.MinimizationObjectiveFunction;
import edu.melnovex.cs.purposeful.mpg.target.DoubleOracle;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.VectorEntry;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The training objective of the adversarial game: for each instance i,
 * f_i(thetas) = -v_i(thetas) - thetas . phi(gold_i), where v_i is the value of the instance's game
 * (the maximizer's expected payoff computeScore - psi at the equilibrium). Its gradient is the
 * minimizer's expected feature values minus the gold feature values. The value is the sum over
 * instances plus the regularization: lambda/2 ||thetas||^2 for L2, lambda ||thetas||_1 for L1.
 */
public class MinimizationObjectiveFunctionImpl<T, I> implements MinimizationObjectiveFunction {

  /**
   * Kept in the same order as the constructor's instances, and batch indices refer to positions in
   * this list.
   */
  private final List<OptimizationTarget<T, I>> targets;

  /**
   * At most one of the two is non-null; when both are null, no penalty is added.
   */
  private Regularization regularization;
  private FeatureWiseRegularization featureWiseRegularization;

  // the last thetas and the un-regularized value and gradients computed for them, over all instances
  private double[] cachedThetas;
  /**
   * Kept unregularized so that a change of regularization between calls needs no recomputation.
   */
  private Pair<Double, double[]> cachedValueAndGradients;

  public MinimizationObjectiveFunctionImpl(Class<? extends OptimizationTarget<T, I>> optimizationTargetClass, List<I> instances) {
    // An empty list is rejected before any target is built.
    Assert.isFalse(instances.isEmpty(), "No training instance.");
    targets = new ArrayList<>(instances.size());
    for (I instance : instances) {
      final OptimizationTarget<T, I> target;
      try {
        target = optimizationTargetClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new PurposefulBaseException(e);
      }
      // Initialized with true here, whereas MaximizerPredictor passes false.
      target.initialize(instance, true);
      targets.add(target);
    }
  }

  public MinimizationObjectiveFunctionImpl(Class<? extends OptimizationTarget<T, I>> optimizationTargetClass, I instance) {
    this(optimizationTargetClass, Collections.singletonList(instance));
  }

  @Override
  public Pair<Double, double[]> getValueAndGradients(double[] thetas) {
    Pair<Double, double[]> valueAndGradients;
    // The computation and the cache update happen under one lock, so a concurrent caller with the
    // same thetas waits and then reuses the result instead of solving the games again.
    synchronized (this) {
      if (cachedThetas == null || !Arrays.equals(cachedThetas, thetas)) {
        cachedValueAndGradients = computeValueAndGradients(thetas, null);
        // Cloned because the caller may reuse its array; keeping only the reference would let the
        // key change under the cached result.
        cachedThetas = thetas.clone();
      }
      valueAndGradients = cachedValueAndGradients;
    }
    return regularize(thetas, valueAndGradients);
  }

  @Override
  public Pair<Double, double[]> getValueAndGradients(double[] thetas, int[] batchInstanceIndices) {
    // Not cached, because the result depends on the batch as well as on thetas.
    return regularize(thetas, computeValueAndGradients(thetas, batchInstanceIndices));
  }

  @Override
  public double getValue(double[] thetas) {
    return getValueAndGradients(thetas).getLeft();
  }

  @Override
  public double getValue(double[] thetas, int[] batchInstanceIndices) {
    return getValueAndGradients(thetas, batchInstanceIndices).getLeft();
  }

  @Override
  public double[] getGradients(double[] thetas) {
    return getValueAndGradients(thetas).getRight();
  }

  @Override
  public double[] getGradients(double[] thetas, int[] batchInstanceIndices) {
    return getValueAndGradients(thetas, batchInstanceIndices).getRight();
  }

  @Override
  public void setRegularization(Regularization regularization) {
    this.regularization = regularization;
    // Setting one kind of regularization clears the other.
    this.featureWiseRegularization = null;
  }

  @Override
  public void setRegularization(FeatureWiseRegularization featureWiseRegularization) {
    this.featureWiseRegularization = featureWiseRegularization;
    this.regularization = null;
  }

  @Override
  public int getNumberOfInstances() {
    return targets.size();
  }

  private Pair<Double, double[]> regularize(double[] thetas, Pair<Double, double[]> valueAndGradients) {
    double value = valueAndGradients.getLeft();
    // Cloned so that adding the penalty never alters the cached gradients, which would otherwise
    // gain the penalty again on every call.
    double[] gradients = valueAndGradients.getRight().clone();
    if (featureWiseRegularization != null) {
      Assert.isTrue(featureWiseRegularization.size() == thetas.length,
          new StringBuilder("Feature-wise regularization size [").append(featureWiseRegularization.size())
              .append("] != length of thetas [").append(thetas.length).append("]").toString());
    }
    // With L2 lambda 0.1 and thetas [2, -1], the value grows by 0.1*4/2 + 0.1*1/2 = 0.25 and the
    // gradients by [0.2, -0.1]; with L1 lambda 0.1, the value grows by 0.3 and the gradients by
    // [0.1, -0.1].
    for (int index = 0; index < thetas.length; index++) {
      Regularization featureRegularization = featureWiseRegularization != null
          ? featureWiseRegularization.getRegularization(index) : regularization;
      if (featureRegularization == null) {
        continue;
      }
      double lambda = featureRegularization.getParameter();
      if (featureRegularization.getNorm() == Norm.L2) {
        value += lambda * thetas[index] * thetas[index] / 2.0;
        gradients[index] += lambda * thetas[index];
      } else {
        value += lambda * Math.abs(thetas[index]);
        // At a theta of exactly zero, signum gives 0, so the L1 term adds no gradient there.
        gradients[index] += lambda * Math.signum(thetas[index]);
      }
    }
    return Pair.of(value, gradients);
  }

  private Pair<Double, double[]> computeValueAndGradients(final double[] thetas, int[] batchInstanceIndices) {
    int[] indices = batchInstanceIndices;
    // A null batch means every instance, from index 0 to n-1, and a duplicated batch index is
    // counted twice.
    if (indices == null) {
      indices = new int[targets.size()];
      for (int index = 0; index < indices.length; index++) {
        indices[index] = index;
      }
    }

    final double[] gradients = new double[thetas.length];
    double value = 0.0;

    // The pool size is clamped to [1, number of indices]. For example, THREAD_POOL_SIZE 8 with a
    // 3-instance batch gives 3 threads, and an empty batch still gets 1 thread and returns a value
    // of 0 with zero gradients.
    ExecutorService threadPool = Executors.newFixedThreadPool(Math.max(1, Math.min(MPGConfig.THREAD_POOL_SIZE, indices.length)));
    try {
      List<Future<Pair<Double, double[]>>> futures = new ArrayList<>(indices.length);
      for (final int index : indices) {
        final OptimizationTarget<T, I> target = targets.get(index);
        futures.add(threadPool.submit(() -> computeInstanceValueAndGradients(target, thetas)));
      }
      // Summing in submission order rather than completion order keeps the floating-point total
      // identical across runs.
      for (Future<Pair<Double, double[]>> future : futures) {
        Pair<Double, double[]> instanceValueAndGradients = future.get();
        value += instanceValueAndGradients.getLeft();
        double[] instanceGradients = instanceValueAndGradients.getRight();
        for (int index = 0; index < gradients.length; index++) {
          gradients[index] += instanceGradients[index];
        }
      }
    } catch (ExecutionException e) {
      // Runtime failures in a task propagate unchanged, while checked ones are wrapped.
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new PurposefulBaseException(e.getCause());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new PurposefulBaseException(e);
    } finally {
      // Shut down on every path so that the threads of this per-call pool do not linger.
      threadPool.shutdown();
    }

    return Pair.of(value, gradients);
  }

  private static <T> Pair<Double, double[]> computeInstanceValueAndGradients(OptimizationTarget<T, ?> target, double[] thetas) {
    DoubleOracle.Equilibrium<T> equilibrium = DoubleOracle.solve(target, thetas);

    Vector goldenFeatureValues = target.getGoldenFeatureValues();
    Vector expectedFeatureValues = target.computeExpectedFeatureValues(equilibrium.minimizerProbabilities, equilibrium.minimizerPermutations);
    Assert.isTrue(goldenFeatureValues.size() == thetas.length && expectedFeatureValues.size() == thetas.length,
        new StringBuilder("Number of features [").append(goldenFeatureValues.size()).append("] != length of thetas [")
            .append(thetas.length).append("]").toString());

    double[] gradients = new double[thetas.length];
    double goldenPotential = 0.0;
    // With thetas [1, 2], gold features [1, 0], expected features [0.5, 0.5] and a game value of
    // 3, the gradients are [-0.5, 0.5], goldenPotential is 1 and the returned value is -3 - 1 =
    // -4.
    for (VectorEntry entry : goldenFeatureValues) {
      gradients[entry.index()] -= entry.get();
      goldenPotential += thetas[entry.index()] * entry.get();
    }
    for (VectorEntry entry : expectedFeatureValues) {
      gradients[entry.index()] += entry.get();
    }

    return Pair.of(-equilibrium.value - goldenPotential, gradients);
  }
}
