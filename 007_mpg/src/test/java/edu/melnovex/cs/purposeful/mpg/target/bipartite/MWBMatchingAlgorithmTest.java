/*
 * Runs 200 seeded random instances with one to four sources and targets, filling an
 * MWBMatchingAlgorithm edge by edge. Its matching must use each target at most once and match only
 * positive-weight edges. Its total must also equal a brute-force optimum in which any source may
 * stay unmatched.
 */
package edu.melnovex.cs.purposeful.mpg.target.bipartite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Maximum-weight matching against brute force; unmatched nodes are -1.
 */
class MWBMatchingAlgorithmTest {

    @Test
    void equalsBruteForceOnRandomRectangularInstances() {
        Random random = new Random(11);
        for (int trial = 0; trial < 200; trial++) {
            int sources = 1 + random.nextInt(4);
            int targets = 1 + random.nextInt(4);
            double[][] weights = new double[sources][targets];
            for (double[] row : weights) {
                for (int target = 0; target < targets; target++) {
                    // nextDouble() * 2 - 0.7 spans [-0.7, 1.3), so about 35% of edges are
                    // negative. No maximum-weight matching gains by using them.
                    row[target] = random.nextDouble() * 2 - 0.7;
                }
            }
            MWBMatchingAlgorithm algorithm = new MWBMatchingAlgorithm(sources, targets);
            set(algorithm, weights);
            int[] matching = algorithm.getMatching();

            boolean[] used = new boolean[targets];
            double total = 0.0;
            for (int source = 0; source < sources; source++) {
                if (matching[source] >= 0) {
                    // A matched edge of weight 0 or less would also fail here, not just a reused
                    // target.
                    assertTrue(!used[matching[source]] && weights[source][matching[source]] > 0);
                    used[matching[source]] = true;
                    total += weights[source][matching[source]];
                }
            }
            assertEquals(bruteForce(weights, 0, new boolean[targets]), total, 1e-9);
        }
    }

    private static void set(MWBMatchingAlgorithm algorithm, double[][] weights) {
        for (int source = 0; source < weights.length; source++) {
            for (int target = 0; target < weights[source].length; target++) {
                algorithm.setWeight(source, target, weights[source][target]);
            }
        }
    }

    private static double bruteForce(double[][] weights, int source, boolean[] used) {
        if (source == weights.length) {
            return 0.0;
        }
        // Leaving this source unmatched is always an option, so the result is never below 0.
        double best = bruteForce(weights, source + 1, used);
        for (int target = 0; target < used.length; target++) {
            if (!used[target]) {
                // used is set before the recursion and reset after it, so one array serves the
                // whole search. For 4x4 this tries at most 5^4 = 625 branches.
                used[target] = true;
                best = Math.max(best, weights[source][target] + bruteForce(weights, source + 1, used));
                used[target] = false;
            }
        }
        return best;
    }
}
