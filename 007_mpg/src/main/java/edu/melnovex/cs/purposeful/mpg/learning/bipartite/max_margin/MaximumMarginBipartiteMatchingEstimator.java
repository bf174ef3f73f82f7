/*
 * Trains a weight vector for scoring bipartite-graph edges with a max-margin saddle-point method,
 * and uses such a vector to predict a matching for each instance. learn turns each data-set
 * instance into gold edge labels y and per-edge costs c, then runs a fixed number of extragradient
 * iterations over the weights w and one relaxed edge vector z per instance. Each iteration has
 * three phases: a prediction step from (w, z), a step-size search that repeats that step until the
 * ratio r is at most NU, and a correction step that starts again from (w, z) but uses gradients
 * taken at the predicted point. process does the per-instance work on a thread pool and sums the
 * weight gradient in a shared atomic array. It projects z onto the matching polytope through the
 * Gurobi helper and projects w onto a ball of radius GAMMA. predict scores edges with w, solves a
 * maximum-weight matching per instance in parallel, and returns the results in data-set order.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite.max_margin;

import com.google.common.util.concurrent.AtomicDoubleArray;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.common.config.AbstractConfig;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor.Prediction;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteDataSet;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.IterationCallback;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MWBMatchingAlgorithm;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MaximumBipartiteMatching;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.mintern.primitive.pair.IntPair;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.LinkedSparseMatrix;

import org.apache.commons.math3.util.MathUtils;
import org.apache.log4j.Logger;

public class MaximumMarginBipartiteMatchingEstimator {

    /**
     * Per-instance training data: the feature matrix has one row per possible edge, so the
     * constructor requires exactly numOfSourceNodes times numOfTargetNodes rows.
     */
    private static class Instance {
        private static final double FALSE_WEIGHT = MaximumBipartiteMatching.BipartiteConfig.FALSE_POSITIVE_WEIGHT + MaximumBipartiteMatching.BipartiteConfig.FALSE_NEGATIVE_WEIGHT;

        private final double[] y;

        private final LinkedSparseMatrix featureMatrix;
        private final int totalNumOfPossibleEdges;

        private final int numOfSourceNodes;
        private final int numOfTargetNodes;

        /**
         * Linear cost of each edge in the z gradient, indexed like the rows of featureMatrix.
         */
        private final double[] c;

        private Instance(LinkedSparseMatrix featureMatrix, double[] y, int numOfSourceNodes, int numOfTargetNodes) {
            this.featureMatrix = featureMatrix;
            this.totalNumOfPossibleEdges = featureMatrix.numRows();

            this.y = y;

            this.numOfSourceNodes = numOfSourceNodes;
            this.numOfTargetNodes = numOfTargetNodes;

            Assert.isTrue(totalNumOfPossibleEdges == numOfSourceNodes * numOfTargetNodes);

            this.c = new double[totalNumOfPossibleEdges];
            for (int index = 0; index < totalNumOfPossibleEdges; index++) {
                // An unmatched gold edge (y = 0) gets cost FALSE_POSITIVE_WEIGHT; a matched one (y
                // = 1) gets FALSE_POSITIVE_WEIGHT minus the sum of both weights, which is minus
                // FALSE_NEGATIVE_WEIGHT.
                this.c[index] = MaximumBipartiteMatching.BipartiteConfig.FALSE_POSITIVE_WEIGHT - FALSE_WEIGHT * y[index];
            }
        }
    }

    /**
     * Output of one process call, with one gradient array and one projected array per instance.
     * The projected fields are null when only gradients were asked for.
     */
    private static class Results {
        private final double[] gradientW;
        private final double[] projectedW;

        private final double[][] gradientZs;
        private final double[][] projectedZs;

        private Results(double[] gradientW, double[] projectedW, double[][] gradientZs, double[][] projectedZs) {
            this.gradientW = gradientW;
            this.projectedW = projectedW;
            this.gradientZs = gradientZs;
            this.projectedZs = projectedZs;
        }
    }

    /**
     * Work for one instance in one process call. It adds F^T(y - zBar) into the shared weight
     * gradient and writes F*wBar + c into its own gradientZ. Unless isGradientOnly is set, it also
     * steps z by beta along that gradient and writes the projection into projectedZ.
     */
    private static class InstanceLearningTask implements Runnable {
        private final Instance instance;
        private final double[] z;
        private final double[] zBar;
        private final double[] wBar;

        private final double beta;

        /**
         * Shared by every task of the same process call, so it is updated only through atomic
         * adds.
         */
        private final AtomicDoubleArray gradientW;
        private final double[] gradientZ;
        private final double[] projectedZ;

        /**
         * When true, beta, z and projectedZ are not used and no projection is solved.
         */
        private final boolean isGradientOnly;

        private InstanceLearningTask(Instance instance, double[] z, double[] zBar, double[] wBar, double beta, AtomicDoubleArray gradientW, double[] gradientZ, double[] projectedZ, boolean isGradientOnly) {
            this.instance = instance;
            this.z = z;
            this.zBar = zBar;
            this.wBar = wBar;
            this.beta = beta;
            this.gradientW = gradientW;
            this.gradientZ = gradientZ;
            this.projectedZ = projectedZ;
            this.isGradientOnly = isGradientOnly;
        }

        @Override
        public void run() {
            // Gold labels minus the current relaxed prediction, per edge.
            final double[] goldPredictionDifference = new double[z.length];
            for (int edgeIndex = 0; edgeIndex < z.length; edgeIndex++) {
                goldPredictionDifference[edgeIndex] = instance.y[edgeIndex] - zBar[edgeIndex];
            }
            final double[] instanceGradientW = new double[wBar.length];
            // The vectors are wrapped without copying, so transMult writes F^T times the
            // difference directly into instanceGradientW.
            instance.featureMatrix.transMult(new DenseVector(goldPredictionDifference, false), new DenseVector(instanceGradientW, false));
            for (int featureIndex = 0; featureIndex < instanceGradientW.length; featureIndex++) {
                // Tasks run concurrently, so each component is summed atomically. A plain += here
                // could lose updates.
                gradientW.getAndAdd(featureIndex, instanceGradientW[featureIndex]);
            }

            final double[] potentials = new double[z.length];
            // potentials = F * wBar, the score of each edge under the current weights.
            instance.featureMatrix.mult(new DenseVector(wBar, false), new DenseVector(potentials, false));

            double[] zPrime = null;

            if (!this.isGradientOnly) {
                zPrime = new double[z.length];
            }

            for (int edgeIndex = 0; edgeIndex < z.length; edgeIndex++) {
                gradientZ[edgeIndex] = potentials[edgeIndex] + instance.c[edgeIndex];

                if (!this.isGradientOnly) {
                    // Ascent step on z from the current point, using the gradient evaluated at
                    // wBar.
                    zPrime[edgeIndex] = z[edgeIndex] + beta * gradientZ[edgeIndex];
                }
            }

            if (!this.isGradientOnly) {
                projectZ(zPrime, projectedZ);
            }
        }

        /**
         * Euclidean projection of zPrimes onto the relaxed matching set. It builds and solves a
         * new quadratic program on every call.
         */
        private void projectZ(double[] zPrimes, double[] projectedZs) {
            final MinimumCostQuadraticFlowGurobiImpl minimumCostQuadraticFlow = new MinimumCostQuadraticFlowGurobiImpl(instance.numOfSourceNodes, instance.numOfTargetNodes);

            final double[] solvedResults = minimumCostQuadraticFlow.solve(zPrimes);

            System.arraycopy(solvedResults, 0, projectedZs, 0, solvedResults.length);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(MaximumMarginBipartiteMatchingEstimator.class);

    private List<Instance> trainingInstances; // Only set while learn() runs

    /**
     * Builds the training Instance list in data-set order. Each edge is labelled 1.0 if it is
     * tagged S, or if it is tagged P and POSSIBLE_MATCH_WEIGHT is nonzero; every other edge stays
     * 0.0.
     */
    private List<Instance> initializeTrainingInstances(BipartiteDataSet dataSet) {
        final List<BipartiteDataSet.BipartiteDataSetInstance> bipartiteInstances = dataSet.getInstances();
        final List<Instance> instances = new ArrayList<>(bipartiteInstances.size());

        for (BipartiteDataSet.BipartiteDataSetInstance bipartiteInstance : bipartiteInstances) {
            final BipartiteDataSet.MatchTag[] goldenEdgeMatchTags = bipartiteInstance.goldenEdgeMatchTags;
            final double[] y = new double[goldenEdgeMatchTags.length];

            for (int edgeIndex = 0; edgeIndex < goldenEdgeMatchTags.length; edgeIndex++) {
                BipartiteDataSet.MatchTag goldenEdgeMatchTag = bipartiteInstance.goldenEdgeMatchTags[edgeIndex];
                if (goldenEdgeMatchTag == BipartiteDataSet.MatchTag.S
                    || (goldenEdgeMatchTag == BipartiteDataSet.MatchTag.P && !MathUtils.equals(MaximumBipartiteMatching.BipartiteConfig.POSSIBLE_MATCH_WEIGHT, 0.0))) {
                    y[edgeIndex] = 1.0;
                }
            }

            final Instance instance = new Instance(bipartiteInstance.featureMatrix,
                    y,
                    bipartiteInstance.numOfSourceNodes,
                    bipartiteInstance.numOfTargetNodes);

            instances.add(instance);
        }

        return instances;
    }

    /**
     * Predicts the matching for one test instance and scores it against that instance's golden
     * permutation. index records the instance's position so that predict can restore input order.
     */
    private static class InstancePredictionTask implements Callable<Prediction<Set<IntPair>>> {
        private final int index;
        private final BipartiteDataSet.BipartiteDataSetInstance instance;
        private final double[] w;

        private InstancePredictionTask(int index, BipartiteDataSet.BipartiteDataSetInstance instance, double[] w) {
            this.index = index;
            this.instance = instance;
            this.w = w;
        }

        @Override
        public Prediction<Set<IntPair>> call() throws Exception {
            final LinkedSparseMatrix featureMatrix = instance.featureMatrix;

            final double[] potentials = new double[featureMatrix.numRows()];

            featureMatrix.mult(new DenseVector(w, false), new DenseVector(potentials, false));

            final MWBMatchingAlgorithm matchingAlgorithm = new MWBMatchingAlgorithm(instance.numOfSourceNodes, instance.numOfTargetNodes);

            for (int edgeIndex = 0; edgeIndex < potentials.length; edgeIndex++) {
                // Edges are numbered row-major by source node. For example, with 3 target nodes,
                // edge 7 is source 2, target 1.
                final int sourceNodeIndex = edgeIndex / instance.numOfTargetNodes;
                final int targetNodeIndex = edgeIndex % instance.numOfTargetNodes;

                matchingAlgorithm.setWeight(sourceNodeIndex, targetNodeIndex, potentials[edgeIndex]);
            }

            // The result is indexed by source node, and a negative entry means that source is left
            // unmatched, so only non-negative entries become pairs.
            final int[] matching = matchingAlgorithm.getMatching();

            final Set<IntPair> responsePermutation = new LinkedHashSet<>(potentials.length);

            for (int sourceNodeIndex = 0; sourceNodeIndex < matching.length; sourceNodeIndex++) {
                final int targetNodeIndex = matching[sourceNodeIndex];
                if (targetNodeIndex >= 0) {
                    responsePermutation.add(IntPair.of(sourceNodeIndex, targetNodeIndex));
                }
            }

            MaximumBipartiteMatching bipartiteMatching = new MaximumBipartiteMatching();
            bipartiteMatching.initialize(instance, false);

            // The score compares the predicted pairs with the golden permutation that initialize
            // builds from the same instance.
            final double score = bipartiteMatching.computeScore(responsePermutation, bipartiteMatching.getGoldenPermutation());

            // The prediction is always reported with a fixed confidence of 1.0.
            return new Prediction<>(index, responsePermutation, 1.0, bipartiteMatching.getGoldenPermutation(), score);
        }
    }

    public List<Prediction<Set<IntPair>>> predict(File testDataFile, double[] w) {
        BipartiteDataSet testDataset = BipartiteDataSet.loadFromFile(testDataFile);

        return predict(testDataset, w);
    }

    /**
     * Runs one InstancePredictionTask per instance on a pool of MPGConfig.THREAD_POOL_SIZE
     * threads. Any task failure, or an interrupt while waiting, is rethrown wrapped in
     * PurposefulBaseException.
     */
    public List<Prediction<Set<IntPair>>> predict(BipartiteDataSet dataSet, double[] w) {
        final List<BipartiteDataSet.BipartiteDataSetInstance> bipartiteInstances = dataSet.getInstances();

        ExecutorService threadPool = Executors.newFixedThreadPool(MPGConfig.THREAD_POOL_SIZE);
        CompletionService<Prediction<Set<IntPair>>> completionService = new ExecutorCompletionService<>(threadPool);

        // The list is pre-filled with nulls so that results, which arrive in completion order, can
        // be set at their original index.
        List<Prediction<Set<IntPair>>> result = new ArrayList<>(Collections.nCopies(bipartiteInstances.size(), (Prediction<Set<IntPair>>) null));

        int index = 0;
        try {
            for (BipartiteDataSet.BipartiteDataSetInstance instance : bipartiteInstances) {
                completionService.submit(new InstancePredictionTask(index++, instance, w));
            }

            for (int taskIndex = 0; taskIndex < bipartiteInstances.size(); taskIndex++) {
                final Prediction<Set<IntPair>> prediction = completionService.take().get();
                // Each slot must still be null, so a duplicate index fails the assertion.
                Assert.isNull(result.set(prediction.getIndex(), prediction));
            }

            return result;
        } catch (Exception e) {
            throw new PurposefulBaseException(e);
        } finally {
            threadPool.shutdown();
        }
    }


    public double[] learn(File trainingDataSetFile, IterationCallback callback) {
        BipartiteDataSet trainingDataSet = BipartiteDataSet.loadFromFile(trainingDataSetFile);

        return learn(trainingDataSet, callback);
    }

    /**
     * Returns the weights after exactly MAX_NUM_OF_ITERATIONS iterations; there is no other
     * stopping test. trainingInstances is set first because every helper below reads it.
     */
    public double[] learn(BipartiteDataSet trainingDataSet, IterationCallback callback) {
        this.trainingInstances = initializeTrainingInstances(trainingDataSet);

        double beta = 1.0;

        // The weights start at zero and the relaxed matchings start at the gold labels.
        double[] w = new double[trainingDataSet.getNumOfFeatures()];
        double[][] zs = initializeZs();

        int iterationIndex = 0;

        for (; iterationIndex < Config.MAX_NUM_OF_ITERATIONS; iterationIndex++) {
            Results predictionResults = prediction(w, zs, beta);

            // r compares how fast the gradient changes with the step length. The inner loop
            // shrinks beta until r is at most NU, and beta carries over into later iterations.
            double r = computeSubStep(w, zs, predictionResults, beta);

            while (r > Config.NU) {
                beta = updateStepSize(beta, r);
                predictionResults = prediction(w, zs, beta);

                r = computeSubStep(w, zs, predictionResults, beta);
            }

            final double[] wBar = predictionResults.projectedW;
            final double[][] zBars = predictionResults.projectedZs;

            // The correction steps from the old (w, zs) but uses gradients at the predicted (wBar,
            // zBars). That pairing is the extragradient update.
            Results correctionResults = correction(w, zs, wBar, zBars, beta);

            w = correctionResults.projectedW;
            zs = correctionResults.projectedZs;
            // The callback is skipped during warm-up iterations. If it throws, the exception is
            // logged and training goes on.
            if (iterationIndex >= Config.EXTRAGRADIENT_NUM_OF_WARM_UP_ITERATIONS && callback != null) {
                try {
                    callback.call(iterationIndex, w);
                } catch (Exception e) {
                    LOGGER.error("", e);
                }
            }
        }

        LOGGER.warn("Done the training after # iterations=" + iterationIndex);

        // The instances are released only on a normal return.
        trainingInstances.clear();
        trainingInstances = null;
        return w;
    }

    /**
     * Each starting z is the instance's own y array, not a copy. The tasks only read z, and later
     * iterations replace zs with new arrays, so y is not changed.
     */
    private double[][] initializeZs() {
        double[][] z0s = new double[trainingInstances.size()][];

        for (int index = 0; index < trainingInstances.size(); index++) {
            z0s[index] = trainingInstances.get(index).y;
        }

        return z0s;
    }

    /**
     * Computes r = beta * ||G(w,z) - G(wBar,zBar)|| / ||(w,z) - (wBar,zBar)||, where G is the
     * gradient of both blocks. It asserts that r is not NaN.
     */
    private double computeSubStep(double[] w, double[][] zs, Results predictionResults, double beta) {
        final double[] wBar = predictionResults.projectedW;
        final double[][] zBars = predictionResults.projectedZs;

        final Results barGradientResults = computeGradient(wBar, zBars);

        final double[] gradientW = predictionResults.gradientW;
        final double[][] gradientZs = predictionResults.gradientZs;

        final double[] gradientWBar = barGradientResults.gradientW;
        final double[][] gradientZBars = barGradientResults.gradientZs;

        final double gradientDifferenceSquare = differenceSuqare(gradientW, gradientWBar) + differenceSuqare(gradientZs, gradientZBars);
        final double wDifferenceSquare = differenceSuqare(w, wBar);
        final double zDifferenceSquare = differenceSuqare(zs, zBars);

        final double r = beta * Math.sqrt(gradientDifferenceSquare / (wDifferenceSquare + zDifferenceSquare));

        Assert.isFalse(Double.isNaN(r));

        return r;
    }

    /**
     * Squared Euclidean distance between two vectors of equal length.
     */
    private double differenceSuqare(double[] xs, double[] ys) {
        Assert.isTrue(xs.length == ys.length);
        double result = 0.0;

        for (int columnIndex = 0; columnIndex < xs.length; columnIndex++) {
            double difference = xs[columnIndex] - ys[columnIndex];
            result += difference * difference;
        }

        return result;
    }

    private double differenceSuqare(double[][] xss, double[][] yss) {
        Assert.isTrue(xss.length == yss.length);
        // With no instances, the z part contributes nothing to the distance.
        if (xss.length == 0) return 0.0;

        double result = 0.0;
        for (int rowIndex = 0; rowIndex < xss.length; rowIndex++) {
            final double[] xs = xss[rowIndex];
            final double[] ys = yss[rowIndex];

            result += differenceSuqare(xs, ys);
        }

        return result;
    }

    /**
     * Shrinks beta by at least a factor of 2/3. For example, beta 1 and r 1.5 give 2/3 * 1/1.5 ≈
     * 0.444; with NU 0.5 and r 0.8, min(1, 1.25) = 1 and beta becomes 2/3.
     */
    private double updateStepSize(double beta, double r) {
        return 2.0 / 3.0 * beta * Math.min(1, 1.0 / r);
    }

    /**
     * Prediction step: the gradient is taken at the starting point itself, so zBar equals z inside
     * each task.
     */
    private Results prediction(double[] w, double[][] zs, double beta) {
        return correction(w, zs, w, zs, beta);
    }

    private Results correction(double[] w, double[][] zs, double[] wBars, double[][] zBars, double beta) {
        return process(w, zs, wBars, zBars, beta, false);
    }

    /**
     * Gradient only; beta is passed as NaN because gradient-only mode never reads it.
     */
    private Results computeGradient(double[] w, double[][] zs) {
        return process(w, zs, w, zs, Double.NaN, true);
    }

    /**
     * Shared engine for the prediction, correction and gradient calls. Gradients are evaluated at
     * (wBars, zBars). If not gradient-only, steps start from (w, zs) and are then projected. Each
     * task owns its own gradientZ and projectedZ arrays; only the weight gradient is shared. A new
     * thread pool is created per call and shut down in finally.
     */
    private Results process(double[] w, double[][] zs, double[] wBars, double[][] zBars, double beta, boolean isGradientOnly) {
        ExecutorService threadPool = Executors.newFixedThreadPool(MPGConfig.THREAD_POOL_SIZE);
        CompletionService<Boolean> completionService = new ExecutorCompletionService<>(threadPool);

        final AtomicDoubleArray _gradientW = new AtomicDoubleArray(w.length);
        final double[][] gradientZs = new double[trainingInstances.size()][];

        double[] projectedW = null;
        double[][] projectedZs = null;

        if (!isGradientOnly) {
            projectedZs = new double[trainingInstances.size()][];
        }

        try {
            for (int instanceIndex = 0; instanceIndex < trainingInstances.size(); instanceIndex++) {
                Instance instance = trainingInstances.get(instanceIndex);

                double[] gradientZ = new double[instance.totalNumOfPossibleEdges];
                gradientZs[instanceIndex] = gradientZ;

                double[] projectedZ = null;

                if (!isGradientOnly) {
                    projectedZ = new double[instance.totalNumOfPossibleEdges];
                    projectedZs[instanceIndex] = projectedZ;
                }

                InstanceLearningTask task = new InstanceLearningTask(instance, zs[instanceIndex], zBars[instanceIndex], wBars, beta, _gradientW, gradientZ, projectedZ, isGradientOnly);
                // The fixed result true lets the waiting loop below assert that each task returned
                // normally.
                completionService.submit(task, true);
            }

            // Every task must finish before the atomic weight-gradient sums are complete and can
            // be read.
            for (int resultIndex = 0; resultIndex < trainingInstances.size(); resultIndex++) {
                Assert.isTrue(completionService.take().get());
            }

            double[] wPrime = null;

            if (!isGradientOnly) {
                wPrime = new double[w.length];
            }

            final double[] gradientW = new double[w.length];

            for (int index = 0; index < w.length; index++) {
                gradientW[index] = _gradientW.get(index);

                if (!isGradientOnly) {
                    // Ascent step on w with the summed gradient from all instances.
                    wPrime[index] = w[index] + beta * gradientW[index];
                }
            }

            if (!isGradientOnly) {
                projectedW = projectW(wPrime);
            }

            return new Results(gradientW, projectedW, gradientZs, projectedZs);
        } catch (Exception e) {
            throw new PurposefulBaseException(e);
        } finally {
            threadPool.shutdown();
        }
    }

    /**
     * Projects onto the ball of radius GAMMA. A vector inside the ball is returned unchanged,
     * because the normalizer is then GAMMA; a longer vector is scaled down to length GAMMA. For
     * example, with GAMMA 1, (3, 4) of norm 5 becomes (0.6, 0.8).
     */
    private double[] projectW(double[] w) {
        final double wNorm2 = new DenseVector(w, false).norm(Vector.Norm.Two);
        final double normalizer = Math.max(Config.GAMMA, wNorm2);

        final double[] projectedW = new double[w.length];

        for (int index = 0; index < w.length; index++) {
            projectedW[index] = Config.GAMMA * w[index] / normalizer;
        }

        return projectedW;
    }

    /**
     * Reads its values from max_margin_bipartite_config.properties when the class is first used.
     */
    private static class Config extends AbstractConfig {
        private Config() {
            super("max_margin_bipartite_config.properties");
        }

        private static final Config INSTANCE = new Config();

        private static final double GAMMA = INSTANCE.getDoubleValue("regularization_value");
        private static final double NU = INSTANCE.getDoubleValue("extragradient_step_size_threshold");
        private static final int MAX_NUM_OF_ITERATIONS = INSTANCE.getIntValue("extragradient_max_num_of_iterations");
        private static final int EXTRAGRADIENT_NUM_OF_WARM_UP_ITERATIONS = INSTANCE.getIntValue("extragradient_num_of_warm_up_iterations");

        static {
            // NU must lie strictly between 0 and 1, or the class fails to initialize.
            Assert.isTrue(NU > 0 && NU < 1, "extragradient_step_size_threshold [=" + NU + "] must belong to (0, 1).");
        }
    }
}
