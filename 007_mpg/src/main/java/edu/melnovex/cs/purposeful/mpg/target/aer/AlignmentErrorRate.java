/*
 * Supplies the alignment-error-rate target for a two-player game: a maximizer labels each position
 * A or N, a minimizer labels each position S, P or N, and computeScore rates a pair of such label
 * lists. initialize loads a positions-by-features matrix and the golden labels, and the other
 * methods rely on the sizes and best-response helper it sets. Golden and expected feature values,
 * and Lagrange potentials for the two tags P and S, come from multiplying tag-by-position matrices
 * with the feature matrix. The results are flattened tag-major, so the vectors line up with the
 * theta layout.
 */
package edu.melnovex.cs.purposeful.mpg.target.aer;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.collection.CollectionUtils;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.learning.aer.Alignment;
import edu.melnovex.cs.purposeful.mpg.learning.aer.AlignmentDataSet;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.MatrixEntry;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;
import no.uib.cipr.matrix.sparse.SparseVector;

import org.apache.commons.lang3.tuple.Pair;

public class AlignmentErrorRate
    implements OptimizationTarget<List<Alignment>, AlignmentDataSet.AlignmentDataSetInstance> {

  /**
   * Weight written for each labelled position, so the matrix product sums whole feature rows.
   */
  private static final double EXISTENCE_VALUE = 1.0;

  /**
   * P maps to row or column 0 and S to 1 in every tag matrix and in the theta layout. N has no
   * entry, so a lookup on N would return null and fail unboxing, which is why every loop skips N
   * first.
   */
  static final Map<Alignment, Integer> LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS =
      ImmutableMap.of(Alignment.P, 0, Alignment.S, 1);

  /**
   * {@link Alignment#N} is omitted
   */
  public static final int NUM_OF_LAGRANGE_VECTORS =
      LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS.size();

  /**
   * Rows are positions and columns are features.
   */
  private LinkedSparseMatrix featureMatrix;
  private int totalNumOfPositions;
  private int totalNumOfFeatures;

  private List<Alignment> goldenAlignments;
  /**
   * Flattened 2-by-F golden sums, filled only when initialize runs during training.
   */
  private Vector goldenFeatureValues;

  private GeneralAlignmentErrorRateMinimizer aerMinimizer;

  public AlignmentErrorRate() {
  }

  /**
   * Unit test
   */
  @VisibleForTesting
  AlignmentErrorRate(int totalNumOfPositions) {
    // Leaves the feature matrix and golden data unset, so only code that needs the position count
    // and the helper can run.
    this.totalNumOfPositions = totalNumOfPositions;
    this.aerMinimizer =
        new GeneralAlignmentErrorRateMinimizer(totalNumOfPositions, this);
  }

  @Override
  public void initialize(AlignmentDataSet.AlignmentDataSetInstance initialData,
      boolean duringTraining) {
    this.featureMatrix = initialData.featureMatrix;
    // Problem size comes from the matrix shape, so the golden list needs at least this many
    // entries.
    this.totalNumOfPositions = featureMatrix.numRows();
    this.totalNumOfFeatures = featureMatrix.numColumns();
    this.goldenAlignments = initialData.goldenAlignments;

    this.aerMinimizer =
        new GeneralAlignmentErrorRateMinimizer(totalNumOfPositions, this);

    // Outside training, this call does not set the golden values.
    if (duringTraining) {
      this.goldenFeatureValues = computeGoldenFeatureValues();
    }
  }

  private Vector computeGoldenFeatureValues() {

    // 2-by-P indicator in which entry (tag, position) is 1 when the golden label at that position
    // is that tag.
    LinkedSparseMatrix goldenAlignmentExistenceMatrix =
        new LinkedSparseMatrix(NUM_OF_LAGRANGE_VECTORS, totalNumOfPositions);

    for (int positionIndex = 0; positionIndex < totalNumOfPositions; positionIndex++) {
      Alignment goldenAlignment = goldenAlignments.get(positionIndex);

      // Omit Alignment#N
      if (goldenAlignment == Alignment.N) {
        continue;
      }

      int alignmentTagIndex =
          LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS.get(goldenAlignment);

      // i-j entry: alignment tag i, position j
      goldenAlignmentExistenceMatrix.set(alignmentTagIndex, positionIndex,
          EXISTENCE_VALUE);
    }

    LinkedSparseMatrix goldenFeatureValueMatrix =
        new LinkedSparseMatrix(NUM_OF_LAGRANGE_VECTORS, totalNumOfFeatures);
    // (2-by-P)(P-by-F) sums, for each tag, the feature rows of positions carrying that golden tag;
    // for example, golden labels [P, S, P] add rows 0 and 2 into row 0, and row 1 into row 1.
    goldenAlignmentExistenceMatrix.mult(featureMatrix, goldenFeatureValueMatrix);

    SparseVector goldenFeatureValueVector =
        new SparseVector(NUM_OF_LAGRANGE_VECTORS * totalNumOfFeatures);

    // Row (i, j), Index = i * F + j

    for (MatrixEntry entry : goldenFeatureValueMatrix) {
      // Tag-major flattening: with F = 3, entry (1, 2) goes to index 5, which matches the
      // column-major theta layout in computeLagrangePotentials.
      int index = entry.row() * totalNumOfFeatures + entry.column();

      goldenFeatureValueVector.set(index, entry.get());
    }

    return goldenFeatureValueVector;
  }

  @Override
  public double computeScore(List<Alignment> maximizerPermutation,
      List<Alignment> minimizerPermutation) {
    Assert.isTrue(maximizerPermutation.size() == minimizerPermutation.size());

    int countA = 0;
    int countS = 0;
    int countAnS = 0;
    int countAnP = 0;

    for (int index = 0; index < maximizerPermutation.size(); index++) {

      Alignment maximizerAlignment = maximizerPermutation.get(index);
      if (maximizerAlignment == Alignment.A) {
        countA++;
      } else {
        Assert.isTrue(maximizerAlignment == Alignment.N);
      }

      Alignment minimizerAlignment = minimizerPermutation.get(index);
      if (minimizerAlignment == Alignment.S) {
        countS++;

        // An S position counts towards both A∩S and A∩P.
        if (maximizerAlignment == Alignment.A) {
          countAnS++;
          countAnP++;
        }
      } else if (minimizerAlignment == Alignment.P) {
        if (maximizerAlignment == Alignment.A) {
          countAnP++;
        }
      } else {
        // The minimizer may use S, P or N, never A.
        Assert.isFalse(minimizerAlignment == Alignment.A);
      }
    }

    // Calculate score
    if (countA + countS == 0) {
      // With no A and no S labels the ratio has a zero denominator, so the score is 1.0, as with
      // an all-N maximizer against an all-P minimizer.
      return 1.0;
    }
    // Score = (|A∩S| + |A∩P|) / (|A| + |S|). [A, A, N] against [S, P, N] gives (1+2)/(2+1) = 1.0,
    // and [A, N] against [N, S] gives 0/2 = 0.0.
    return ((double) countAnS + countAnP) / (countA + countS);
  }

  @Override
  public Set<List<Alignment>> getInitialMaximizerPermutations() {
    // Seeds the maximizer with the two extremes, every position aligned or none; with zero
    // positions both lists are empty and the set holds one element.
    List<Alignment> allAs =
        Collections.nCopies(totalNumOfPositions, Alignment.A);
    List<Alignment> allNs =
        Collections.nCopies(totalNumOfPositions, Alignment.N);

    return ImmutableSet.of(allAs, allNs);
  }

  @Override
  public Set<List<Alignment>> getInitialMinimizerPermutations() {
    // Seeds the minimizer with the three uniform labellings.
    List<Alignment> allSs =
        Collections.nCopies(totalNumOfPositions, Alignment.S);
    List<Alignment> allPs =
        Collections.nCopies(totalNumOfPositions, Alignment.P);
    List<Alignment> allNs =
        Collections.nCopies(totalNumOfPositions, Alignment.N);

    return ImmutableSet.of(allSs, allPs, allNs);
  }

  @Override
  public double[] computeLagrangePotentials(double[] thetas) {
    // thetas is read column-major as F rows by 2 columns: thetas[0..F-1] weight P and
    // thetas[F..2F-1] weight S, so the array must hold 2F values.
    DenseMatrix thetaMatrix =
        new DenseMatrix(totalNumOfFeatures, NUM_OF_LAGRANGE_VECTORS, thetas,
            false);

    DenseMatrix lagrangePotentialMatrix =
        new DenseMatrix(totalNumOfPositions, NUM_OF_LAGRANGE_VECTORS);

    // Sparse Matrix x Dense Matrix into Dense Matrix
    featureMatrix.mult(thetaMatrix, lagrangePotentialMatrix);

    // Column-major P-by-2 result: the P potential of each position comes first, then the S
    // potential of each position.
    return lagrangePotentialMatrix.getData();
  }

  @Override
  public double aggregateLagrangePotentials(List<Alignment> minimizerPermutation,
      double[] lagrangePotentials) {

    // Reads the layout that computeLagrangePotentials produces.
    DenseMatrix lagrangePotentialMatrix =
        new DenseMatrix(totalNumOfPositions, NUM_OF_LAGRANGE_VECTORS,
            lagrangePotentials, false);

    double sum = 0.0;

    for (int positionIndex = 0; positionIndex < totalNumOfPositions; positionIndex++) {

      Alignment alignment = minimizerPermutation.get(positionIndex);

      // N positions add nothing; labels [S, N, P] sum potential(0, S) and potential(2, P).
      if (alignment == Alignment.N) {
        continue;
      }

      int lagrangeColumnIndex =
          LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS.get(alignment);

      sum += lagrangePotentialMatrix.get(positionIndex, lagrangeColumnIndex);
    }
    return sum;
  }

  @Override
  public boolean isLegalMaximizerPermutation(List<Alignment> permutation) {

    if (permutation == null) {
      return false;
    }

    // A maximizer may use only A and N, so null or any P or S is illegal; an empty list is legal.
    if (CollectionUtils.containsAny(permutation,
        Arrays.asList(Alignment.P, Alignment.S))) {
      return false;
    }

    return true;
  }

  @Override
  public boolean isLegalMinimizerPermutation(List<Alignment> permutation) {

    if (permutation == null) {
      return false;
    }

    // A minimizer labelling is illegal when null or when it contains any A.
    if (permutation.contains(Alignment.A)) {
      return false;
    }

    return true;
  }

  @Override
  public List<Alignment> getGoldenPermutation() {
    return goldenAlignments;
  }

  @Override
  public Vector getGoldenFeatureValues() {
    return goldenFeatureValues;
  }

  @Override
  public Vector computeExpectedFeatureValues(double[] minimizerProbabilities,
      LinkedHashSet<List<Alignment>> minimizerPermutations) {

    // T-by-P
    LinkedSparseMatrix marginalProbabilityMatrix =
        new LinkedSparseMatrix(NUM_OF_LAGRANGE_VECTORS, totalNumOfPositions);

    // Probabilities are matched to permutations by position in the set's insertion order, so both
    // must share that order and length.
    int permutationIndex = 0;

      for (List<Alignment> minimizerPermutation : minimizerPermutations) {
          double probability = minimizerProbabilities[permutationIndex++];

          // Near-zero weights are skipped, since they would add almost nothing to the marginals.
          if (Misc.roughlyEquals(probability, 0.0)) {
              continue;
          }

          for (int positionIndex = 0; positionIndex < totalNumOfPositions; positionIndex++) {

              Alignment alignment = minimizerPermutation.get(positionIndex);

              // Omit Alignment#N
              if (alignment == Alignment.N) {
                  continue;
              }

              int alignmentTagIndex = LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS.get(alignment);
              // Accumulates the marginal probability of tag i at position j; [S, P] at 0.6 and [S,
              // S] at 0.4 give S at position 0 = 1.0, P at position 1 = 0.6 and S at position 1 =
              // 0.4.
              marginalProbabilityMatrix.add(alignmentTagIndex, positionIndex, probability);
          }
      }

    // Lagrange vector count x Feature count
    LinkedSparseMatrix expectedFeatureValueMatrix =
        new LinkedSparseMatrix(NUM_OF_LAGRANGE_VECTORS, totalNumOfFeatures);
    // Weights each feature row by its marginals, giving per-tag expected sums that compare entry
    // by entry with the golden vector.
    marginalProbabilityMatrix.mult(featureMatrix, expectedFeatureValueMatrix);

    SparseVector expectedFeatureValueVector =
        new SparseVector(NUM_OF_LAGRANGE_VECTORS * totalNumOfFeatures);

    for (MatrixEntry entry : expectedFeatureValueMatrix) {
      // Same tag-major flattening as the golden vector.
      int index = entry.row() * totalNumOfFeatures + entry.column();

      expectedFeatureValueVector.set(index, entry.get());
    }

    return expectedFeatureValueVector;
  }

  @Override
  public Pair<List<Alignment>, Double> findBestMaximizerResponsePermutation(
      double[] minimizerProbabilities,
      LinkedHashSet<List<Alignment>> existingMinimizerPermutations,
      double[] lagrangePotentials) {
    // Delegates to the helper built with this object's position count.
    return aerMinimizer.findBestMaximizerResponse(minimizerProbabilities,
        existingMinimizerPermutations, lagrangePotentials);
  }

  @Override
  public Pair<List<Alignment>, Double> findBestMinimizerResponsePermutation(
      double[] maximizerProbabilities,
      LinkedHashSet<List<Alignment>> existingMaximizerPermutations,
      double[] lagrangePotentials) {
    // Minimizer responses go to the same helper, given the maximizer's probabilities and
    // permutations.
    return aerMinimizer.findBestMinimizerResponse(maximizerProbabilities,
        existingMaximizerPermutations, lagrangePotentials);
  }

}
