/*
 * Wraps one BinaryF1 and forwards it the scoring, the initial and legal permutation checks, the
 * best-response searches, the Lagrange potential aggregation and the golden and expected feature
 * values, with the arguments passed through unchanged. The maximizer and minimizer permutations
 * are BitSets. The covariate-shift data set appears only in the initialize signature, so the
 * results come entirely from the delegate's state.
 */
package edu.melnovex.cs.purposeful.mpg.target.covariate_shift.binary.f1;

import edu.melnovex.cs.purposeful.mpg.learning.covariate_shift.binary.CovariateShiftBinaryDataSet;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;
import edu.melnovex.cs.purposeful.mpg.target.binary.f1.BinaryF1;

import java.util.BitSet;
import java.util.LinkedHashSet;
import java.util.Set;

import no.uib.cipr.matrix.Vector;

import org.apache.commons.lang3.tuple.Pair;

public class CovariateShiftBinaryF1 implements OptimizationTarget<BitSet, CovariateShiftBinaryDataSet> {
    /**
     * The delegate that answers the forwarded calls. It is created in the constructor and never
     * replaced, so each instance holds exactly one and shares it with no other wrapper.
     */
    private final BinaryF1 binaryF1;

    public CovariateShiftBinaryF1() {
        binaryF1 = new BinaryF1();
    }

    @Override
    public void initialize(CovariateShiftBinaryDataSet initialData, boolean duringTraining) {

    }

    @Override
    public double[] computeLagrangePotentials(double[] thetas) {
        return null;
    }

    @Override
    public double computeScore(BitSet maximizerPermutation, BitSet minimizerPermutation) {
        // The score comes straight from the delegate. The maximizer BitSet is the first argument
        // and the minimizer BitSet the second, in the same order the delegate receives them.
        return binaryF1.computeScore(maximizerPermutation, minimizerPermutation);
    }

    @Override
    public Set<BitSet> getInitialMaximizerPermutations() {
        return binaryF1.getInitialMaximizerPermutations();
    }

    @Override
    public Set<BitSet> getInitialMinimizerPermutations() {
        return binaryF1.getInitialMinimizerPermutations();
    }

    @Override
    public double aggregateLagrangePotentials(BitSet minimizerPermutation, double[] lagrangePotentials) {
        return binaryF1.aggregateLagrangePotentials(minimizerPermutation, lagrangePotentials);
    }

    /**
     * The probabilities and permutations are handed over as they are. The set is a LinkedHashSet,
     * so the delegate sees the permutations in insertion order next to the probability array.
     */
    @Override
    public Pair<BitSet, Double> findBestMaximizerResponsePermutation(double[] minimizerProbabilities, LinkedHashSet<BitSet> existingMinimizerPermutations, double[] lagrangePotentials) {
        return binaryF1.findBestMaximizerResponsePermutation(minimizerProbabilities, existingMinimizerPermutations, lagrangePotentials);
    }

    /**
     * This mirrors the maximizer search with the roles swapped. The maximizer probabilities and
     * the existing maximizer permutations go to the delegate unchanged.
     */
    @Override
    public Pair<BitSet, Double> findBestMinimizerResponsePermutation(double[] maximizerProbabilities, LinkedHashSet<BitSet> existingMaximizerPermutations, double[] lagrangePotentials) {
        return binaryF1.findBestMinimizerResponsePermutation(maximizerProbabilities, existingMaximizerPermutations, lagrangePotentials);
    }

    @Override
    public boolean isLegalMaximizerPermutation(BitSet permutation) {
        return binaryF1.isLegalMaximizerPermutation(permutation);
    }

    @Override
    public boolean isLegalMinimizerPermutation(BitSet permutation) {
        return binaryF1.isLegalMinimizerPermutation(permutation);
    }

    @Override
    public BitSet getGoldenPermutation() {
        return binaryF1.getGoldenPermutation();
    }

    @Override
    public Vector getGoldenFeatureValues() {
        return binaryF1.getGoldenFeatureValues();
    }

    @Override
    public Vector computeExpectedFeatureValues(double[] minimizerProbabilities, LinkedHashSet<BitSet> minimizerPermutations) {
        return binaryF1.computeExpectedFeatureValues(minimizerProbabilities, minimizerPermutations);
    }
}
