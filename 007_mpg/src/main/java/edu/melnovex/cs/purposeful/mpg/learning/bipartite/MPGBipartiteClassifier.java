/*
 * Learns and applies a weight vector (thetas) for bipartite matching prediction. learn seeds
 * thetas either from logistic regression or with zeros, then passes them to a numerical optimizer,
 * chosen by configuration, whose objective is built over the training instances with
 * MaximumBipartiteMatching as the optimization target. The learned or loaded thetas are kept in a
 * field that the thetas-free predict methods and writeModel read, so learn or loadModel has to run
 * first. Prediction itself is done by the inherited predict over the data set's instances.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.reflect.ClassFactory;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.IterationCallback;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.NumericalOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.impl.MinimizationObjectiveFunctionImpl;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MaximumBipartiteMatching;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import org.apache.log4j.Logger;

public class MPGBipartiteClassifier
        extends MaximizerPredictor<Set<IntPair>, BipartiteDataSet.BipartiteDataSetInstance> {

    private static final Logger LOGGER = Logger.getLogger(MPGBipartiteClassifier.class);

    /**
     * Current model, set by learn or loadModel and null until one of them runs.
     */
    private double[] thetas;

    public MPGBipartiteClassifier() {
        super(MaximumBipartiteMatching.class);
    }

    public double[] learn(File trainingDataFile, Regularization regularization) {
        BipartiteDataSet trainingDataset = BipartiteDataSet.loadFromFile(trainingDataFile);
        return learn(trainingDataset, regularization);
    }

    public double[] learn(BipartiteDataSet trainingDataset, Regularization regularization) {
        return learn(trainingDataset, regularization, null);
    }

    public double[] learn(BipartiteDataSet trainingDataset, Regularization regularization, IterationCallback iterationCallback) {
        // Stored before optimizing, so the field holds the same array that the optimizer receives
        // and that is returned.
        thetas = initializeThetas(trainingDataset, regularization);

        if (LOGGER.isInfoEnabled())
            LOGGER.info(new StringBuilder().append("Initialized thetas: ").append(Misc.toDisplay(thetas)).toString());

        NumericalOptimizer numericalOptimizer = ClassFactory.getInstance(MPGConfig.NUMERICAL_OPTIMIZER_IMPLEMENTATION);
        LOGGER.warn("Using numerical optimizer implementation: " + numericalOptimizer.getClass());

        // optimizationTargetClass is inherited from MaximizerPredictor and receives
        // MaximumBipartiteMatching in the constructor.
        numericalOptimizer.setMinimizationObjectiveFunction(new MinimizationObjectiveFunctionImpl<>(optimizationTargetClass, trainingDataset.getInstances()));

        // The convergence flag is only logged; thetas is returned either way.
        boolean converged = numericalOptimizer.optimize(thetas, regularization, iterationCallback);
        LOGGER.warn("Finish optimization using numerical optimizer, converged=" + converged);

        return thetas;
    }

    private double[] initializeThetas(BipartiteDataSet trainingDataset, Regularization regularization) {
        double[] thetas;

        if (MPGConfig.LEARN_INITIAL_THETAS) {
            LogisticRegressionBipartite logisticRegression = new LogisticRegressionBipartite();
            thetas = logisticRegression.learnWeights(trainingDataset, regularization);
        }
        else {
            // A zero start has one entry per effective feature, matching the width of each
            // instance's feature matrix.
            thetas = new double[trainingDataset.getNumOfFeatures()];
        }

        return thetas;
    }

    public List<Prediction<Set<IntPair>>> predict(File testDataFile) {
        Assert.notNull(thetas, "Learn or load the model first.");
        return predict(testDataFile, thetas);
    }

    public List<Prediction<Set<IntPair>>> predict(BipartiteDataSet testDataset) {
        return predict(testDataset, thetas);
    }

    public List<Prediction<Set<IntPair>>> predict(File testDataFile, double[] thetas) {
        // Loaded with the configured bias and expansion settings, the same ones learn(File) uses.
        BipartiteDataSet testDataset = BipartiteDataSet.loadFromFile(testDataFile);

        return predict(testDataset, thetas);
    }

    public List<Prediction<Set<IntPair>>> predict(BipartiteDataSet testDataset, double[] thetas) {
        // The count includes quadratic and bias columns, so test data needs the same basic feature
        // count and the same expansion and bias settings as the training data.
        Assert.isTrue(testDataset.getNumOfFeatures() == thetas.length,
                new StringBuilder().append("Number of features [").append(testDataset.getNumOfFeatures())
                .append("] != length of thetas [").append(thetas.length).append("]").toString());

        return predict(testDataset.getInstances(), thetas);
    }

    public void writeModel(File modelFile) {
        writeModelToFile(modelFile, thetas);
    }

    public void loadModel(File modelFile) {
        thetas = loadModelFromFile(modelFile);
    }

}
