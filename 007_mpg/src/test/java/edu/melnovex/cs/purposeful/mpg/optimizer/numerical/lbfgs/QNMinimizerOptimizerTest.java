/*
 * Checks the numerical optimizer on the separable quadratic sum over i of (theta_i - c_i)^2, whose
 * regularized minimum has a closed form per coordinate. The L2 test gets the optimizer named in
 * MPGConfig through ClassFactory. It expects the minimum written into the passed array, a true
 * return value and at least one callback. The L1 test builds QNMinimizerOptimizer directly.
 * Quadratic adds only an L2 term to its own value and gradient, so the L1 result depends entirely
 * on the optimizer applying the L1 penalty.
 */
package edu.melnovex.cs.purposeful.mpg.optimizer.numerical.lbfgs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.common.reflect.ClassFactory;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.common.FeatureWiseRegularization;
import edu.melnovex.cs.purposeful.mpg.common.Norm;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.NumericalOptimizer;
import edu.melnovex.cs.purposeful.mpg.optimizer.numerical.objective.MinimizationObjectiveFunction;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

/**
 * The configured optimizer minimizes sum (theta - c)^2 plus the regularization, whose minimum is
 * known in closed form.
 */
class QNMinimizerOptimizerTest {
    /**
     * With lambda 1, the L1 threshold is lambda / 2 = 0.5. The targets therefore cover a positive
     * value, a negative value and one below the threshold that must shrink to 0.
     */
    private static final double[] C = {3.0, -2.0, 0.25};

    @Test
    void minimizesQuadraticWithL2InPlace() {
        NumericalOptimizer optimizer = ClassFactory.getInstance(MPGConfig.NUMERICAL_OPTIMIZER_IMPLEMENTATION);
        optimizer.setMinimizationObjectiveFunction(new Quadratic());
        double[] thetas = new double[3];
        AtomicInteger calls = new AtomicInteger();
        // Thetas start at zero. With lambda 1 the stationarity condition gives theta = 2c / 3,
        // e.g. 3 becomes 2 and -2 becomes -4/3.
        assertTrue(optimizer.optimize(thetas, Regularization.l2(1.0), (iteration, current) -> calls.incrementAndGet()));
        // 2(theta - c) + lambda theta = 0
        assertArrayEquals(new double[] {2 * C[0] / 3, 2 * C[1] / 3, 2 * C[2] / 3}, thetas, 1e-5);
        assertTrue(calls.get() > 0);
    }

    @Test
    void minimizesQuadraticWithL1() {
        NumericalOptimizer optimizer = new QNMinimizerOptimizer();
        optimizer.setMinimizationObjectiveFunction(new Quadratic());
        double[] thetas = new double[3];
        // Neither the return value nor a callback is checked here. The soft threshold maps 3 to
        // 2.5, -2 to -1.5, and 0.25, below 0.5, to 0.
        optimizer.optimize(thetas, Regularization.l1(1.0));
        // soft threshold: sign(c) max(|c| - lambda/2, 0)
        assertArrayEquals(new double[] {2.5, -1.5, 0.0}, thetas, 1e-4);
    }

    /**
     * sum (theta - c)^2 with the regularization the optimizer sets.
     */
    private static class Quadratic implements MinimizationObjectiveFunction {
        /**
         * This and the next field are set only by the optimizer through setRegularization. Once
         * set, the feature-wise one overrides this per index.
         */
        private Regularization regularization;
        private FeatureWiseRegularization featureWiseRegularization;

        @Override
        public Pair<Double, double[]> getValueAndGradients(double[] thetas) {
            double value = 0.0;
            double[] gradients = new double[thetas.length];
            for (int index = 0; index < thetas.length; index++) {
                value += (thetas[index] - C[index]) * (thetas[index] - C[index]);
                gradients[index] = 2 * (thetas[index] - C[index]);
                // The feature-wise setting wins when present. The plain overload clears it, so
                // whichever setter ran last in that order decides.
                Regularization r = featureWiseRegularization != null ? featureWiseRegularization.getRegularization(index) : regularization;
                // Only L2 is folded in: lambda theta^2 / 2 adds lambda theta to the gradient, the
                // term the first test's closed form uses. An L1 norm adds nothing here.
                if (r.getNorm() == Norm.L2) {
                    value += r.getParameter() * thetas[index] * thetas[index] / 2;
                    gradients[index] += r.getParameter() * thetas[index];
                }
            }
            return Pair.of(value, gradients);
        }

        @Override
        public Pair<Double, double[]> getValueAndGradients(double[] thetas, int[] batchInstanceIndices) {
            return getValueAndGradients(thetas);
        }

        @Override
        public double getValue(double[] thetas) {
            return getValueAndGradients(thetas).getLeft();
        }

        @Override
        public double getValue(double[] thetas, int[] batchInstanceIndices) {
            return getValue(thetas);
        }

        @Override
        public double[] getGradients(double[] thetas) {
            return getValueAndGradients(thetas).getRight();
        }

        @Override
        public double[] getGradients(double[] thetas, int[] batchInstanceIndices) {
            return getGradients(thetas);
        }

        @Override
        public void setRegularization(Regularization regularization) {
            this.regularization = regularization;
            this.featureWiseRegularization = null;
        }

        @Override
        public void setRegularization(FeatureWiseRegularization featureWiseRegularization) {
            this.featureWiseRegularization = featureWiseRegularization;
        }

        @Override
        public int getNumberOfInstances() {
            // This is consistent with the batch overloads that ignore their indices.
            return 1;
        }
    }
}
