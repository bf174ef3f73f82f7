package edu.melnovex.cs.purposeful.mpg.target;

import java.util.LinkedHashSet;
import java.util.Set;

import no.uib.cipr.matrix.Vector;

import org.apache.commons.lang3.tuple.Pair;

/**
 * One instance of the adversarial game between a maximizer (the predictor) and a minimizer (the
 * adversary constrained by the features). The maximizer's payoff for permutations (y^, y~) is
 * computeScore(y^, y~) - aggregateLagrangePotentials(y~, psi), where psi =
 * computeLagrangePotentials(thetas), and psi of a permutation is thetas times its feature values.
 * Probability arrays line up with the iteration order of the permutation sets passed with them.
 *
 * @param <T> a permutation (one joint assignment of the instance)
 * @param <I> the data-set instance
 */
public interface OptimizationTarget<T, I> {

  /**
   * Must be called first; gold feature values are only built when duringTraining.
   */
  void initialize(I initialData, boolean duringTraining);

  /**
   * Score of the maximizer's permutation against the minimizer's, before the minimizer's
   * aggregated potential is subtracted.
   */
  double computeScore(T maximizerPermutation, T minimizerPermutation);

  /**
   * DoubleOracle drops illegal entries, and at least one legal entry must remain for each player.
   */
  Set<T> getInitialMaximizerPermutations();

  Set<T> getInitialMinimizerPermutations();

  /**
   * Called once per solve, before the initial permutations are requested. The array is what
   * aggregateLagrangePotentials and both best-response methods receive.
   */
  double[] computeLagrangePotentials(double[] thetas);

  double aggregateLagrangePotentials(T minimizerPermutation, double[] lagrangePotentials);

  /**
   * Checked on initial permutations and on every best response before it is added.
   */
  boolean isLegalMaximizerPermutation(T permutation);

  boolean isLegalMinimizerPermutation(T permutation);

  T getGoldenPermutation();

  /**
   * Feature values of the gold permutation, in the layout of thetas; null outside training.
   */
  Vector getGoldenFeatureValues();

  Vector computeExpectedFeatureValues(double[] minimizerProbabilities, LinkedHashSet<T> minimizerPermutations);

  /**
   * The maximizer's best response to the minimizer's mixed strategy, with its expected payoff.
   */
  Pair<T, Double> findBestMaximizerResponsePermutation(double[] minimizerProbabilities,
      LinkedHashSet<T> existingMinimizerPermutations, double[] lagrangePotentials);

  /**
   * The minimizer's best response to the maximizer's mixed strategy, with its expected payoff.
   */
  Pair<T, Double> findBestMinimizerResponsePermutation(double[] maximizerProbabilities,
      LinkedHashSet<T> existingMaximizerPermutations, double[] lagrangePotentials);

}
