package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * The example data file shipped in main resources: 12 instances of 3x3 or 4x4 nodes, feature 0
 * high on gold edges, feature 1 noise. The first 8 train, the last 4 test.
 */
public final class BipartiteTestData {
    /**
     * The split is by position: indices 0 to 7 train and 8 to 11 test.
     */
    public static final int NUM_OF_TRAINING_INSTANCES = 8;

    private BipartiteTestData() {
    }

    public static File copyExample(Path directory) throws IOException {
        File file = directory.resolve("bipartite.txt").toFile();
        // The loaders take a File, so the resource is copied out to disk first.
        try (InputStream in = BipartiteTestData.class.getClassLoader().getResourceAsStream("mpg_example_bipartite.txt")) {
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file;
    }

    public static BipartiteDataSet training(BipartiteDataSet all) {
        // subList is a view, so both halves share instance objects with the full set; the feature
        // count carries over unchanged.
        return new BipartiteDataSet(all.getNumOfFeatures(), all.getInstances().subList(0, NUM_OF_TRAINING_INSTANCES));
    }

    public static BipartiteDataSet test(BipartiteDataSet all) {
        return new BipartiteDataSet(all.getNumOfFeatures(), all.getInstances().subList(NUM_OF_TRAINING_INSTANCES, all.getInstances().size()));
    }
}
