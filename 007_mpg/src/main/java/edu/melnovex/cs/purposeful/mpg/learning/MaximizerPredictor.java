/*
 * Turns learned thetas into predictions. For each instance, a fresh OptimizationTarget is built by
 * reflection and its game is solved by DoubleOracle. The maximizer's most probable permutation is
 * then returned with its probability and a score against the gold permutation. Instances run in
 * parallel on a fixed thread pool, but results are collected in instance order. Subclasses supply
 * the target class and use writeModelToFile and loadModelFromFile to persist thetas as text lines.
 */
package edu.melnovex.cs.purposeful.mpg.learning;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.target.DoubleOracle;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Predicts with the game of an {@link OptimizationTarget}: for given thetas it finds the
 * equilibrium of each instance's game and returns the maximizer's most probable permutation.
 *
 * @param <T> permutation type
 * @param <I> instance type
 */
public abstract class MaximizerPredictor<T, I> {

    /**
     * One instance's prediction: the permutation, its probability in the maximizer's equilibrium
     * strategy, the gold permutation and the score of the prediction against the gold one.
     */
    public static class Prediction<T> {
        private final int index;
        private final T permutation;
        private final double probability;
        private final T goldenPermutation;
        private final double score;

        public Prediction(int index, T permutation, double probability, T goldenPermutation, double score) {
            this.index = index;
            this.permutation = permutation;
            this.probability = probability;
            this.goldenPermutation = goldenPermutation;
            this.score = score;
        }

        public int getIndex() {
            return index;
        }

        public T getPermutation() {
            return permutation;
        }

        public double getProbability() {
            return probability;
        }

        public T getGoldenPermutation() {
            return goldenPermutation;
        }

        public double getScore() {
            return score;
        }

        @Override
        public String toString() {
            return new StringBuilder("#").append(index).append(" predicted=").append(permutation)
                    .append(" p=").append(probability).append(" gold=").append(goldenPermutation)
                    .append(" score=").append(score).toString();
        }
    }

    /**
     * The class needs an accessible no-argument constructor; a new target is built for each
     * predicted instance, so targets are never shared between threads.
     */
    protected final Class<? extends OptimizationTarget<T, I>> optimizationTargetClass;

    protected MaximizerPredictor(Class<? extends OptimizationTarget<T, I>> optimizationTargetClass) {
        this.optimizationTargetClass = optimizationTargetClass;
    }

    /**
     * Predictions in the order of instances, computed on MPGConfig.THREAD_POOL_SIZE threads.
     */
    public List<Prediction<T>> predict(List<I> instances, double[] thetas) {
        Assert.notNull(thetas, "Learn or load the model first.");
        // The clamp keeps a zero or negative setting from making newFixedThreadPool throw, and a
        // new pool is created for each call.
        ExecutorService threadPool = Executors.newFixedThreadPool(Math.max(1, MPGConfig.THREAD_POOL_SIZE));
        try {
            List<Future<Prediction<T>>> futures = new ArrayList<>(instances.size());
            for (int index = 0; index < instances.size(); index++) {
                final int instanceIndex = index;
                final I instance = instances.get(index);
                // The index and instance are copied into final locals because the lambda can only
                // capture effectively final variables.
                futures.add(threadPool.submit(() -> predict(instanceIndex, instance, thetas)));
            }
            List<Prediction<T>> predictions = new ArrayList<>(instances.size());
            // Waiting on futures in submission order keeps predictions aligned with instances,
            // whatever order the tasks finish in; the first failure stops the collection.
            for (Future<Prediction<T>> future : futures) {
                predictions.add(future.get());
            }
            return predictions;
        }
        catch (ExecutionException e) {
            // RuntimeExceptions from a task propagate unchanged, while checked ones, such as the
            // ReflectiveOperationException of the per-instance predict, are wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new PurposefulBaseException(e.getCause());
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            throw new PurposefulBaseException(e);
        }
        finally {
            // Without shutdown, the idle non-daemon pool threads would stay alive; shutdown still
            // lets already queued tasks finish after an exception.
            threadPool.shutdown();
        }
    }

    private Prediction<T> predict(int index, I instance, double[] thetas) throws ReflectiveOperationException {
        OptimizationTarget<T, I> target = optimizationTargetClass.getDeclaredConstructor().newInstance();
        // This passes false, whereas the training objective passes true.
        target.initialize(instance, false);

        DoubleOracle.Equilibrium<T> equilibrium = DoubleOracle.solve(target, thetas);
        Pair<T, Double> best = equilibrium.getMostProbableMaximizerPermutation();

        T goldenPermutation = target.getGoldenPermutation();
        // Without a gold permutation the score is NaN rather than an exception.
        double score = goldenPermutation == null ? Double.NaN : target.computeScore(best.getLeft(), goldenPermutation);
        return new Prediction<>(index, best.getLeft(), best.getRight(), goldenPermutation, score);
    }

    /**
     * Writes thetas as text, one value a line.
     */
    protected void writeModelToFile(File modelFile, double[] thetas) {
        Assert.notNull(thetas, "Learn or load the model first.");
        List<String> lines = new ArrayList<>(thetas.length);
        for (double theta : thetas) {
            // Double.toString prints enough digits for parseDouble in loadModelFromFile to restore
            // each value exactly.
            lines.add(Double.toString(theta));
        }
        try {
            FileUtils.writeLines(modelFile, StandardCharsets.UTF_8.name(), lines);
        }
        catch (IOException e) {
            throw new PurposefulBaseException(e);
        }
    }

    /**
     * Reads thetas written by writeModelToFile. Blank lines are skipped and each line is trimmed,
     * so trailing newlines are harmless and an empty file yields an empty array.
     */
    protected double[] loadModelFromFile(File modelFile) {
        List<String> lines;
        try {
            lines = FileUtils.readLines(modelFile, StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new PurposefulBaseException(e);
        }
        List<Double> values = new ArrayList<>(lines.size());
        for (String line : lines) {
            if (StringUtils.isNotBlank(line)) {
                try {
                    values.add(Double.parseDouble(line.trim()));
                }
                catch (NumberFormatException e) {
                    // A non-numeric line stops loading, and the message names both the line and
                    // the file.
                    throw new PurposefulBaseException(new StringBuilder("Bad model line [").append(line).append("] in ").append(modelFile).toString(), e);
                }
            }
        }
        double[] thetas = new double[values.size()];
        for (int index = 0; index < thetas.length; index++) {
            thetas[index] = values.get(index);
        }
        return thetas;
    }
}
