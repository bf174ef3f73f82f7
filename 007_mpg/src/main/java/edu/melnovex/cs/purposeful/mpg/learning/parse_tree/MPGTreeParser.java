/*
 * Trains and applies a parser whose weights score parse trees through the CFG parse-tree
 * optimization target. learn starts from a weight vector sized to the training set's lexicon,
 * unary and binary feature counts. It runs the configured numerical optimizer over the training
 * instances and wraps the data set and the weights in a Model. The model field is the shared
 * state: learn or loadModel sets it, and predict and writeModel require it, so one of the first
 * two must run before either of the others.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.io.SerializationHelper;
import edu.melnovex.cs.purposeful.common.reflect.ClassFactory;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.IterationCallback;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.NumericalOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.impl.MinimizationObjectiveFunctionImpl;
import edu.melnovex.cs.purposeful.mpg.target.parse_tree.CFGParseTree;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class MPGTreeParser
    extends MaximizerPredictor<ParseTreeDataSet.ParseTree, ParseTreeDataSet.ParseTreeDataSetInstance> {
  private static final Logger LOGGER = Logger.getLogger(MPGTreeParser.class);

  private ParseTreeDataSet.Model model;

  public MPGTreeParser() {
    super(CFGParseTree.class);
  }

  public ParseTreeDataSet.Model learn(ParseTreeDataSet trainingDataset, Regularization regularization) {
    // Delegates with a null callback, so no per-iteration hook is passed to the optimizer.
    return learn(trainingDataset, regularization, null);
  }

  public ParseTreeDataSet.Model learn(ParseTreeDataSet trainingDataset, Regularization regularization,
                                      IterationCallback iterationCallback) {
    final double[] thetas = initializeThetas(trainingDataset, regularization);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(new StringBuilder("Initialized thetas: ").append(Misc.toDisplay(thetas)).toString());
    }

    final NumericalOptimizer numericalOptimizer = (NumericalOptimizer) ClassFactory.getInstance(
        MPGConfig.NUMERICAL_OPTIMIZER_IMPLEMENTATION, new Object[0]);
    LOGGER.warn(new StringBuilder("Using numerical optimizer implementation: ")
        .append(numericalOptimizer.getClass()).toString());
    numericalOptimizer.setMinimizationObjectiveFunction(
        new MinimizationObjectiveFunctionImpl<>(optimizationTargetClass, trainingDataset.getInstances()));

    // The convergence flag is only logged; a model is built from thetas whether or not the
    // optimizer converged.
    final boolean converged = numericalOptimizer.optimize(thetas, regularization, iterationCallback);
    LOGGER.warn(new StringBuilder("Finish optimization using numerical optimizer, converged=").append(converged).toString());

    return model = new ParseTreeDataSet.Model(trainingDataset, thetas);
  }

  private double[] initializeThetas(ParseTreeDataSet trainingDataset, Regularization regularization) {
    final int numOfLexiconFeatures = trainingDataset.getNumOfLexiconFeatures();
    final int numOfUnaryFeatures = trainingDataset.getNumOfUnaryFeatures();
    final int numOfBinaryFeatures = trainingDataset.getNumOfBinaryFeatures();

    // Java zero-fills the new array, so optimization starts from all-zero weights; its length is
    // the sum of the three counts, for example 1 + 1 + 1 = 3 weights with one feature of each
    // kind.
    return new double[numOfLexiconFeatures + numOfUnaryFeatures + numOfBinaryFeatures];
  }

  public List<MaximizerPredictor.Prediction<ParseTreeDataSet.ParseTree>> predict(String treebankRootPath,
                                                                                 int lowIndex, int highIndex, int maxLength) {
    Assert.notNull(model, "Learn or load the model first.");

    // Test instances are built from the model, and the same model supplies the weights used to
    // score them.
    final ParseTreeDataSet testDataSet = ParseTreeDataSet.loadTestDataFromTreebank(
        model, treebankRootPath, lowIndex, highIndex, maxLength);

    return super.predict(testDataSet.getInstances(), model.thetas);
  }

  public void writeModel(File modelFile) {
    SerializationHelper.serialize(
        Assert.notNull(model),
        modelFile);
  }

  public ParseTreeDataSet.Model loadModel(File modelFile) {
    // Replaces any model held before, so a later predict or writeModel uses the loaded one.
    return model = (ParseTreeDataSet.Model)SerializationHelper.deserialize(modelFile);
  }
}
