/*
 * Runs the max-margin matching estimator directly from the example file. With hand-set weights 7,
 * 0 and -2, predict must return every instance's gold matching with score 0.0. Learning is checked
 * in one of two ways, depending on whether a solver licence is detected: it must produce three
 * weights, or fail with a cause chain naming GRBException and a licence. Detection looks only at
 * two environment variables and a fixed list of licence file paths.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite.max_margin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor.Prediction;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteTestData;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Max-margin matching predicts with given weights; learn reaches Gurobi, which refuses to run
 * without a licence, and that refusal must surface.
 */
class MaximumMarginBipartiteMatchingEstimatorTest {

    @TempDir
    Path temporaryDirectory;

    @Test
    void predictsGoldMatchingsWithGoodWeights() throws Exception {
        File file = BipartiteTestData.copyExample(temporaryDirectory);
        // The weights are passed in, so no learning or solver is involved. The whole file is read
        // rather than the training split, hence twelve predictions.
        List<Prediction<Set<IntPair>>> predictions = new MaximumMarginBipartiteMatchingEstimator().predict(file, new double[] {7.0, 0.0, -2.0});
        assertEquals(12, predictions.size());
        for (Prediction<Set<IntPair>> prediction : predictions) {
            assertEquals(prediction.getGoldenPermutation(), prediction.getPermutation());
            assertEquals(0.0, prediction.getScore());
        }
    }

    @Test
    void learnReportsGurobisLicenceRefusal() throws Exception {
        File file = BipartiteTestData.copyExample(temporaryDirectory);
        MaximumMarginBipartiteMatchingEstimator estimator = new MaximumMarginBipartiteMatchingEstimator();
        // The branch depends on the machine, so the test can pass both with and without a licence.
        if (hasGurobiLicence()) {
            assertEquals(3, estimator.learn(file, null).length);
            return;
        }
        // Any Throwable is accepted because the refusal may arrive wrapped. The whole cause chain
        // is searched below.
        Throwable error = assertThrows(Throwable.class, () -> estimator.learn(file, null));
        String messages = ExceptionUtils.getThrowableList(error).toString();
        // "license" is matched in lower case, so any capitalization in the message passes. The
        // chain's text is shown on failure.
        assertTrue(messages.contains("GRBException") && messages.toLowerCase().contains("license"), messages);
    }

    private static boolean hasGurobiLicence() {
        // Either variable being set counts as a licence, without checking its value. A wrong
        // setting therefore sends the test down the learning branch.
        if (System.getenv("GRB_LICENSE_FILE") != null || System.getenv("GRB_WLSACCESSID") != null) {
            return true;
        }
        for (String path : new String[] {System.getProperty("user.home") + "/gurobi.lic", "/opt/gurobi/gurobi.lic",
                "/usr/local/gurobi/gurobi.lic", "/Library/gurobi/gurobi.lic", "C:/gurobi/gurobi.lic"}) {
            if (new File(path).isFile()) {
                return true;
            }
        }
        return false;
    }
}
