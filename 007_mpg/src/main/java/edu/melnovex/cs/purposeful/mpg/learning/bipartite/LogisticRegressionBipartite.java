/*
 * Trains and applies a liblinear logistic-regression model that treats every edge of every
 * bipartite instance as an independent binary sample. learnModel turns the data set into a
 * liblinear Problem through convertToLibLinearProblem, which concatenates the per-instance samples
 * built by convertToLibLinearTagsAndFeatures, then picks an L1- or L2-regularized solver.
 * learnWeights returns the learned weight vector, e.g. as starting values for another learner.
 * predict reuses the same per-edge conversion, keeps the edges classified positive, and maps each
 * edge row back to a node pair through MaximumBipartiteMatching.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import de.bwaldvogel.liblinear.Feature;
import de.bwaldvogel.liblinear.FeatureNode;
import de.bwaldvogel.liblinear.Linear;
import de.bwaldvogel.liblinear.Model;
import de.bwaldvogel.liblinear.Parameter;
import de.bwaldvogel.liblinear.Problem;
import de.bwaldvogel.liblinear.SolverType;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.common.Norm;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.LogisticRegressionHelper;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MaximumBipartiteMatching;

import gnu.trove.list.array.TDoubleArrayList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;
import net.mintern.primitive.pair.ObjDoublePair;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.util.MathUtils;
import org.apache.log4j.Logger;

public class LogisticRegressionBipartite
        implements LogisticRegressionHelper<List<Set<ObjDoublePair<IntPair>>>, BipartiteDataSet> {

    private static final Logger LOGGER = Logger.getLogger(LogisticRegressionBipartite.class);

    /**
     * Edge labels given to liblinear; predict compares each predicted label against
     * POSITIVE_LABEL.
     */
    private static final int POSITIVE_LABEL = 1;
    private static final int NEGATIVE_LABEL = -1;

    @Override
    public Model learnModel(BipartiteDataSet dataSet, Regularization regularization) {
        Problem problem = convertToLibLinearProblem(dataSet);

        double regularizationParameter = regularization.getParameter();
        // liblinear's cost C is the inverse of the regularization parameter, e.g. 0.01 becomes C =
        // 100; zero cannot be inverted, so the smallest positive double is used instead.
        if (MathUtils.equals(regularizationParameter, 0.0)) {
            LOGGER.warn("[regularizationParameter==0], in such case, Logistic Regression (LibLinear) would learn all zeros as its weights.");
            regularizationParameter = Double.MIN_VALUE;
        }
        else {
            regularizationParameter = 1.0 / regularizationParameter;
        }
        Parameter param = null;
        if (regularization.getNorm() == Norm.L1) {
            param = new Parameter(SolverType.L1R_LR, regularizationParameter, MPGConfig.LOGISTIC_REGRESSION_STOPPING_CRITERION);
        }
        else if (regularization.getNorm() == Norm.L2) {
            param = new Parameter(SolverType.L2R_LR, regularizationParameter, MPGConfig.LOGISTIC_REGRESSION_STOPPING_CRITERION);
        }
        else {
            // Only L1 and L2 norms are handled; any other norm fails this assertion.
            Assert.isTrue(false);
        }
        // Silences liblinear's console output during training.
        Linear.disableDebugOutput();
        return Linear.train(problem, param);
    }

    @Override
    public double[] learnWeights(BipartiteDataSet dataSet, Regularization regularization) {
        Model model = learnModel(dataSet, regularization);

        // Because the Problem disables liblinear's own bias term, there is one weight per column
        // in data set order, so the array length equals getNumOfFeatures().
        double[] weights = model.getFeatureWeights();
        LOGGER.warn(new StringBuilder().append("Weights initialized from Logistic Regression: ").append(Misc.toDisplay(weights)).toString());

        return weights;
    }

    private Problem convertToLibLinearProblem(BipartiteDataSet trainingDataset) {
        int numOfEdges = 0;
        final TDoubleArrayList goldenTags = new TDoubleArrayList();
        final List<Feature[]> featuress = new ArrayList<>();

        for (BipartiteDataSet.BipartiteDataSetInstance instance : trainingDataset.getInstances()) {
            // Every instance must have one tag per matrix row and exactly the data set's effective
            // feature count as columns, so all samples share one feature index space.
            Assert.isTrue(instance.featureMatrix.numRows() == instance.goldenEdgeMatchTags.length);
            Assert.isTrue(instance.featureMatrix.numColumns() == trainingDataset.getNumOfFeatures());

            Pair<TDoubleArrayList, List<Feature[]>> pair = convertToLibLinearTagsAndFeatures(instance);
            TDoubleArrayList instanceGoldenTags = pair.getLeft();
            List<Feature[]> instanceFeaturess = pair.getRight();

            goldenTags.addAll(instanceGoldenTags);
            featuress.addAll(instanceFeaturess);

            numOfEdges += instanceFeaturess.size();
        }

        Problem problem = new Problem();
        // A negative bias tells liblinear to add no bias term; any bias comes from the data set's
        // own bias column.
        problem.bias = -1.0;
        problem.l = numOfEdges;
        problem.n = trainingDataset.getNumOfFeatures();
        // y and x stay aligned because both lists are appended instance by instance in the same
        // order.
        problem.y = goldenTags.toArray();
        problem.x = featuress.toArray(new Feature[featuress.size()][]);

        return problem;
    }

    private Pair<TDoubleArrayList, List<Feature[]>> convertToLibLinearTagsAndFeatures(BipartiteDataSet.BipartiteDataSetInstance instance) {
        final TDoubleArrayList goldenTags = new TDoubleArrayList();
        final List<Feature[]> featuress = new ArrayList<>();

        for (int edgeIndex = 0; edgeIndex < instance.featureMatrix.numRows(); edgeIndex++) {
            BipartiteDataSet.MatchTag goldenEdgeMatchTag = instance.goldenEdgeMatchTags[edgeIndex];
            // Edges tagged S are positive, edges tagged P are positive only while
            // POSSIBLE_MATCH_WEIGHT is nonzero, and every other edge, N included, is negative.
            if (goldenEdgeMatchTag == BipartiteDataSet.MatchTag.S ||
                    (goldenEdgeMatchTag == BipartiteDataSet.MatchTag.P &&
                            !MathUtils.equals(MaximumBipartiteMatching.BipartiteConfig.POSSIBLE_MATCH_WEIGHT, 0.0))) {
                goldenTags.add(POSITIVE_LABEL);
            }
            else {
                goldenTags.add(NEGATIVE_LABEL);
            }

            // Only nonzero entries become FeatureNodes, in ascending column order, and each index
            // is shifted up by one because liblinear numbers features from 1.
            List<Feature> features = new ArrayList<>(instance.featureMatrix.numColumns());
            for (int featureIndex = 0; featureIndex < instance.featureMatrix.numColumns(); featureIndex++) {
                double featureValue = instance.featureMatrix.get(edgeIndex, featureIndex);
                if (!MathUtils.equals(featureValue, 0.0)) {
                    features.add(new FeatureNode(featureIndex + 1, featureValue));
                }
            }
            featuress.add(features.toArray(new Feature[features.size()]));
        }

        Assert.isTrue(goldenTags.size() == featuress.size());

        return Pair.of(goldenTags, featuress);
    }

    @Override
    public List<Set<ObjDoublePair<IntPair>>> predict(BipartiteDataSet dataSet, Model model) {
        Linear.disableDebugOutput();
        List<Set<ObjDoublePair<IntPair>>> predictions = new ArrayList<>(dataSet.getInstances().size());

        for (BipartiteDataSet.BipartiteDataSetInstance instance : dataSet.getInstances()) {
            Pair<TDoubleArrayList, List<Feature[]>> tagsAndFeatures = convertToLibLinearTagsAndFeatures(instance);
            List<Feature[]> instanceFeaturess = tagsAndFeatures.getRight();

            // Here the matching serves to translate a row index into its (source, target) node
            // pair.
            MaximumBipartiteMatching matching = new MaximumBipartiteMatching();
            matching.initialize(instance, false);

            // A LinkedHashSet keeps the predicted edges in row order.
            Set<ObjDoublePair<IntPair>> prediction = new LinkedHashSet<>();
            for (int edgeIndex = 0; edgeIndex < instanceFeaturess.size(); edgeIndex++) {
                Feature[] features = instanceFeaturess.get(edgeIndex);

                double[] probEstimations = new double[model.getNrClass()];
                // predictProbability fills one estimate per class; both solvers chosen in
                // learnModel are logistic regression, which supplies these estimates.
                double predictedLabel = Linear.predictProbability(model, features, probEstimations);

                if ((int) predictedLabel == POSITIVE_LABEL) {
                    IntPair predictedEdge = matching.toEdge(edgeIndex);
                    // The stored score is the first probability entry, in the model's own label
                    // order.
                    ObjDoublePair<IntPair> predictedEdgeWithProb = ObjDoublePair.of(predictedEdge, probEstimations[0]);
                    prediction.add(predictedEdgeWithProb);
                }
            }

            predictions.add(prediction);
        }

        return predictions;
    }

}
