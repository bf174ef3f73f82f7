/*
 * Finds an approximate equilibrium of the zero-sum game that an OptimizationTarget defines, by
 * growing a payoff matrix one best response at a time. solve builds the first rows and columns
 * from the target's legal starting permutations. It then alternates between solving the restricted
 * matrix game as two linear programs in solveMatrixGame and asking the target for each side's best
 * response to the other's mixed strategy. The matrix rows, the list copies and the
 * insertion-ordered permutation sets grow in step, so a probability's index is its permutation's
 * position in the set. It stops when neither response beats the game value by more than the
 * tolerance, or after a fixed number of rounds.
 */
package edu.melnovex.cs.purposeful.mpg.target;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.log4j.Logger;

/**
 * Solves the game of one {@link OptimizationTarget} for given thetas by double oracle: the
 * zero-sum game restricted to the permutations found so far is solved as a linear program, then
 * each player's best response to the other's mixed strategy is added while it beats the current
 * game value.
 */
public final class DoubleOracle {
    private static final Logger LOGGER = Logger.getLogger(DoubleOracle.class);

    /**
     * Mixed strategies of both players at the equilibrium and the game value (the maximizer's
     * expected payoff). Probabilities line up with the permutation sets' iteration order.
     */
    public static final class Equilibrium<T> {
        public final LinkedHashSet<T> maximizerPermutations;
        public final double[] maximizerProbabilities;
        public final LinkedHashSet<T> minimizerPermutations;
        public final double[] minimizerProbabilities;
        public final double value;
        /**
         * The per-target potentials computed from the thetas at the start of solve, handed back
         * with the equilibrium.
         */
        public final double[] lagrangePotentials;

        private Equilibrium(LinkedHashSet<T> maximizerPermutations, double[] maximizerProbabilities,
                            LinkedHashSet<T> minimizerPermutations, double[] minimizerProbabilities,
                            double value, double[] lagrangePotentials) {
            this.maximizerPermutations = maximizerPermutations;
            this.maximizerProbabilities = maximizerProbabilities;
            this.minimizerPermutations = minimizerPermutations;
            this.minimizerProbabilities = minimizerProbabilities;
            this.value = value;
            this.lagrangePotentials = lagrangePotentials;
        }

        /**
         * The maximizer's most probable permutation and its probability.
         */
        public Pair<T, Double> getMostProbableMaximizerPermutation() {
            T best = null;
            // Starts below every probability, so the first permutation is taken even at
            // probability 0; the strict comparison keeps the earliest of tied permutations in
            // iteration order.
            double bestProbability = Double.NEGATIVE_INFINITY;
            int index = 0;
            for (T permutation : maximizerPermutations) {
                if (maximizerProbabilities[index] > bestProbability) {
                    best = permutation;
                    bestProbability = maximizerProbabilities[index];
                }
                index++;
            }
            return Pair.of(best, bestProbability);
        }
    }

    /**
     * Only static methods; no instances.
     */
    private DoubleOracle() {
    }

    /**
     * The target must be initialized. Lagrange potentials are computed first, so a target may use
     * them to build its initial permutations.
     */
    public static <T> Equilibrium<T> solve(OptimizationTarget<T, ?> target, double[] thetas) {
        final double[] lagrangePotentials = target.computeLagrangePotentials(thetas);

        // The filter drops illegal starting permutations, and the LinkedHashSet drops duplicates
        // while keeping their order, which fixes row and column order for the probability arrays.
        final LinkedHashSet<T> maximizerPermutations = new LinkedHashSet<>(legal(target, target.getInitialMaximizerPermutations(), true));
        final LinkedHashSet<T> minimizerPermutations = new LinkedHashSet<>(legal(target, target.getInitialMinimizerPermutations(), false));
        // At least one row and one column are needed, since solveMatrixGame reads payoffs.get(0).
        Assert.isFalse(maximizerPermutations.isEmpty(), "No initial maximizer permutation.");
        Assert.isFalse(minimizerPermutations.isEmpty(), "No initial minimizer permutation.");

        // payoffs.get(i).get(j): maximizer permutation i against minimizer permutation j
        final List<List<Double>> payoffs = new ArrayList<>();
        // Indexable copies of the sets: entry i of each list is row or column i of payoffs, and
        // appends below keep them aligned with the sets' iteration order.
        final List<T> maximizerList = new ArrayList<>(maximizerPermutations);
        final List<T> minimizerList = new ArrayList<>(minimizerPermutations);
        // Each minimizer column's aggregated potential is computed once here and reused for every
        // row, since the payoff subtracts it from each score in that column.
        final List<Double> minimizerPotentials = new ArrayList<>();
        for (T minimizerPermutation : minimizerList) {
            minimizerPotentials.add(target.aggregateLagrangePotentials(minimizerPermutation, lagrangePotentials));
        }
        for (T maximizerPermutation : maximizerList) {
            payoffs.add(computePayoffRow(target, maximizerPermutation, minimizerList, minimizerPotentials));
        }

        double[][] solution = null;
        for (int iteration = 0; iteration < MPGConfig.MAX_NUM_OF_DOUBLE_ORACLE_ITERATIONS; iteration++) {
            // Row 0 holds the maximizer's probabilities, row 1 the minimizer's, and row 2 the
            // value alone.
            solution = solveMatrixGame(payoffs);
            final double value = solution[2][0];

            // Both responses are taken against the same solution, before either side's addition
            // changes the matrix.
            final Pair<T, Double> maximizerResponse = target.findBestMaximizerResponsePermutation(solution[1], minimizerPermutations, lagrangePotentials);
            final Pair<T, Double> minimizerResponse = target.findBestMinimizerResponsePermutation(solution[0], maximizerPermutations, lagrangePotentials);

            boolean added = false;
            // A row is added only if it beats the current value by more than the tolerance, is
            // legal, and is new; the add returns false for a duplicate, so a repeated response
            // adds nothing. For example, with value 2.0 a response worth 2.5 is added when the
            // tolerance is below 0.5.
            if (maximizerResponse != null && maximizerResponse.getRight() > value + MPGConfig.DOUBLE_ORACLE_TOLERANCE
                    && target.isLegalMaximizerPermutation(maximizerResponse.getLeft())
                    && maximizerPermutations.add(maximizerResponse.getLeft())) {
                // The new row is scored against the current columns only; if a minimizer column is
                // added next, its loop fills in this row's missing entry.
                maximizerList.add(maximizerResponse.getLeft());
                payoffs.add(computePayoffRow(target, maximizerResponse.getLeft(), minimizerList, minimizerPotentials));
                added = true;
            }
            // Mirrors the maximizer's case with the inequality reversed, since the minimizer
            // improves by going below the value.
            if (minimizerResponse != null && minimizerResponse.getRight() < value - MPGConfig.DOUBLE_ORACLE_TOLERANCE
                    && target.isLegalMinimizerPermutation(minimizerResponse.getLeft())
                    && minimizerPermutations.add(minimizerResponse.getLeft())) {
                final T minimizerPermutation = minimizerResponse.getLeft();
                minimizerList.add(minimizerPermutation);
                final double potential = target.aggregateLagrangePotentials(minimizerPermutation, lagrangePotentials);
                minimizerPotentials.add(potential);
                // maximizerList already includes any row added in this round, so every row, the
                // new one too, gets the new column and the matrix stays rectangular.
                for (int row = 0; row < maximizerList.size(); row++) {
                    payoffs.get(row).add(target.computeScore(maximizerList.get(row), minimizerPermutation) - potential);
                }
                added = true;
            }

            // No side found an improvement beyond the tolerance, so the solution just computed is
            // the equilibrium of the grown game.
            if (!added) {
                return new Equilibrium<>(maximizerPermutations, solution[0], minimizerPermutations, solution[1], value, lagrangePotentials);
            }
        }

        LOGGER.warn(new StringBuilder("Double oracle stopped after max_num_of_double_oracle_iterations=")
                .append(MPGConfig.MAX_NUM_OF_DOUBLE_ORACLE_ITERATIONS).toString());
        // Re-solved because the last round may have added a row or column after its matrix game
        // was solved.
        solution = solveMatrixGame(payoffs);
        return new Equilibrium<>(maximizerPermutations, solution[0], minimizerPermutations, solution[1], solution[2][0], lagrangePotentials);
    }

    /**
     * Keeps the permutations the target accepts for the given side, in their original order.
     */
    private static <T> List<T> legal(OptimizationTarget<T, ?> target, Collection<T> permutations, boolean maximizer) {
        List<T> result = new ArrayList<>();
        for (T permutation : permutations) {
            if (maximizer ? target.isLegalMaximizerPermutation(permutation) : target.isLegalMinimizerPermutation(permutation)) {
                result.add(permutation);
            }
        }
        return result;
    }

    /**
     * One row of payoffs: score against each existing minimizer column minus that column's cached
     * potential.
     */
    private static <T> List<Double> computePayoffRow(OptimizationTarget<T, ?> target, T maximizerPermutation,
                                                     List<T> minimizerList, List<Double> minimizerPotentials) {
        List<Double> row = new ArrayList<>();
        for (int column = 0; column < minimizerList.size(); column++) {
            row.add(target.computeScore(maximizerPermutation, minimizerList.get(column)) - minimizerPotentials.get(column));
        }
        return row;
    }

    /**
     * Solves max_p min_q p'Aq. Returns {p, q, {value}}.
     */
    static double[][] solveMatrixGame(List<List<Double>> payoffs) {
        // Column count comes from row 0; solve keeps every row the same length.
        final int numOfRows = payoffs.size();
        final int numOfColumns = payoffs.get(0).size();

        // The smallest entry fixes the shift. For example, a single entry of -3 gives shift 4,
        // shifted entry 1, shifted value 1 and returned value 1 - 4 = -3.
        double min = Double.POSITIVE_INFINITY;
        for (List<Double> row : payoffs) {
            for (double payoff : row) {
                min = Math.min(min, payoff);
            }
        }
        // Shifted so that every entry is at least 1 and the game value is positive.
        final double shift = 1.0 - min;
        final double[][] a = new double[numOfRows][numOfColumns];
        for (int row = 0; row < numOfRows; row++) {
            for (int column = 0; column < numOfColumns; column++) {
                a[row][column] = payoffs.get(row).get(column) + shift;
            }
        }

        // maximizer: min sum(x) s.t. A'x >= 1, x >= 0; then p = x / sum(x), value = 1 / sum(x)
        final List<LinearConstraint> maximizerConstraints = new ArrayList<>(numOfColumns);
        // One constraint per column: with x = p / v, requiring A'x >= 1 says each minimizer column
        // pays the maximizer at least v, and minimizing sum(x) = 1 / v maximizes v.
        for (int column = 0; column < numOfColumns; column++) {
            double[] coefficients = new double[numOfRows];
            for (int row = 0; row < numOfRows; row++) {
                coefficients[row] = a[row][column];
            }
            maximizerConstraints.add(new LinearConstraint(coefficients, Relationship.GEQ, 1.0));
        }
        // p carries sum(x) as its last entry, which gives the shifted value below.
        final double[] p = solveLinearProgram(numOfRows, maximizerConstraints, GoalType.MINIMIZE);

        // minimizer: max sum(y) s.t. Ay <= 1, y >= 0; then q = y / sum(y)
        final List<LinearConstraint> minimizerConstraints = new ArrayList<>(numOfRows);
        for (int row = 0; row < numOfRows; row++) {
            // Each row of a is the coefficient vector of a constraint, so every maximizer row
            // keeps the minimizer's shifted payout at or below 1 / sum(y).
            minimizerConstraints.add(new LinearConstraint(a[row], Relationship.LEQ, 1.0));
        }
        final double[] q = solveLinearProgram(numOfColumns, minimizerConstraints, GoalType.MAXIMIZE);

        // The value is read from the maximizer's program only; shifted entries are at least 1, so
        // sum(x) is positive.
        final double valueOfShifted = 1.0 / (p[p.length - 1]);
        final double[] maximizerProbabilities = normalize(p, numOfRows);
        final double[] minimizerProbabilities = normalize(q, numOfColumns);

        // Removing the shift restores the value of the original payoffs; probabilities are the
        // same for both.
        return new double[][] {maximizerProbabilities, minimizerProbabilities, {valueOfShifted - shift}};
    }

    /**
     * Returns the solution with its sum appended as the last entry.
     */
    private static double[] solveLinearProgram(int numOfVariables, List<LinearConstraint> constraints, GoalType goalType) {
        // Objective: the plain sum of all variables.
        double[] ones = new double[numOfVariables];
        Arrays.fill(ones, 1.0);
        // SimplexSolver throws if it runs past the MaxIter bound; NonNegativeConstraint(true)
        // keeps every variable at or above 0.
        PointValuePair solution = new SimplexSolver().optimize(
                new MaxIter(100000),
                new LinearObjectiveFunction(ones, 0.0),
                new LinearConstraintSet(constraints),
                goalType,
                new NonNegativeConstraint(true));
        double[] point = solution.getPoint();
        double[] result = Arrays.copyOf(point, numOfVariables + 1);
        double sum = 0.0;
        for (int index = 0; index < numOfVariables; index++) {
            // Clamps any negative solver output to 0, so no probability comes out negative and the
            // sum counts only kept values.
            result[index] = Math.max(0.0, point[index]);
            sum += result[index];
        }
        result[numOfVariables] = sum;
        return result;
    }

    private static double[] normalize(double[] values, int length) {
        // Divides by the sum that solveLinearProgram appended at index length; that extra slot is
        // dropped from the result.
        double sum = values[length];
        double[] result = new double[length];
        for (int index = 0; index < length; index++) {
            result[index] = values[index] / sum;
        }
        return result;
    }
}
