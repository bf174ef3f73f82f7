/*
 * Parses a whitespace-separated text file into a list of bipartite graph instances, each holding
 * one tag per edge and a sparse edge-by-feature matrix. A line starting with "###" and giving row
 * and column counts opens a new instance and stores the one before it. Each following line is one
 * edge: a tag, source and target node indices, then index:value feature pairs. The first header
 * fixes the column layout, widened by optional pairwise-product columns and an optional trailing
 * bias column, and every later header must repeat the same basic feature count.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import com.google.common.annotations.VisibleForTesting;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.mintern.primitive.pair.DoubleIntPair;

import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.MathUtils;

public class BipartiteDataSet {

    public static enum MatchTag {
        S,
        P,
        N
    }

    /**
     * One graph: row r of featureMatrix and entry r of goldenEdgeMatchTags describe the same edge,
     * and each node count is one more than the largest index of that side seen among its edges.
     */
    public static class BipartiteDataSetInstance {

        public final int numOfSourceNodes;
        public final int numOfTargetNodes;

        public final MatchTag[] goldenEdgeMatchTags;
        public final LinkedSparseMatrix featureMatrix;

        public BipartiteDataSetInstance(MatchTag[] goldenEdgeMatchTags, LinkedSparseMatrix featureMatrix, int numOfSourceNodes, int numOfTargetNodes) {
            this.goldenEdgeMatchTags = goldenEdgeMatchTags;
            this.featureMatrix = featureMatrix;

            this.numOfSourceNodes = numOfSourceNodes;
            this.numOfTargetNodes = numOfTargetNodes;
        }

    }

    /**
     * Effective column count, including any quadratic and bias columns, so it equals the width of
     * every instance's featureMatrix.
     */
    private final int numOfFeatures;
    private final List<BipartiteDataSetInstance> instances;

    public BipartiteDataSet(int numOfFeatures, List<BipartiteDataSetInstance> instances) {
        this.numOfFeatures = numOfFeatures;
        this.instances = instances;
    }

    public int getNumOfFeatures() {
        return numOfFeatures;
    }

    public List<BipartiteDataSetInstance> getInstances() {
        return instances;
    }

    /**
     * Uses the configured bias value and quadratic-expansion flag, so all files loaded through
     * here share one column layout.
     */
    public static BipartiteDataSet loadFromFile(File file) {
        return loadFromFile(file, MPGConfig.BIAS_FEATURE_VALUE, MPGConfig.FEATURE_QUADRATIC_EXPANSION);
    }

    @VisibleForTesting
    static BipartiteDataSet loadFromFile(File file, double biasFeatureValue, boolean featureQuadraticExpansion) {
        List<BipartiteDataSetInstance> instances = new ArrayList<>();

        List<String> lines;
        try {
            lines = FileUtils.readLines(file);
        }
        catch (IOException e) {
            throw new PurposefulBaseException(e);
        }

        int numOfBasicFeatures = 0;
        int numOfEffectiveFeatures = 0;

        MatchTag[] goldenEdgeMatchTags = null;

        int numOfSourceNodes = 0;
        int numOfTargetNodes = 0;

        LinkedSparseMatrix featureMatrix = null;

        int edgeIndex = 0;

        for (String line : lines) {
            String[] parts = StringUtils.split(line);

            if (parts[0].equals("###")) {
                Assert.isTrue(parts.length == 3);
                int numOfRows = Integer.parseInt(parts[1]);
                int numOfColumns = Integer.parseInt(parts[2]);

                // A non-null tag array means an instance is still open, so it is complete and is
                // stored before the new one starts.
                if (goldenEdgeMatchTags != null) {
                    BipartiteDataSetInstance instance = new BipartiteDataSetInstance(goldenEdgeMatchTags, featureMatrix,
                        numOfSourceNodes, numOfTargetNodes);
                    instances.add(instance);

                    Assert.isTrue(numOfBasicFeatures == numOfColumns, new StringBuilder().append("Inconsistent number of features: ").append(line).toString());
                }
                else {
                    // only update feature related counters once
                    numOfBasicFeatures = numOfColumns;
                    numOfEffectiveFeatures = numOfBasicFeatures;

                    if (featureQuadraticExpansion) {
                        Assert.isTrue(numOfBasicFeatures <= MPGConfig.MAX_NUM_OF_FEATURES_FOR_QUADRATIC_EXPANSION,
                            new StringBuilder().append("Number of features [=").append(numOfBasicFeatures)
                            .append("] is too large for feature quadratic expansion, where the max number is ")
                            .append(MPGConfig.MAX_NUM_OF_FEATURES_FOR_QUADRATIC_EXPANSION).toString());

                        // Adds one column per unordered pair of basic features, a feature paired
                        // with itself included: 3 basic features give 3*4/2 = 6 extra columns, 9
                        // in all, or 10 with the bias.
                        numOfEffectiveFeatures += numOfBasicFeatures * (numOfBasicFeatures + 1) / 2;
                    }

                    if (biasFeatureValue >= 0.0) {
                        numOfEffectiveFeatures++;
                    }
                }

                // Each instance gets fresh storage sized by its own row count, and the node counts
                // and row cursor restart at zero.
                goldenEdgeMatchTags = new MatchTag[numOfRows];
                featureMatrix = new LinkedSparseMatrix(numOfRows, numOfEffectiveFeatures);

                numOfSourceNodes = 0;
                numOfTargetNodes = 0;
                edgeIndex = 0;
                continue;
            }

            // An edge line needs a tag, a source index, a target index and at least one feature
            // pair.
            Assert.isTrue(parts.length >= 4, "No feature specified in the data set file!");

            goldenEdgeMatchTags[edgeIndex] = MatchTag.valueOf(parts[0]);

            // Counts are the largest 0-based index plus one, e.g. source indices 0, 4 and 2 give 5
            // source nodes.
            numOfSourceNodes = Math.max(numOfSourceNodes, Integer.parseInt(parts[1]) + 1);
            numOfTargetNodes = Math.max(numOfTargetNodes, Integer.parseInt(parts[2]) + 1);

            List<DoubleIntPair> nonZeroFeatureValueAndIndexPairs = new ArrayList<>(numOfBasicFeatures);
            for (int partIndex = 3; partIndex < parts.length; partIndex++) {
                String[] featureIndexAndValue = StringUtils.split(parts[partIndex], ':');
                Assert.isTrue(featureIndexAndValue.length == 2);

                final int featureIndex = Integer.parseInt(featureIndexAndValue[0]);
                final double featureValue = Double.parseDouble(featureIndexAndValue[1]);

                // Zero values are neither stored nor kept for products, since any product with
                // them would be zero too.
                if (!MathUtils.equals(featureValue, 0.0)) {
                    featureMatrix.set(edgeIndex, featureIndex, featureValue);

                    nonZeroFeatureValueAndIndexPairs.add(DoubleIntPair.of(featureValue, featureIndex));
                }

            }
            if (featureQuadraticExpansion) {
                for (int i = 0; i < nonZeroFeatureValueAndIndexPairs.size(); i++) {
                    DoubleIntPair valueIndexPair1 = nonZeroFeatureValueAndIndexPairs.get(i);
                    final int index1 = valueIndexPair1.getRight();
                    final double value1 = valueIndexPair1.getLeft();

                    for (int j = i; j < nonZeroFeatureValueAndIndexPairs.size(); j++) {
                        DoubleIntPair valueIndexPair2 = nonZeroFeatureValueAndIndexPairs.get(j);
                        final int index2 = valueIndexPair2.getRight();
                        final double value2 = valueIndexPair2.getLeft();

                        // Maps a pair with index1 <= index2 onto the upper triangle after the
                        // basic columns; with 3 basic features, (0,0) goes to 3, (0,2) to 5, (1,1)
                        // to 3+3+1-1 = 6 and (2,2) to 3+6+2-3 = 8, the last quadratic column.
                        final int columnIndex = numOfBasicFeatures + index1 * numOfBasicFeatures + index2 - ((index1 + 1) * index1 / 2);
                        final double value = value1 * value2;

                        featureMatrix.set(edgeIndex, columnIndex, value);
                    }
                }
            }

            if (biasFeatureValue >= 0.0) {
                // The bias sits in the last column, after any quadratic columns.
                featureMatrix.set(edgeIndex, featureMatrix.numColumns() - 1, biasFeatureValue);
            }

            edgeIndex++;
        }

        // The last instance has no later header to store it, so it is added here; for a file with
        // no lines this adds an instance whose tags and matrix are null.
        BipartiteDataSetInstance instance = new BipartiteDataSetInstance(goldenEdgeMatchTags, featureMatrix,
            numOfSourceNodes, numOfTargetNodes);
        instances.add(instance);

        // Reports the effective feature count, i.e. the matrix width, not the basic count from the
        // headers.
        return new BipartiteDataSet(numOfEffectiveFeatures, instances);
    }

}
