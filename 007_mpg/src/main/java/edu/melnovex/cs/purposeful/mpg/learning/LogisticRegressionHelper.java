package edu.melnovex.cs.purposeful.mpg.learning;

import de.bwaldvogel.liblinear.Model;

import edu.melnovex.cs.purposeful.mpg.common.Regularization;

/**
 * Logistic regression over a data set of type D; R is the type of its predictions.
 */
public interface LogisticRegressionHelper<R, D> {

  /**
   * learnModel returns the liblinear Model that predict takes.
   */
  Model learnModel(D dataSet, Regularization regularization);

  double[] learnWeights(D dataSet, Regularization regularization);

  R predict(D dataSet, Model model);

}
