/*
 * Bundles a source sample and a target sample for binary covariate-shift learning: for each, an
 * array of golden tag values and a sparse feature matrix, held in public final fields that the
 * constructor sets once.
 */
package edu.melnovex.cs.purposeful.mpg.learning.covariate_shift.binary;

import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

public class CovariateShiftBinaryDataSet {
  public final double[] sourceGoldenTagValues;
  public final double[] targetGoldenTagValues;

  public final LinkedSparseMatrix sourceFeatureMatrix;
  public final LinkedSparseMatrix targetFeatureMatrix;

  public CovariateShiftBinaryDataSet(double[] sourceGoldenTagValues, LinkedSparseMatrix sourceFeatureMatrix,
                                     double[] targetGoldenTagValues, LinkedSparseMatrix targetFeatureMatrix) {
    this.sourceGoldenTagValues = sourceGoldenTagValues;
    this.sourceFeatureMatrix = sourceFeatureMatrix;
    this.targetGoldenTagValues = targetGoldenTagValues;
    this.targetFeatureMatrix = targetFeatureMatrix;
  }
}
