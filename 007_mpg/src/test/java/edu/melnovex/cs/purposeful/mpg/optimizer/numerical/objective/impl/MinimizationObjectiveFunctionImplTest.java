/*
 * Builds the objective over the eight training instances, with MaximumBipartiteMatching as the
 * target and L2 of 0.1. Each analytic gradient component at a fixed theta is then compared with a
 * central difference of the objective's value.
 */
package edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteDataSet;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteTestData;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MaximumBipartiteMatching;

import java.nio.file.Path;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The objective's gradients agree with finite differences of its value.
 */
class MinimizationObjectiveFunctionImplTest {

    @TempDir
    Path temporaryDirectory;

    @Test
    void gradientsMatchFiniteDifferences() throws Exception {
        BipartiteDataSet all = BipartiteDataSet.loadFromFile(BipartiteTestData.copyExample(temporaryDirectory));
        MinimizationObjectiveFunctionImpl<Set<IntPair>, BipartiteDataSet.BipartiteDataSetInstance> objective =
                new MinimizationObjectiveFunctionImpl<>(MaximumBipartiteMatching.class, BipartiteTestData.training(all).getInstances());
        objective.setRegularization(Regularization.l2(0.1));
        assertEquals(BipartiteTestData.NUM_OF_TRAINING_INSTANCES, objective.getNumberOfInstances());

        double[] thetas = {2.0, -0.7, 0.4};
        double[] gradients = objective.getGradients(thetas);
        double step = 1e-5;
        for (int index = 0; index < thetas.length; index++) {
            // Each component gets fresh copies, so shifts made for earlier components do not
            // accumulate.
            double[] plus = thetas.clone();
            double[] minus = thetas.clone();
            plus[index] += step;
            minus[index] -= step;
            // The check is (f(theta + h e_i) - f(theta - h e_i)) / 2h with h = 1e-5, and it must
            // agree to within 1e-4.
            assertEquals((objective.getValue(plus) - objective.getValue(minus)) / (2 * step), gradients[index], 1e-4);
        }
    }
}
