/*
 * Computes best responses for the two sides of a game over per-position tag sequences: a maximizer
 * whose sequences use A/N tags and a minimizer whose sequences use S/P/N tags. Each response
 * method folds the opponent's existing sequences and their probabilities into sparse marginal
 * matrices, indexed by position and by tag count. It multiplies these by shared, cached reciprocal
 * weight matrices and picks a tag for each position from the signs or the ranking of the resulting
 * scores. Lagrange potentials are kept as a flat array holding one block of numOfPositions entries
 * per tag.
 */
package edu.melnovex.cs.purposeful.mpg.target.aer;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.learning.aer.Alignment;
import edu.melnovex.cs.purposeful.mpg.target.common.GeneralFMeasureMaximizer;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.mintern.primitive.pair.DoubleIntPair;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.UpperSymmDenseMatrix;
import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

class GeneralAlignmentErrorRateMinimizer
        extends GeneralFMeasureMaximizer {
    /**
     * Builds the n×n matrix with entry (i, j) = 1/(i + j + 1), the Hilbert matrix, e.g. n = 2
     * gives [[1, 1/2], [1/2, 1/3]].
     */
    private static class ComputeMatrixV implements Function<Integer, UpperSymmDenseMatrix> {

        @Override
        public UpperSymmDenseMatrix apply(Integer totalNumOfPositions) {
            logDebug(new StringBuilder("Begin computing matrixV for ").append(totalNumOfPositions).toString());

            // Symmetric storage, so only the upper triangle (columnIndex >= rowIndex) is filled;
            // reads below the diagonal mirror it.
            UpperSymmDenseMatrix v = new UpperSymmDenseMatrix(totalNumOfPositions);
            for (int rowIndex = 0; rowIndex < totalNumOfPositions; rowIndex++) {
                for (int columnIndex = rowIndex; columnIndex < totalNumOfPositions; columnIndex++) {
                    v.set(rowIndex, columnIndex, 1.0 / (rowIndex + columnIndex + 1)); // plus 1 to make it 1-based
                }
            }

            logDebug(new StringBuilder("End computing matrixV for ").append(totalNumOfPositions).toString());
            return v;
        }

    }

    /**
     * Builds the n×1 column of reciprocals 1, 1/2, …, 1/n.
     */
    private static class ComputeMatrixW0 implements Function<Integer, DenseMatrix> {

        @Override
        public DenseMatrix apply(Integer totalNumOfPositions) {
            logDebug(new StringBuilder("Begin computing matrixW0 for ").append(totalNumOfPositions).toString());

            double[] data = new double[totalNumOfPositions];
            for (int index = 0; index < totalNumOfPositions; index++) {
                data[index] = 1.0 / (index + 1); // plus 1 to make it 1-based
            }

            logDebug(new StringBuilder("End computing matrixW0 for ").append(totalNumOfPositions).toString());
            // With deep set to false the matrix wraps the data array instead of copying it.
            return new DenseMatrix(totalNumOfPositions, 1, data, false);
        }

    }

    /**
     * Static and keyed by the number of positions, so every instance with the same length shares
     * one matrix; computeIfAbsent builds each at most once per key even under concurrent calls.
     * The shared matrices are used here only as read-only operands of mult/multAdd.
     */
    private static final ConcurrentHashMap<Integer, UpperSymmDenseMatrix> MATRIX_V_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, DenseMatrix> MATRIX_W0_CACHE = new ConcurrentHashMap<>();
    /**
     * Orders pairs by their double value only, ignoring the int index; Double.compare places -0.0
     * before 0.0 and NaN last.
     */
    private static final Comparator<DoubleIntPair> ASCENDING_VALUE_COMPARATOR = new Comparator<DoubleIntPair>() {

        @Override
        public int compare(DoubleIntPair o1, DoubleIntPair o2) {
            return Double.compare(o1.getLeft(), o2.getLeft());
        }

    };

    /**
     * Used only to aggregate Lagrange potentials over a whole minimizer permutation when computing
     * their expectation.
     */
    private final AlignmentErrorRate aer;

    GeneralAlignmentErrorRateMinimizer(int totalNumOfPositions, AlignmentErrorRate aer) {
        super(totalNumOfPositions);
        this.aer = aer;
    }

    // V[i][j] = 1 / (i + j + 1), cached per number of positions
    private UpperSymmDenseMatrix getMatrixV() {
        return MATRIX_V_CACHE.computeIfAbsent(numOfPositions, new ComputeMatrixV());
    }

    // W0[i] = 1 / (i + 1), used for the minimizer response without S tags
    private DenseMatrix getMatrixW0() {
        return MATRIX_W0_CACHE.computeIfAbsent(numOfPositions, new ComputeMatrixW0());
    }

    /**
     * The returned value is the best score found over the minimizer's marginals minus the
     * probability-weighted sum of Lagrange potentials of the minimizer's own permutations; the
     * probabilities array must follow the set's iteration order.
     */
    Pair<List<Alignment>, Double> findBestMaximizerResponse(
            double[] minimizerProbabilities,
            LinkedHashSet<List<Alignment>> existingMinimizerPermutations,
            double[] lagrangePotentials) {
        Triple<Double, LinkedSparseMatrix, LinkedSparseMatrix> marginalProbabilityMatrixes
                = computeMinimizerMarginalProbabilityMatrixes(minimizerProbabilities, existingMinimizerPermutations);
        double p0 = marginalProbabilityMatrixes.getLeft();
        Matrix matrixS = marginalProbabilityMatrixes.getMiddle();
        Matrix matrixP = marginalProbabilityMatrixes.getRight();
        // mult must come first because it overwrites scoreMatrix, while multAdd then accumulates
        // P*V on top of it; reversing them would discard the P term.
        DenseMatrix scoreMatrix = new DenseMatrix(numOfPositions, numOfPositions);
        matrixS.mult(getMatrixW(), scoreMatrix); // M = S * W
        matrixP.multAdd(getMatrixV(), scoreMatrix); // M += P * V

        List<List<DoubleIntPair>> rowIndicesByOrderedValueInColumns = storeAndSortPositionIndices(scoreMatrix, true);

        Pair<BitSet, Double> bestResponse
                = findTheBestResponse(p0, rowIndicesByOrderedValueInColumns, true);

        // Subtract the expectation of the Lagrange potentials from the value of the best response.
        double lagrangePotentialsExpectation = computeLagrangePotentialsExpectation(minimizerProbabilities,
                existingMinimizerPermutations, lagrangePotentials);
        // The BitSet becomes A where a bit is set and N elsewhere.
        return Pair.of(toAlignments(bestResponse.getLeft()), bestResponse.getRight() - lagrangePotentialsExpectation);
    }

    /**
     * Returns the total probability of permutations with no S tag, plus two sparse matrices: S
     * gets 2·p at (row = each S position, column = S count − 1), and P gets p at (row = each P
     * position, column = S count). Example: [S, P, S, N] with p = 0.4 adds 0.8 to S(0,1) and
     * S(2,1), and 0.4 to P(1,2).
     */
    private Triple<Double, LinkedSparseMatrix, LinkedSparseMatrix> computeMinimizerMarginalProbabilityMatrixes(
            double[] probabilities,
            LinkedHashSet<List<Alignment>> permutations) {
        double p0 = 0.0; // total probability of minimizer permutations without S tags
        LinkedSparseMatrix matrixS = new LinkedSparseMatrix(numOfPositions, numOfPositions);
        LinkedSparseMatrix matrixP = new LinkedSparseMatrix(numOfPositions, numOfPositions);
        int permutationIndex = 0;
        for (List<Alignment> permutation : permutations) {
            // The index advances before the zero check, so skipped permutations still keep the
            // array aligned with the set's insertion order.
            double probability = probabilities[permutationIndex++];

            // Near-zero probabilities contribute nothing, so their tags are neither scanned nor
            // asserted.
            if (Misc.roughlyEquals(probability, 0.0)) {
                continue;
            }

            TIntArrayList sTagIndices = new TIntArrayList(permutation.size());
            TIntArrayList pTagIndices = new TIntArrayList(permutation.size());
            // Collect the positions of S and P tags.
            for (int alignmentIndex = 0; alignmentIndex < permutation.size(); alignmentIndex++) {
                Alignment alignment = permutation.get(alignmentIndex);
                if (alignment == Alignment.S) {
                    sTagIndices.add(alignmentIndex);
                } else if (alignment == Alignment.P) {
                    pTagIndices.add(alignmentIndex);
                } else {
                    Assert.isTrue(alignment == Alignment.N,
                            "Minimizer permutation can't have alignment tags other than {S, P, N}.");
                }
            }

            // A permutation with no S tags adds only to p0 and leaves matrixS untouched, but its P
            // tags still go into column 0 of matrixP below.
            int numOfSTags = sTagIndices.size();
            if (numOfSTags == 0) {
                p0 += probability;
            } else {
                // The column is the S count minus one, so counts 1..n fill columns 0..n−1.
                addMinimizerMaginalProbability(sTagIndices, numOfSTags - 1, 2.0 * probability, matrixS);
            }

            // P tags go into the column indexed by the number of S tags.
            addMinimizerMaginalProbability(pTagIndices, numOfSTags, probability, matrixP);
        }

        return Triple.of(p0, matrixS, matrixP);
    }

    /**
     * add accumulates, so permutations sharing a (row, column) cell sum their probabilities.
     */
    private void addMinimizerMaginalProbability(TIntArrayList rowIndices,
                                                int columnIndex, double probability, LinkedSparseMatrix matrix) {
        TIntIterator iterator = rowIndices.iterator();
        while (iterator.hasNext()) {
            matrix.add(iterator.next(), columnIndex, probability);
        }
    }

    /**
     * The strict comparison means a tie goes to the response without S tags.
     */
    Pair<List<Alignment>, Double> findBestMinimizerResponse(double[] maximizerProbabilities,
                                                            LinkedHashSet<List<Alignment>> existingMaximizerPermutations, double[] lagrangePotentials) {
        // The best response is the better of the best one containing S tags and the best one without S tags.
        Pair<Double, LinkedSparseMatrix> p0AndMatrixP = computeMaximizerMarginalProbabilityMatrixes(maximizerProbabilities,
                existingMaximizerPermutations);
        double p0 = p0AndMatrixP.getLeft();
        LinkedSparseMatrix matrixP = p0AndMatrixP.getRight();

        Pair<List<Alignment>, Double> bestMinimizerResponseWithSTags = findBestMinimizerResponseWithSTags(
                matrixP, lagrangePotentials);
        Pair<List<Alignment>, Double> bestMinimizerResponseWithoutSTags = findBestMinimizerResponseWithoutSTags(
                p0, matrixP, lagrangePotentials);
        if (bestMinimizerResponseWithSTags.getRight() < bestMinimizerResponseWithoutSTags.getRight()) {
            return bestMinimizerResponseWithSTags;
        } else {
            return bestMinimizerResponseWithoutSTags;
        }
    }

    /**
     * Scores each position as −λP[i] + Σj P(i, j)/(j + 1) and tags P exactly where that score is
     * negative. The total starts at p0 and adds only negative scores. For example, P(0, 1) = 0.5
     * with λP[0] = 0.3 gives 0.5·0.5 − 0.3 = −0.05, so position 0 becomes P.
     */
    private Pair<List<Alignment>, Double> findBestMinimizerResponseWithoutSTags(
            double p0,
            LinkedSparseMatrix matrixP,
            double[] lagrangePotentials) {
        // The flat Lagrange array holds one block of numOfPositions entries per tag, and this
        // picks the P block.
        int alignmentIndex = AlignmentErrorRate.LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS.get(Alignment.P);
        int baseIndex = alignmentIndex * numOfPositions;
        double[] negativeLagrangePotentials = new double[numOfPositions];
        for (int index = 0; index < numOfPositions; index++) {
            negativeLagrangePotentials[index] = -lagrangePotentials[baseIndex + index];
        }
        DenseMatrix s0ScoreMatrix = new DenseMatrix(numOfPositions, 1, negativeLagrangePotentials, false);
        // multAdd keeps the negative Lagrange potentials already stored in s0ScoreMatrix
        matrixP.multAdd(getMatrixW0(), s0ScoreMatrix);

        // Tag P wherever the score is negative, N otherwise.
        double valueSum = p0;
        List<Alignment> alignments = new ArrayList<>(numOfPositions);
        double[] values = s0ScoreMatrix.getData();
        for (int index = 0; index < values.length; index++) {
            double value = values[index];
            boolean isValueLessThanZero = value < 0;
            // Adding only negative scores keeps valueSum at or below p0.
            valueSum += isValueLessThanZero ? value : 0;
            alignments.add(isValueLessThanZero ? Alignment.P : Alignment.N);
        }

        // valueSum equals p0 only when no score was negative, and then the collected alignments
        // are already all N.
        if (valueSum < p0) {
            return Pair.of(alignments, valueSum);
        } else {
            // Collections.nCopies returns an immutable list, unlike the ArrayList in the other
            // branch.
            return Pair.of(Collections.nCopies(numOfPositions, Alignment.N), p0);
        }
    }

    /**
     * Tries every S count k = 1..n, using column k−1 of the score matrices. Each row starts as P
     * when its P score is negative and N otherwise. Then the k rows where switching to S adds
     * least are forced to S, even when that raises the sum, and the k with the lowest total wins.
     * If numOfPositions is 0 the result is (null, +infinity), which loses to the no-S response.
     */
    private Pair<List<Alignment>, Double> findBestMinimizerResponseWithSTags(LinkedSparseMatrix matrixP,
                                                                             double[] lagrangePotentials) {
        DenseMatrix sScoreMatrix = initializeScoreMatrixWithNegativeLagrangePotentials(Alignment.S, lagrangePotentials);
        DenseMatrix pScoreMatrix = initializeScoreMatrixWithNegativeLagrangePotentials(Alignment.P, lagrangePotentials);
        // An S tag weighs the A-tag marginals twice, matching the 2·p weighting used for the
        // minimizer's S matrix.
        matrixP.multAdd(2, getMatrixW(), sScoreMatrix);
        matrixP.multAdd(getMatrixW(), pScoreMatrix);
        double[] sValues = sScoreMatrix.getData();
        double[] pValues = pScoreMatrix.getData();
        double bestValueSum = Double.POSITIVE_INFINITY;
        List<Alignment> bestAlignments = null;

        // Each column corresponds to a response with (columnIndex + 1) S tags.
        for (int columnIndex = 0; columnIndex < numOfPositions; columnIndex++) {

            // DenseMatrix stores its data column-major, so column columnIndex occupies
            // data[columnIndex·n, columnIndex·n + n).
            double valueSum = 0.0;
            List<Alignment> alignments = new ArrayList<>(numOfPositions);
            DoubleIntPair[] sTagContributionWithIndices = new DoubleIntPair[numOfPositions];
            int baseIndex = columnIndex * numOfPositions;

            for (int rowIndex = 0; rowIndex < numOfPositions; rowIndex++) {
                int valueIndex = baseIndex + rowIndex;

                double pValue = pValues[valueIndex];
                boolean isPValueLessThanZero = pValue < 0;
                valueSum += isPValueLessThanZero ? pValue : 0.0;
                alignments.add(isPValueLessThanZero ? Alignment.P : Alignment.N);

                // This is the change in the sum from turning this row into S. For example, pValue
                // = −0.3 (so the row is P) and sValue = −0.1 give 0.2, an increase of 0.2.
                double sTagContribution = sValues[valueIndex] - (isPValueLessThanZero ? pValue : 0.0);
                sTagContributionWithIndices[rowIndex] = DoubleIntPair.of(sTagContribution, rowIndex);
            }

            // Object parallelSort is stable, so rows with equal contributions keep ascending row
            // order.
            Arrays.parallelSort(sTagContributionWithIndices, ASCENDING_VALUE_COMPARATOR);

            // Place S tags at the positions with the smallest contributions.
            for (int retrieveIndex = 0; retrieveIndex < columnIndex + 1; retrieveIndex++) {
                // Undoing the P score and adding the S score applies exactly the contribution
                // computed above, e.g. +0.3 − 0.1 = +0.2.
                int sRowIndex = sTagContributionWithIndices[retrieveIndex].getRight();
                int valueIndex = baseIndex + sRowIndex;
                if (alignments.get(sRowIndex) == Alignment.P) {
                    valueSum -= pValues[valueIndex]; // remove the previous P tag
                }
                valueSum += sValues[valueIndex];
                alignments.set(sRowIndex, Alignment.S);
            }

            // A later column replaces the best only when strictly lower, so ties keep the smaller
            // S count.
            if (valueSum < bestValueSum) {
                bestValueSum = valueSum;
                bestAlignments = alignments;
            }
        }

        return Pair.of(bestAlignments, bestValueSum);
    }

    /**
     * Returns the probability of permutations without A tags and a sparse matrix with p added at
     * (row = each A position, column = A count − 1). Permutations may contain only A or N.
     */
    private Pair<Double, LinkedSparseMatrix> computeMaximizerMarginalProbabilityMatrixes(
            double[] maximizerProbabilities,
            LinkedHashSet<List<Alignment>> maximizerPermutations) {

        double p0 = 0.0; // total probability of maximizer permutations without A tags
        LinkedSparseMatrix matrixP = new LinkedSparseMatrix(numOfPositions, numOfPositions);
        int permutationIndex = 0;
        for (List<Alignment> permutation : maximizerPermutations) {
            // The index advances before the skip, keeping it aligned with the set's iteration
            // order.
            double probability = maximizerProbabilities[permutationIndex++];

            if (Misc.roughlyEquals(probability, 0.0)) {
                continue;
            }

            TIntArrayList aTagIndices = new TIntArrayList(permutation.size());
            for (int alignmentIndex = 0; alignmentIndex < permutation.size(); alignmentIndex++) {
                Alignment alignment = permutation.get(alignmentIndex);
                if (alignment == Alignment.A) {
                    aTagIndices.add(alignmentIndex);
                } else {
                    Assert.isTrue(alignment == Alignment.N,
                            "Maximizer permutation can't have alignment tags other than {A, N}.");
                }
            }

            int numOfATags = aTagIndices.size();
            if (numOfATags == 0) {
                p0 += probability;
            } else {
                // A tags go into the column indexed by the number of A tags minus one.
                TIntIterator iterator = aTagIndices.iterator();
                while (iterator.hasNext()) {
                    // Example: [A, N, A] with p = 0.2 adds 0.2 to cells (0, 1) and (2, 1).
                    matrixP.add(iterator.next(), numOfATags - 1, probability);
                }
            }
        }

        return Pair.of(p0, matrixP);
    }

    /**
     * Returns an n×n matrix whose every column is −λ for the given tag, so the later multAdd
     * produces −λ[row] + (marginals·W)(row, column) at each cell.
     */
    private DenseMatrix initializeScoreMatrixWithNegativeLagrangePotentials(
            Alignment alignment, double[] lagrangePotentials) {
        int alignmentIndex = AlignmentErrorRate.LAGRANGE_VECTOR_INDICES_BY_ALIGNMENTS.get(alignment);
        int baseIndex = alignmentIndex * numOfPositions;
        double[] negativeLagrangePotentials = new double[numOfPositions];
        for (int index = 0; index < numOfPositions; index++) {
            negativeLagrangePotentials[index] = -lagrangePotentials[baseIndex + index];
        }
        // Every column holds a copy of the negative Lagrange potentials.
        double[] negativeLagrangePotentialMatrixInArray = new double[numOfPositions * numOfPositions];
        // Because storage is column-major, copying to offset index·n fills the whole column index.
        for (int index = 0; index < numOfPositions; index++) {
            System.arraycopy(negativeLagrangePotentials, 0, negativeLagrangePotentialMatrixInArray,
                    index * numOfPositions, numOfPositions);
        }
        // The array is wrapped without copying, and the caller's multAdd writes into it.
        return new DenseMatrix(numOfPositions, numOfPositions, negativeLagrangePotentialMatrixInArray, false);
    }

    /**
     * Sums probability × aggregated potential over the minimizer permutations, skipping near-zero
     * probabilities while keeping the array index aligned.
     */
    private double computeLagrangePotentialsExpectation(double[] minimizerProbabilities,
                                                        LinkedHashSet<List<Alignment>> existingMinimizerPermutations,
                                                        double[] lagrangePotentials) {
        double lagrangePotentialsExpectation = 0.0;
        int permutationIndex = 0;
        for (List<Alignment> permutation : existingMinimizerPermutations) {
            double probability = minimizerProbabilities[permutationIndex++];
            if (Misc.roughlyEquals(probability, 0.0)) {
                continue;
            }
            double lagrangePotential = aer.aggregateLagrangePotentials(permutation, lagrangePotentials);
            lagrangePotentialsExpectation += probability * lagrangePotential;
        }
        return lagrangePotentialsExpectation;
    }

    /**
     * Always yields exactly numOfPositions tags, so bits at or beyond numOfPositions are ignored.
     */
    private List<Alignment> toAlignments(BitSet permutation) {
        List<Alignment> alignments = new ArrayList<>(numOfPositions);
        for (int bitIndex = 0; bitIndex < numOfPositions; bitIndex++) {
            if (permutation.get(bitIndex)) {
                alignments.add(Alignment.A);
            } else {
                alignments.add(Alignment.N);
            }
        }
        return alignments;
    }
}
