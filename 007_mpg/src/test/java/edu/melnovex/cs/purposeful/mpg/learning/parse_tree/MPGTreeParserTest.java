/*
 * Learns a three-weight model from treebank files 1 to 3 in the test resources, then parses files
 * 1 to 4. Every normalized parse must equal its gold tree, and the sixth sentence's exact tree and
 * score are pinned. The model is written out and loaded into a new parser, which must reproduce
 * that sixth parse when reading file 4 alone. The second test expects predict and writeModel to
 * throw on a parser that has not learned.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor.Prediction;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The adversarial tree parser learns on the tiny treebank (files 1-3, five sentences), parses
 * all six sentences including the held-out file 4, and writes and loads its model.
 */
class MPGTreeParserTest {

    @TempDir
    Path temporaryDirectory;

    @Test
    void learnsPredictsWritesAndLoads() throws Exception {
        String treebank = treebankPath();
        // The 1 and 3 select files 1 through 3. The trailing 10 is passed unchanged to every
        // predict call as well.
        ParseTreeDataSet training = ParseTreeDataSet.loadTrainingDataFromTreebank(treebank, 1, 3, 10);
        assertEquals(5, training.getInstances().size());

        MPGTreeParser parser = new MPGTreeParser();
        ParseTreeDataSet.Model model = parser.learn(training, Regularization.l2(0.01));
        assertEquals(3, model.getThetas().length);
        assertTrue(model.getThetas()[0] > 0.0, "lexicon tagging score gets a positive weight");

        // Files 1 to 4 give the five training sentences plus the held-out one, which lands at
        // index 5.
        List<Prediction<ParseTreeDataSet.ParseTree>> predictions = parser.predict(treebank, 1, 4, 10);
        assertEquals(6, predictions.size());
        for (Prediction<ParseTreeDataSet.ParseTree> prediction : predictions) {
            // Trees are compared as strings of their normalized form, not as the raw parse
            // objects.
            assertEquals(prediction.getGoldenPermutation().getNormalizedTree().toString(),
                         prediction.getPermutation().getNormalizedTree().toString());
        }
        assertEquals("(S (NP (DT the) (NN dog)) (VP (VBZ sleeps)))", predictions.get(5).getPermutation().getNormalizedTree().toString());
        // 3 words: weighted count of shared productions, '@' nodes weighing 0.5
        assertEquals(11.5, predictions.get(5).getScore(), 1e-9);

        File modelFile = temporaryDirectory.resolve("tree.model").toFile();
        parser.writeModel(modelFile);
        MPGTreeParser loaded = new MPGTreeParser();
        loaded.loadModel(modelFile);
        // Reading only file 4 puts its single sentence at index 0, the same sentence as
        // predictions.get(5) above.
        List<Prediction<ParseTreeDataSet.ParseTree>> loadedPredictions = loaded.predict(treebank, 4, 4, 10);
        assertEquals(predictions.get(5).getPermutation().getNormalizedTree().toString(),
                     loadedPredictions.get(0).getPermutation().getNormalizedTree().toString());
    }

    @Test
    void predictOrWriteBeforeLearnFails() throws Exception {
        MPGTreeParser parser = new MPGTreeParser();
        // Each call sits in its own lambda, so both failures are checked independently.
        assertThrows(PurposefulBaseException.class, () -> parser.predict(treebankPath(), 4, 4, 10));
        assertThrows(PurposefulBaseException.class, () -> parser.writeModel(temporaryDirectory.resolve("none").toFile()));
    }

    private static String treebankPath() throws URISyntaxException {
        // Paths.get on the resource URI needs the treebank to sit in a directory on disk; a jar:
        // URI would fail here.
        return Paths.get(MPGTreeParserTest.class.getClassLoader().getResource("treebank").toURI()).toString();
    }
}
