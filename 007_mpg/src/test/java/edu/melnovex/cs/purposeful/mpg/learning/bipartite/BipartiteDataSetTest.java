/*
 * Tests BipartiteDataSet.loadFromFile on files written into a JUnit temporary directory. The
 * format has "###" header lines, and edge lines giving a match tag, a source node, a target node
 * and sparse index:value features. The tests cover the bias and quadratic options and each
 * malformed input the loader rejects.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading bipartite data files and the errors it reports.
 */
class BipartiteDataSetTest {
    /**
     * Two instances with 2 features each. In each header, the first number equals the instance's
     * count of edge lines, and features left out of a line are zero.
     */
    private static final String TWO_INSTANCES = "### 4 2\n"
            + "S 0 0 0:0.9 1:0.5\nN 0 1 0:0.1\nN 1 0 1:0.3\nS 1 1 0:0.8 1:0.2\n"
            + "### 1 2\nP 0 0 0:0.4 1:1.0\n";

    @TempDir
    Path temporaryDirectory;

    @Test
    void loadsInstancesWithBiasAndQuadraticColumns() throws IOException {
        // A non-negative bias appends one bias column: 2 features + 1 = 3.
        BipartiteDataSet dataSet = BipartiteDataSet.loadFromFile(write(TWO_INSTANCES), 1.0, false);
        assertEquals(3, dataSet.getNumOfFeatures());
        assertEquals(2, dataSet.getInstances().size());
        BipartiteDataSet.BipartiteDataSetInstance first = dataSet.getInstances().get(0);
        assertEquals(2, first.numOfSourceNodes);
        assertEquals(2, first.numOfTargetNodes);
        assertArrayEquals(new BipartiteDataSet.MatchTag[] {BipartiteDataSet.MatchTag.S, BipartiteDataSet.MatchTag.N,
            BipartiteDataSet.MatchTag.N, BipartiteDataSet.MatchTag.S}, first.goldenEdgeMatchTags);
        // Rows follow file order, so row 2 is "N 1 0 1:0.3" and column 1 holds 0.3.
        assertEquals(0.3, first.featureMatrix.get(2, 1));
        assertEquals(1.0, first.featureMatrix.get(2, 2), "bias in the last column");
        assertEquals(BipartiteDataSet.MatchTag.P, dataSet.getInstances().get(1).goldenEdgeMatchTags[0]);

        // 2 basic + 3 products (00, 01, 11); a negative bias drops the bias column
        BipartiteDataSet quadratic = BipartiteDataSet.loadFromFile(write(TWO_INSTANCES), -1.0, true);
        assertEquals(5, quadratic.getNumOfFeatures());
        assertEquals(0.9 * 0.5, quadratic.getInstances().get(0).featureMatrix.get(0, 3), 1e-12);
        assertEquals(0.5 * 0.5, quadratic.getInstances().get(0).featureMatrix.get(0, 4), 1e-12);

        // The one-argument overload takes bias and quadratic settings from config, so only a lower
        // bound on the feature count is asserted.
        assertTrue(BipartiteDataSet.loadFromFile(write(TWO_INSTANCES)).getNumOfFeatures() >= 2, "configured defaults");
    }

    @Test
    void reportsBadFiles() throws IOException {
        // A missing file raises the project's exception rather than an IOException.
        assertThrows(PurposefulBaseException.class, () -> BipartiteDataSet.loadFromFile(new File(temporaryDirectory.toFile(), "missing.txt")));
        assertThrows(PurposefulBaseException.class, () -> BipartiteDataSet.loadFromFile(write("### 1 2\nS 0 0\n"), 1.0, false),
                "no feature");
        assertThrows(PurposefulBaseException.class, () -> BipartiteDataSet.loadFromFile(write("### 1 2\nS 0 0 0=1\n"), 1.0, false),
                "feature without ':'");
        assertThrows(PurposefulBaseException.class, () -> BipartiteDataSet.loadFromFile(write("### 1 2 3\nS 0 0 0:1\n"), 1.0, false),
                "bad header");
        // Only the second header number differs between the two instances, which makes it the
        // feature count checked for consistency.
        assertThrows(PurposefulBaseException.class, () -> BipartiteDataSet.loadFromFile(write("### 1 2\nS 0 0 0:1\n### 1 3\nS 0 0 0:1\n"), 1.0, false),
                "inconsistent number of features");
        // An unknown tag raises a different exception type than the other format errors.
        assertThrows(IllegalArgumentException.class, () -> BipartiteDataSet.loadFromFile(write("### 1 2\nX 0 0 0:1\n"), 1.0, false),
                "unknown tag");
    }

    private File write(String content) throws IOException {
        // Each call gets a fresh file, so the same content can be written several times within one
        // test.
        File file = File.createTempFile("bipartite", ".txt", temporaryDirectory.toFile());
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }
}
