/*
 * Implements the bipartite-matching game for the double oracle. initialize reads an instance's
 * feature matrix, whose row index is an edge index, and builds the gold matching and, during
 * training, its feature sums. Each best response turns the expected score over the other side's
 * mixed strategy into per-edge weights plus a constant, then takes a maximum-weight matching over
 * those weights. Edge potentials are feature rows times thetas, and a matching's potential is the
 * sum over its edges.
 */
package edu.melnovex.cs.purposeful.mpg.target.bipartite;

import com.google.common.collect.ImmutableSet;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.config.AbstractConfig;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteDataSet;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

import org.apache.commons.math3.util.MathUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Bipartite matching as a game. A permutation is a matching: a set of (source, target) edges with
 * every node used at most once. The score of a predicted matching against another is the negative
 * weighted Hamming loss: -(FALSE_POSITIVE_WEIGHT * #edges only predicted + FALSE_NEGATIVE_WEIGHT *
 * #edges only in the other matching), so 0 is a perfect match. Edges are numbered row-major: edge
 * index = source * numOfTargetNodes + target, the row of the instance's feature matrix.
 */
public class MaximumBipartiteMatching implements OptimizationTarget<Set<IntPair>, BipartiteDataSet.BipartiteDataSetInstance> {

    /**
     * Values are read once, when the class loads, from mpg_bipartite_config.properties.
     */
    public static class BipartiteConfig extends AbstractConfig {
        /**
         * Reads the properties file named here through AbstractConfig.
         */
        private BipartiteConfig() {
            super("mpg_bipartite_config.properties");
        }

        /**
         * Declared before the constants because static fields initialize in textual order and each
         * constant reads INSTANCE.
         */
        private static final BipartiteConfig INSTANCE = new BipartiteConfig();

        /**
         * Non-zero: edges tagged P count as gold edges, like S.
         */
        public static final double POSSIBLE_MATCH_WEIGHT = INSTANCE.getDoubleValue("possible_match_weight");
        public static final double FALSE_POSITIVE_WEIGHT = INSTANCE.getDoubleValue("false_positive_weight");
        public static final double FALSE_NEGATIVE_WEIGHT = INSTANCE.getDoubleValue("false_negative_weight");
    }

    /**
     * Set by initialize, which must run before any other method here.
     */
    private LinkedSparseMatrix featureMatrix;
    private int numOfSourceNodes;
    private int numOfTargetNodes;
    private int numOfEdges;

    private Set<IntPair> goldenPermutation;
    private Vector goldenFeatureValues;

    public MaximumBipartiteMatching() {
    }

    @Override
    public void initialize(BipartiteDataSet.BipartiteDataSetInstance initialData, boolean duringTraining) {
        this.featureMatrix = initialData.featureMatrix;
        this.numOfSourceNodes = initialData.numOfSourceNodes;
        this.numOfTargetNodes = initialData.numOfTargetNodes;
        this.numOfEdges = featureMatrix.numRows();
        // Exactly one gold tag per feature row, that is, per edge.
        Assert.isTrue(numOfEdges == initialData.goldenEdgeMatchTags.length);

        Set<IntPair> gold = new LinkedHashSet<>();
        // toEdge turns each feature row's index into its (source, target) pair.
        for (int edgeIndex = 0; edgeIndex < numOfEdges; edgeIndex++) {
            BipartiteDataSet.MatchTag tag = initialData.goldenEdgeMatchTags[edgeIndex];
            if (tag == BipartiteDataSet.MatchTag.S
                    || (tag == BipartiteDataSet.MatchTag.P && !MathUtils.equals(BipartiteConfig.POSSIBLE_MATCH_WEIGHT, 0.0))) {
                gold.add(toEdge(edgeIndex));
            }
        }
        this.goldenPermutation = Collections.unmodifiableSet(gold);

        // Outside training, goldenFeatureValues is not set here.
        if (duringTraining) {
            // The gold feature values are the plain sum of the feature rows of the gold edges.
            this.goldenFeatureValues = sumFeatureRows(gold, 1.0, new DenseVector(featureMatrix.numColumns()));
        }
    }

    public IntPair toEdge(int edgeIndex) {
        // For example, with 4 target nodes, edge index 9 is source 2, target 1.
        return IntPair.of(edgeIndex / numOfTargetNodes, edgeIndex % numOfTargetNodes);
    }

    private int toEdgeIndex(IntPair edge) {
        return edge.getLeft() * numOfTargetNodes + edge.getRight();
    }

    @Override
    public double computeScore(Set<IntPair> maximizerPermutation, Set<IntPair> minimizerPermutation) {
        // For example, with FP weight 1 and FN weight 2, predicted {a, b} against {b, c, d} shares
        // 1 edge, giving -(1*1 + 2*2) = -5.
        int numOfShared = 0;
        for (IntPair edge : maximizerPermutation) {
            if (minimizerPermutation.contains(edge)) {
                numOfShared++;
            }
        }
        return 0.0 - (BipartiteConfig.FALSE_POSITIVE_WEIGHT * (maximizerPermutation.size() - numOfShared)
                + BipartiteConfig.FALSE_NEGATIVE_WEIGHT * (minimizerPermutation.size() - numOfShared));
    }

    /**
     * The empty matching; the double oracle adds best responses from there.
     */
    @Override
    public Set<Set<IntPair>> getInitialMaximizerPermutations() {
        // The empty set is a legal matching, so the legality filter in the double oracle keeps it.
        return ImmutableSet.of(Collections.<IntPair>emptySet());
    }

    @Override
    public Set<Set<IntPair>> getInitialMinimizerPermutations() {
        return ImmutableSet.of(Collections.<IntPair>emptySet());
    }

    /**
     * One potential per edge: its feature row times thetas.
     */
    @Override
    public double[] computeLagrangePotentials(double[] thetas) {
        // The thetas must match the feature columns; the vectors wrap the arrays without copying,
        // so mult writes its result straight into potentials.
        Assert.isTrue(thetas.length == featureMatrix.numColumns());
        double[] potentials = new double[numOfEdges];
        featureMatrix.mult(new DenseVector(thetas, false), new DenseVector(potentials, false));
        return potentials;
    }

    @Override
    public double aggregateLagrangePotentials(Set<IntPair> minimizerPermutation, double[] lagrangePotentials) {
        // The empty matching sums to 0.
        double sum = 0.0;
        for (IntPair edge : minimizerPermutation) {
            sum += lagrangePotentials[toEdgeIndex(edge)];
        }
        return sum;
    }

    @Override
    public boolean isLegalMaximizerPermutation(Set<IntPair> permutation) {
        return isMatching(permutation);
    }

    @Override
    public boolean isLegalMinimizerPermutation(Set<IntPair> permutation) {
        return isMatching(permutation);
    }

    private boolean isMatching(Set<IntPair> permutation) {
        // Null, an out-of-range node, or a node used twice makes the set illegal; the empty set is
        // a matching.
        if (permutation == null) {
            return false;
        }
        boolean[] usedSources = new boolean[numOfSourceNodes];
        boolean[] usedTargets = new boolean[numOfTargetNodes];
        for (IntPair edge : permutation) {
            int source = edge.getLeft();
            int target = edge.getRight();
            if (source < 0 || source >= numOfSourceNodes || target < 0 || target >= numOfTargetNodes
                    || usedSources[source] || usedTargets[target]) {
                return false;
            }
            usedSources[source] = true;
            usedTargets[target] = true;
        }
        return true;
    }

    @Override
    public Set<IntPair> getGoldenPermutation() {
        return goldenPermutation;
    }

    @Override
    public Vector getGoldenFeatureValues() {
        return goldenFeatureValues;
    }

    @Override
    public Vector computeExpectedFeatureValues(double[] minimizerProbabilities, LinkedHashSet<Set<IntPair>> minimizerPermutations) {
        Vector expected = new DenseVector(featureMatrix.numColumns());
        int permutationIndex = 0;
        for (Set<IntPair> permutation : minimizerPermutations) {
            double probability = minimizerProbabilities[permutationIndex++];
            // Near-zero probabilities are skipped, since they add almost nothing to the weighted
            // sum.
            if (!Misc.roughlyEquals(probability, 0.0)) {
                sumFeatureRows(permutation, probability, expected);
            }
        }
        return expected;
    }

    private Vector sumFeatureRows(Set<IntPair> edges, double weight, Vector sum) {
        // Marks the chosen edges first, so one pass over the sparse matrix's nonzero entries adds
        // each selected row scaled by weight.
        boolean[] selected = new boolean[numOfEdges];
        for (IntPair edge : edges) {
            selected[toEdgeIndex(edge)] = true;
        }
        for (MatrixEntry entry : featureMatrix) {
            if (selected[entry.row()]) {
                sum.add(entry.column(), weight * entry.get());
            }
        }
        return sum;
    }

    /**
     * Maximizes E[score] over matchings: edge weight (FP + FN) * marginal - FP.
     */
    @Override
    public Pair<Set<IntPair>, Double> findBestMaximizerResponsePermutation(double[] minimizerProbabilities,
                                                                          LinkedHashSet<Set<IntPair>> existingMinimizerPermutations,
                                                                          double[] lagrangePotentials) {
        // For predicted y and edge marginals m, E[score] = sum over y of ((FP + FN) m_e - FP) - FN
        // * sum of all m_e. The expected minimizer potential is then subtracted, so the returned
        // value is the expected payoff as the double oracle measures it. For example, with FP = FN
        // = 1, marginal 0.7 gives weight 0.4 and is worth taking, while 0.3 gives -0.4 and is left
        // out.
        double[] marginals = computeMarginals(minimizerProbabilities, existingMinimizerPermutations);
        double[] weights = new double[numOfEdges];
        double constant = 0.0;
        for (int edgeIndex = 0; edgeIndex < numOfEdges; edgeIndex++) {
            weights[edgeIndex] = (BipartiteConfig.FALSE_POSITIVE_WEIGHT + BipartiteConfig.FALSE_NEGATIVE_WEIGHT) * marginals[edgeIndex]
                    - BipartiteConfig.FALSE_POSITIVE_WEIGHT;
            constant -= BipartiteConfig.FALSE_NEGATIVE_WEIGHT * marginals[edgeIndex];
        }

        int permutationIndex = 0;
        for (Set<IntPair> permutation : existingMinimizerPermutations) {
            constant -= minimizerProbabilities[permutationIndex++] * aggregateLagrangePotentials(permutation, lagrangePotentials);
        }

        Pair<Set<IntPair>, Double> matching = findMaximumWeightMatching(weights);
        return Pair.of(matching.getLeft(), matching.getRight() + constant);
    }

    /**
     * Minimizes E[score] - psi over matchings: maximizes the edge weight FN * (1 - marginal) - FP *
     * marginal + potential.
     */
    @Override
    public Pair<Set<IntPair>, Double> findBestMinimizerResponsePermutation(double[] maximizerProbabilities,
                                                                          LinkedHashSet<Set<IntPair>> existingMaximizerPermutations,
                                                                          double[] lagrangePotentials) {
        // For a minimizer choice y, E[score] - psi(y) = -FP * sum of all m_e - sum over y of (FN
        // (1 - m_e) - FP m_e + psi_e). Minimizing it therefore means maximizing the matching
        // weight, and the expected payoff is the constant minus that weight.
        double[] marginals = computeMarginals(maximizerProbabilities, existingMaximizerPermutations);
        double[] weights = new double[numOfEdges];
        double constant = 0.0;
        for (int edgeIndex = 0; edgeIndex < numOfEdges; edgeIndex++) {
            weights[edgeIndex] = BipartiteConfig.FALSE_NEGATIVE_WEIGHT * (1.0 - marginals[edgeIndex])
                    - BipartiteConfig.FALSE_POSITIVE_WEIGHT * marginals[edgeIndex] + lagrangePotentials[edgeIndex];
            constant -= BipartiteConfig.FALSE_POSITIVE_WEIGHT * marginals[edgeIndex];
        }

        Pair<Set<IntPair>, Double> matching = findMaximumWeightMatching(weights);
        return Pair.of(matching.getLeft(), constant - matching.getRight());
    }

    /**
     * An edge's marginal is the total probability of the permutations that contain it, at most 1
     * when the probabilities sum to 1.
     */
    private double[] computeMarginals(double[] probabilities, LinkedHashSet<Set<IntPair>> permutations) {
        double[] marginals = new double[numOfEdges];
        int permutationIndex = 0;
        for (Set<IntPair> permutation : permutations) {
            double probability = probabilities[permutationIndex++];
            for (IntPair edge : permutation) {
                marginals[toEdgeIndex(edge)] += probability;
            }
        }
        return marginals;
    }

    private Pair<Set<IntPair>, Double> findMaximumWeightMatching(double[] weights) {
        // Edge weights go into the dense solver through toEdge, and the solver leaves nodes
        // unmatched rather than use edges of weight 0 or less.
        MWBMatchingAlgorithm algorithm = new MWBMatchingAlgorithm(numOfSourceNodes, numOfTargetNodes);
        for (int edgeIndex = 0; edgeIndex < numOfEdges; edgeIndex++) {
            IntPair edge = toEdge(edgeIndex);
            algorithm.setWeight(edge.getLeft(), edge.getRight(), weights[edgeIndex]);
        }
        int[] matching = algorithm.getMatching();

        Set<IntPair> edges = new LinkedHashSet<>();
        double total = 0.0;
        // The total sums the weights of the matched edges only, so it is the objective of the
        // chosen matching.
        for (int source = 0; source < matching.length; source++) {
            if (matching[source] >= 0) {
                IntPair edge = IntPair.of(source, matching[source]);
                edges.add(edge);
                total += weights[toEdgeIndex(edge)];
            }
        }
        return Pair.of(Collections.unmodifiableSet(edges), total);
    }
}
