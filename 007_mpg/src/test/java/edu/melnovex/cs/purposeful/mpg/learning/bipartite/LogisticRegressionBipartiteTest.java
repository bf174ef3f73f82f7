/*
 * Trains the per-edge logistic-regression baseline on the first eight example instances twice:
 * once for a raw weight array under L2, and once for a liblinear Model under L1. It then predicts
 * the four held-out instances with that Model. Each predicted edge must carry a probability in
 * (0.5, 1] and is counted against the gold edges rebuilt from the instance's match tags.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.liblinear.Model;

import edu.melnovex.cs.purposeful.mpg.common.Regularization;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;
import net.mintern.primitive.pair.ObjDoublePair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The per-edge logistic-regression baseline learns weights and predicts the gold edges.
 */
class LogisticRegressionBipartiteTest {

    @TempDir
    Path temporaryDirectory;

    @Test
    void learnsAndPredictsGoldEdges() throws Exception {
        BipartiteDataSet all = BipartiteDataSet.loadFromFile(BipartiteTestData.copyExample(temporaryDirectory));
        LogisticRegressionBipartite logisticRegression = new LogisticRegressionBipartite();

        double[] weights = logisticRegression.learnWeights(BipartiteTestData.training(all), Regularization.l2(0.01));
        assertEquals(3, weights.length);
        // Feature 0 is the informative one in the example data, so its weight must come out
        // clearly positive.
        assertTrue(weights[0] > 1.0);

        // This uses L1, while learnWeights above uses L2, so both regularization paths run. The
        // predictions below come from this Model, not from the weights array.
        Model model = logisticRegression.learnModel(BipartiteTestData.training(all), Regularization.l1(0.01));
        BipartiteDataSet test = BipartiteTestData.test(all);
        List<Set<ObjDoublePair<IntPair>>> predictions = logisticRegression.predict(test, model);
        // There is one prediction set per test instance, in test order; the index loop below
        // relies on that pairing.
        assertEquals(test.getInstances().size(), predictions.size());

        int numOfCorrectEdges = 0;
        int numOfGoldEdges = 0;
        for (int index = 0; index < predictions.size(); index++) {
            BipartiteDataSet.BipartiteDataSetInstance instance = test.getInstances().get(index);
            Set<IntPair> gold = new HashSet<>();
            for (int edge = 0; edge < instance.goldenEdgeMatchTags.length; edge++) {
                if (instance.goldenEdgeMatchTags[edge] == BipartiteDataSet.MatchTag.S) {
                    // Tags are laid out row by row over target nodes. With 3 target nodes, edge 7
                    // is source 7 / 3 = 2 and target 7 % 3 = 1.
                    gold.add(IntPair.of(edge / instance.numOfTargetNodes, edge % instance.numOfTargetNodes));
                }
            }
            numOfGoldEdges += gold.size();
            for (ObjDoublePair<IntPair> predicted : predictions.get(index)) {
                assertTrue(predicted.getRight() > 0.5 && predicted.getRight() <= 1.0);
                numOfCorrectEdges += gold.contains(predicted.getLeft()) ? 1 : 0;
            }
        }
        // Only found gold edges are counted, so extra wrong predictions cost nothing. Up to two
        // gold edges may be missed over the whole test set, e.g. 10 correct of 12 gold passes.
        assertTrue(numOfCorrectEdges >= numOfGoldEdges - 2, numOfCorrectEdges + " of " + numOfGoldEdges);
    }
}
