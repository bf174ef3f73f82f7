package edu.melnovex.cs.purposeful.mpg.learning.aer;

import edu.melnovex.cs.purposeful.common.assertion.Assert;

import java.util.List;

import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

/**
 * Word-alignment data: no loader exists; callers build the instances themselves.
 */
public class AlignmentDataSet {

  /**
   * One feature row and one gold tag per candidate position.
   */
  public static class AlignmentDataSetInstance {
    public final LinkedSparseMatrix featureMatrix;
    public final List<Alignment> goldenAlignments;

    public AlignmentDataSetInstance(LinkedSparseMatrix featureMatrix, List<Alignment> goldenAlignments) {
      // Row i of the matrix pairs with tag i of the list. The list is stored as given, not copied,
      // so later changes to it are not checked again.
      Assert.isTrue(featureMatrix.numRows() == goldenAlignments.size(),
          "One gold alignment tag per feature row is needed.");
      this.featureMatrix = featureMatrix;
      this.goldenAlignments = goldenAlignments;
    }
  }

  /**
   * Never instantiated; only the nested instance class is used.
   */
  private AlignmentDataSet() {
  }
}
