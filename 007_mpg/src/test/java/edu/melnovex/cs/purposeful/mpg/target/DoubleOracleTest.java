/*
 * Checks the game solvers on a 2x2 matching instance with one feature by enumerating all seven
 * matchings: the empty one, four single edges and the two perfect ones. The first test compares
 * both best-response searches against a brute-force maximum and minimum over those matchings, for
 * twenty random mixed strategies. The second compares the double oracle's equilibrium value with
 * the value of the full payoff matrix game. Both tests use the same payoff: the score of the
 * maximizer's matching against the minimizer's, less the Lagrange potentials aggregated over the
 * minimizer's matching.
 */
package edu.melnovex.cs.purposeful.mpg.target;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteDataSet;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MaximumBipartiteMatching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

import org.junit.jupiter.api.Test;

/**
 * Game solutions: the double oracle on a 2x2 matching instance against the game over all its matchings.
 */
class DoubleOracleTest {

    /**
     * 2x2 nodes, one feature; gold matching {(0,1), (1,0)}.
     */
    private static MaximumBipartiteMatching tinyInstance() {
        LinkedSparseMatrix features = new LinkedSparseMatrix(4, 1);
        // Edge e is source e / 2, target e % 2, as the gold tags below show. So (0,0)=0.3,
        // (0,1)=0.9, (1,0)=0.6 and (1,1)=0.2.
        double[] values = {0.3, 0.9, 0.6, 0.2};
        for (int edge = 0; edge < 4; edge++) {
            features.set(edge, 0, values[edge]);
        }
        BipartiteDataSet.MatchTag n = BipartiteDataSet.MatchTag.N;
        BipartiteDataSet.MatchTag s = BipartiteDataSet.MatchTag.S;
        MaximumBipartiteMatching target = new MaximumBipartiteMatching();
        target.initialize(new BipartiteDataSet.BipartiteDataSetInstance(new BipartiteDataSet.MatchTag[] {n, s, s, n}, features, 2, 2), true);
        return target;
    }

    @Test
    void bestResponsesEqualBruteForce() {
        MaximumBipartiteMatching target = tinyInstance();
        // The potentials for theta 1.7 are computed once and shared by the brute force and the
        // target's own searches.
        double[] potentials = target.computeLagrangePotentials(new double[] {1.7});
        List<Set<IntPair>> all = allMatchings();
        // Every matching is offered as a strategy, so the searches must reach the brute-force
        // extremes. The LinkedHashSet keeps the list order that the probabilities are indexed by.
        LinkedHashSet<Set<IntPair>> strategies = new LinkedHashSet<>(all);
        // The fixed seed makes the twenty draws reproducible.
        Random random = new Random(5);
        for (int trial = 0; trial < 20; trial++) {
            // Random weights divided by their sum form a mixed strategy over the seven matchings.
            double[] probabilities = random.doubles(all.size()).toArray();
            double sum = Arrays.stream(probabilities).sum();
            for (int index = 0; index < probabilities.length; index++) {
                probabilities[index] /= sum;
            }
            double bestMaximizer = Double.NEGATIVE_INFINITY;
            double bestMinimizer = Double.POSITIVE_INFINITY;
            for (Set<IntPair> response : all) {
                double maximizerValue = 0.0;
                // The minimizer's own potentials do not depend on the maximizer's mix. They enter
                // once, which equals weighting them by probabilities that sum to 1.
                double minimizerValue = -target.aggregateLagrangePotentials(response, potentials);
                for (int index = 0; index < all.size(); index++) {
                    maximizerValue += probabilities[index]
                            * (target.computeScore(response, all.get(index)) - target.aggregateLagrangePotentials(all.get(index), potentials));
                    minimizerValue += probabilities[index] * target.computeScore(all.get(index), response);
                }
                bestMaximizer = Math.max(bestMaximizer, maximizerValue);
                bestMinimizer = Math.min(bestMinimizer, minimizerValue);
            }
            // getRight is the response's expected payoff, compared to 1e-9.
            assertEquals(bestMaximizer, target.findBestMaximizerResponsePermutation(probabilities, strategies, potentials).getRight(), 1e-9);
            assertEquals(bestMinimizer, target.findBestMinimizerResponsePermutation(probabilities, strategies, potentials).getRight(), 1e-9);
        }
    }

    @Test
    void doubleOracleReachesTheFullGamesValue() {
        for (double theta : new double[] {0.0, 1.5, 4.0}) {
            // A fresh target for each theta keeps anything left by a previous solve from carrying
            // over.
            MaximumBipartiteMatching target = tinyInstance();
            double[] thetas = {theta};
            DoubleOracle.Equilibrium<Set<IntPair>> equilibrium = DoubleOracle.solve(target, thetas);

            List<Set<IntPair>> all = allMatchings();
            double[] potentials = target.computeLagrangePotentials(thetas);
            List<List<Double>> payoffs = new ArrayList<>();
            for (Set<IntPair> maximizer : all) {
                List<Double> row = new ArrayList<>();
                for (Set<IntPair> minimizer : all) {
                    // Rows are maximizer matchings and columns are minimizer matchings, both in
                    // allMatchings order.
                    row.add(target.computeScore(maximizer, minimizer) - target.aggregateLagrangePotentials(minimizer, potentials));
                }
                payoffs.add(row);
            }
            // Entry [2][0] of solveMatrixGame's result is compared, as the full game's value, with
            // the double oracle's value to 1e-6.
            assertEquals(DoubleOracle.solveMatrixGame(payoffs)[2][0], equilibrium.value, 1e-6, "theta=" + theta);
            // The maximizer's probabilities must still form a distribution.
            assertEquals(1.0, Arrays.stream(equilibrium.maximizerProbabilities).sum(), 1e-9);
        }
    }

    private static List<Set<IntPair>> allMatchings() {
        List<Set<IntPair>> matchings = new ArrayList<>();
        matchings.add(Collections.emptySet());
        for (int source = 0; source < 2; source++) {
            for (int target = 0; target < 2; target++) {
                matchings.add(Collections.singleton(IntPair.of(source, target)));
            }
        }
        matchings.add(new HashSet<>(Arrays.asList(IntPair.of(0, 0), IntPair.of(1, 1))));
        matchings.add(new HashSet<>(Arrays.asList(IntPair.of(0, 1), IntPair.of(1, 0))));
        return matchings;
    }
}
