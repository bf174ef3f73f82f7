/*
 * Trains the MPG bipartite classifier on the eight training instances, recording each iteration
 * the callback reports. It then predicts the four held-out instances and expects each one to equal
 * its gold matching, with score 0.0 and probability above 0.5. The model is written to a file and
 * read into a fresh classifier, whose matchings must equal the first ones instance by instance. A
 * second test expects predict on a classifier that never learned to throw.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor.Prediction;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MPG bipartite matching learns, predicts the held-out gold matchings, writes and loads its
 * model.
 */
class MPGBipartiteClassifierTest {

    @TempDir
    Path temporaryDirectory;

    @Test
    void learnsPredictsWritesAndLoads() throws Exception {
        BipartiteDataSet all = BipartiteDataSet.loadFromFile(BipartiteTestData.copyExample(temporaryDirectory));
        MPGBipartiteClassifier classifier = new MPGBipartiteClassifier();
        List<Integer> callbackIterations = new ArrayList<>();

        // The callback receives the iteration number and the current thetas. Only the iteration is
        // kept, to prove the optimizer reported at least once.
        double[] thetas = classifier.learn(BipartiteTestData.training(all), Regularization.l2(0.01),
                (iteration, currentThetas) -> callbackIterations.add(iteration));

        assertEquals(3, thetas.length);
        assertTrue(thetas[0] > 1.0, "the informative feature gets a large positive weight");
        assertTrue(!callbackIterations.isEmpty());

        List<Prediction<Set<IntPair>>> predictions = classifier.predict(BipartiteTestData.test(all));
        assertEquals(4, predictions.size());
        for (Prediction<Set<IntPair>> prediction : predictions) {
            assertEquals(prediction.getGoldenPermutation(), prediction.getPermutation());
            // assertEquals on doubles without a delta demands exactly 0.0 here.
            assertEquals(0.0, prediction.getScore());
            assertTrue(prediction.getProbability() > 0.5);
        }

        File modelFile = temporaryDirectory.resolve("bipartite.model").toFile();
        classifier.writeModel(modelFile);
        // A new instance means the predictions below depend only on what loadModel read, not on
        // state left by learn.
        MPGBipartiteClassifier loaded = new MPGBipartiteClassifier();
        loaded.loadModel(modelFile);
        List<Prediction<Set<IntPair>>> loadedPredictions = loaded.predict(BipartiteTestData.test(all));
        for (int index = 0; index < predictions.size(); index++) {
            assertEquals(predictions.get(index).getPermutation(), loadedPredictions.get(index).getPermutation());
        }
    }

    @Test
    void predictBeforeLearnFails() throws Exception {
        File file = BipartiteTestData.copyExample(temporaryDirectory);
        // The data file is the same valid example used above; the classifier has neither learned
        // nor loaded a model.
        assertThrows(PurposefulBaseException.class, () -> new MPGBipartiteClassifier().predict(file));
    }
}
