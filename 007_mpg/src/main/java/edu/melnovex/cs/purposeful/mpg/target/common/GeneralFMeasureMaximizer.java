package edu.melnovex.cs.purposeful.mpg.target.common;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.mintern.primitive.pair.DoubleIntPair;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

/**
 * General F-measure maximizer (GFM): best responses for F-measure-like scores over n positions. A
 * response with k chosen positions is worth the sum of its rows in column k - 1 of a score matrix,
 * so the best one takes the k rows with the best values of that column; the empty response is
 * worth p0.
 */
public abstract class GeneralFMeasureMaximizer {
    private static final Logger LOGGER = Logger.getLogger(GeneralFMeasureMaximizer.class);

    /**
     * Shared by all instances and never cleared, like the subclasses' caches; read only.
     */
    private static final ConcurrentHashMap<Integer, DenseMatrix> MATRIX_W_CACHE = new ConcurrentHashMap<>();

    protected final int numOfPositions;

    protected GeneralFMeasureMaximizer(int numOfPositions) {
        this.numOfPositions = numOfPositions;
    }

    protected static void logDebug(String message) {
        LOGGER.debug(message);
    }

    /**
     * W[i][j] = 1 / (i + j + 2): with 1-based counts s = i + 1 and k = j + 1 that is 1 / (s + k),
     * the F-measure denominator.
     */
    protected Matrix getMatrixW() {
        // The cache is keyed by size alone, so every instance with the same numOfPositions gets
        // the same matrix object, and callers must not write to it. For size 3, W[0][0] = 1/2 and
        // W[2][2] = 1/6.
        return MATRIX_W_CACHE.computeIfAbsent(numOfPositions, size -> {
            logDebug(new StringBuilder("Begin computing matrixW for ").append(size).toString());
            DenseMatrix w = new DenseMatrix(size, size);
            for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                for (int columnIndex = 0; columnIndex < size; columnIndex++) {
                    w.set(rowIndex, columnIndex, 1.0 / (rowIndex + columnIndex + 2));
                }
            }
            logDebug(new StringBuilder("End computing matrixW for ").append(size).toString());
            return w;
        });
    }

    /**
     * For every column, its (value, row) pairs sorted by value, best first: descending when
     * descending, ascending otherwise. Ties keep ascending row order.
     */
    protected List<List<DoubleIntPair>> storeAndSortPositionIndices(Matrix scoreMatrix, boolean descending) {
        // The comparator looks only at the value. List.sort is stable and reversed() still returns
        // 0 for ties, so equal values stay in ascending row order in both directions.
        Comparator<DoubleIntPair> comparator = (o1, o2) -> Double.compare(o1.getLeft(), o2.getLeft());
        if (descending) {
            comparator = comparator.reversed();
        }

        List<List<DoubleIntPair>> result = new ArrayList<>(scoreMatrix.numColumns());
        for (int columnIndex = 0; columnIndex < scoreMatrix.numColumns(); columnIndex++) {
            List<DoubleIntPair> column = new ArrayList<>(scoreMatrix.numRows());
            for (int rowIndex = 0; rowIndex < scoreMatrix.numRows(); rowIndex++) {
                column.add(DoubleIntPair.of(scoreMatrix.get(rowIndex, columnIndex), rowIndex));
            }
            column.sort(comparator);
            result.add(column);
        }
        return result;
    }

    /**
     * Picks the best of the empty response (worth p0) and, for every k, the first k rows of column
     * k - 1. The maximizer takes the largest total, the minimizer the smallest; ties keep the
     * smaller response. Returns the chosen rows and the total.
     */
    protected Pair<BitSet, Double> findTheBestResponse(double p0, List<List<DoubleIntPair>> rowIndicesByOrderedValueInColumns,
                                                       boolean isMaximizer) {
        double bestValue = p0;
        int bestK = 0;
        // Column k - 1 has to hold at least k pairs, so the score matrix needs at least as many
        // rows as columns. If column 1 starts with 0.9 and 0.4, the k = 2 candidate is worth 1.3.
        for (int k = 1; k <= rowIndicesByOrderedValueInColumns.size(); k++) {
            List<DoubleIntPair> column = rowIndicesByOrderedValueInColumns.get(k - 1);
            double value = 0.0;
            for (int index = 0; index < k; index++) {
                value += column.get(index).getLeft();
            }
            // The comparison is strict, so a tie keeps the earlier, smaller response. When nothing
            // beats p0, the empty response is kept.
            if (isMaximizer ? value > bestValue : value < bestValue) {
                bestValue = value;
                bestK = k;
            }
        }

        // The size passed to BitSet is only an initial capacity. A row index past numOfPositions
        // would still be set.
        BitSet response = new BitSet(numOfPositions);
        if (bestK > 0) {
            List<DoubleIntPair> column = rowIndicesByOrderedValueInColumns.get(bestK - 1);
            for (int index = 0; index < bestK; index++) {
                response.set(column.get(index).getRight());
            }
        }
        return Pair.of(response, bestValue);
    }
}
