/*
 * Generates ten synthetic five-position alignment instances from a fixed seed. It learns on seven
 * of them by running QNMinimizerOptimizer on MinimizationObjectiveFunctionImpl over the
 * AlignmentErrorRate target. The objective must drop by more than 0.1 from its value at all-zero
 * thetas, and every held-out prediction must score 1.0. A second test pins computeScore on a
 * hand-made pair.
 */
package edu.melnovex.cs.purposeful.mpg.target.aer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor;
import edu.melnovex.cs.purposeful.mpg.learning.aer.Alignment;
import edu.melnovex.cs.purposeful.mpg.learning.aer.AlignmentDataSet;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.NumericalOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.lbfgs.QNMinimizerOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.impl.MinimizationObjectiveFunctionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

import org.junit.jupiter.api.Test;

/**
 * The alignment-error-rate target learns through the objective and the optimizer and then
 * predicts alignments with no error on separable data.
 */
class AlignmentErrorRateTest {

    @Test
    void learnsThroughObjectiveAndOptimizerAndPredicts() {
        List<AlignmentDataSet.AlignmentDataSetInstance> instances = makeInstances(10, new Random(3));
        List<AlignmentDataSet.AlignmentDataSetInstance> training = instances.subList(0, 7);
        List<AlignmentDataSet.AlignmentDataSetInstance> test = instances.subList(7, 10);

        NumericalOptimizer optimizer = new QNMinimizerOptimizer();
        MinimizationObjectiveFunctionImpl<List<Alignment>, AlignmentDataSet.AlignmentDataSetInstance> objective =
            new MinimizationObjectiveFunctionImpl<>(AlignmentErrorRate.class, training);
        optimizer.setMinimizationObjectiveFunction(objective);
        double[] thetas = new double[AlignmentErrorRate.NUM_OF_LAGRANGE_VECTORS * 2];
        // The all-zero starting thetas also give the baseline that the learned objective must
        // undercut.
        double initialValue = objective.getValue(thetas);
        optimizer.optimize(thetas, Regularization.l2(0.001));

        // The value must fall by more than 0.1, not merely change. The thetas are printed on
        // failure.
        assertTrue(objective.getValue(thetas) < initialValue - 0.1, Arrays.toString(thetas));
        for (MaximizerPredictor.Prediction<List<Alignment>> prediction :
            new MaximizerPredictor<List<Alignment>, AlignmentDataSet.AlignmentDataSetInstance>(AlignmentErrorRate.class) { }
                .predict(test, thetas)) {
          // A score of 1.0 is the perfect case for this target, per the class comment, with the
          // prediction printed on failure.
          assertEquals(1.0, prediction.getScore(), 1e-9, prediction.toString());
        }
    }

    @Test
    void scoreIsOneMinusAER() {
        AlignmentErrorRate aer = new AlignmentErrorRate(4);
        List<Alignment> maximizer = Arrays.asList(Alignment.A, Alignment.A, Alignment.N, Alignment.N);
        List<Alignment> minimizer = Arrays.asList(Alignment.S, Alignment.P, Alignment.S, Alignment.N);
        // Here S = {0, 2}, and P, which includes S, is {0, 1, 2}, while A = {0, 1}. The standard
        // alignment error rate 1 - (|A∩S| + |A∩P|) / (|A| + |S|) = 1 - 3/4 = 0.25, and one minus
        // that is the expected 0.75.
        assertEquals(0.75, aer.computeScore(maximizer, minimizer), 1e-12);
    }

    /**
     * Feature 0 is 1 on S, 0.5 on P, 0 on N (plus noise); feature 1 is a bias.
     */
    static List<AlignmentDataSet.AlignmentDataSetInstance> makeInstances(int count, Random random) {
        List<AlignmentDataSet.AlignmentDataSetInstance> instances = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            int numOfPositions = 5;
            LinkedSparseMatrix featureMatrix = new LinkedSparseMatrix(numOfPositions, 2);
            List<Alignment> gold = new ArrayList<>();
            for (int position = 0; position < numOfPositions; position++) {
                // Index 0 of Alignment.values() is never drawn. Each gold tag is one of the next
                // three constants, each with probability 1/3.
                Alignment tag = Alignment.values()[1 + random.nextInt(3)];
                gold.add(tag);
                double value = tag == Alignment.S ? 1.0 : tag == Alignment.P ? 0.5 : 0.0;
                // Noise with standard deviation 0.05 is small next to the 0.5 gaps between the
                // levels 0, 0.5 and 1, which keeps the classes separable.
                featureMatrix.set(position, 0, value + 0.05 * random.nextGaussian());
                // A constant 1.0 column serves as the bias feature.
                featureMatrix.set(position, 1, 1.0);
            }
            instances.add(new AlignmentDataSet.AlignmentDataSetInstance(featureMatrix, gold));
        }
        return instances;
    }
}
