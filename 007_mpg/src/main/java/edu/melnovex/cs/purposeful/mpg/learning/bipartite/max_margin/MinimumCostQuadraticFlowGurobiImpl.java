/*
 * Projects a vector of per-edge values onto the relaxed bipartite matching set using a Gurobi
 * quadratic program. The set requires each value to be in [0, 1], each source node's edges to sum
 * to at most 1, and each target node's edges to sum to at most 1. All models share one environment
 * with a 60-second time limit and logging turned off. solve builds a new model for each call and
 * disposes of it afterwards.
 */
package edu.melnovex.cs.purposeful.mpg.learning.bipartite.max_margin;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;

import com.gurobi.gurobi.GRB;
import com.gurobi.gurobi.GRBEnv;
import com.gurobi.gurobi.GRBException;
import com.gurobi.gurobi.GRBLinExpr;
import com.gurobi.gurobi.GRBModel;
import com.gurobi.gurobi.GRBQuadExpr;
import com.gurobi.gurobi.GRBVar;

import java.util.Arrays;

import org.apache.log4j.Logger;

class MinimumCostQuadraticFlowGurobiImpl {
    private static final Logger LOGGER = Logger.getLogger(MinimumCostQuadraticFlowGurobiImpl.class);

    private static final long TIME_OUT_SECONDS = 60L;

    /**
     * Created once when the class loads; a Gurobi failure here is rethrown as
     * PurposefulBaseException.
     */
    private static final GRBEnv ENV = createGRBEnv();

    private static GRBEnv createGRBEnv() {
        GRBEnv env = null;
        try {
            env = new GRBEnv();
            env.set(GRB.DoubleParam.TimeLimit, TIME_OUT_SECONDS);
            env.set(GRB.IntParam.OutputFlag, 0);

            return env;
        } catch (GRBException e) {
            throw new PurposefulBaseException(e);
        }
    }

    private final int numOfSourceNodes;
    private final int numOfTargetNodes;

    MinimumCostQuadraticFlowGurobiImpl(int numOfSourceNodes, int numOfTargetNodes) {
        this.numOfSourceNodes = numOfSourceNodes;
        this.numOfTargetNodes = numOfTargetNodes;
    }

    /**
     * Minimizes the sum of z^2 - 2*z'*z, which is ||z - z'||^2 minus a constant, so the optimum is
     * the nearest feasible point. zPrimes must have numOfSourceNodes times numOfTargetNodes
     * entries, in row-major edge order.
     */
    double[] solve(double[] zPrimes) {
        GRBModel model = null;

        try {
            model = new GRBModel(ENV);

            final double[] upperBounds = new double[zPrimes.length];
            Arrays.fill(upperBounds, 1.0);

            // Null lower bounds, objective, types and names give continuous variables with
            // Gurobi's default lower bound of 0; the upper bound is 1 for each variable.
            final GRBVar[] zs = model.addVars(null, upperBounds, null, null, null);
            // The new variables are applied to the model before the objective and constraints
            // refer to them.
            model.update();

            GRBQuadExpr objective = new GRBQuadExpr();
            for (int zIndex = 0; zIndex < zPrimes.length; zIndex++) {
                final GRBVar z = zs[zIndex];
                objective.addTerm(1.0, z, z);
                objective.addTerm(-2.0 * zPrimes[zIndex], z);
            }

            model.setObjective(objective);

            // Each source node may be matched, in total, to at most one target.
            for (int sourceNodeIndex = 0; sourceNodeIndex < numOfSourceNodes; sourceNodeIndex++) {
                GRBLinExpr sourceNodeCconstraint = new GRBLinExpr();

                for (int targetNodeIndex = 0; targetNodeIndex < numOfTargetNodes; targetNodeIndex++) {
                    sourceNodeCconstraint.addTerm(1.0, zs[toEdgeIndex(sourceNodeIndex, targetNodeIndex)]);
                }

                model.addConstr(sourceNodeCconstraint, GRB.LESS_EQUAL, 1.0, "z_j=" + sourceNodeIndex + "k");
            }

            // Each target node may be matched, in total, to at most one source.
            for (int targetNodeIndex = 0; targetNodeIndex < numOfTargetNodes; targetNodeIndex++) {
                GRBLinExpr targetNodeCconstraint = new GRBLinExpr();

                for (int sourceNodeIndex = 0; sourceNodeIndex < numOfSourceNodes; sourceNodeIndex++) {
                    targetNodeCconstraint.addTerm(1.0, zs[toEdgeIndex(sourceNodeIndex, targetNodeIndex)]);
                }

                model.addConstr(targetNodeCconstraint, GRB.LESS_EQUAL, 1.0, "z_jk=" + targetNodeIndex);
            }

            model.optimize();

            final int status = model.get(GRB.IntAttr.Status);
            // Any status other than OPTIMAL, including reaching the time limit, fails this
            // assertion instead of returning a partial result.
            Assert.isTrue(status == GRB.OPTIMAL, "Gurobi error! status=[" + status + "]");

            final double[] projectedZs = new double[zPrimes.length];

            for (int index = 0; index < projectedZs.length; index++) {
                final double projectedZ = zs[index].get(GRB.DoubleAttr.X);

                // A value that falls outside [0,1] through numerical tolerance is clamped into
                // [0,1] and printed to stderr.
                if (projectedZ >= 0.0 && projectedZ <= 1.0) {
                    projectedZs[index] = projectedZ;
                } else {
                    projectedZs[index] = Math.min(1.0, Math.max(0.0, projectedZ));
                    System.err.print("!" + projectedZ + " ");
                }
            }

            return projectedZs;
        } catch (GRBException e) {
            throw new PurposefulBaseException(e);
        } finally {
            // The model is disposed on both success and failure; an error during disposal is only
            // logged.
            if (model != null) {
                try {
                    model.dispose();
                } catch (Exception e) {
                    LOGGER.error("Error when calling model.dispose()", e);
                }
            }
        }
    }

    /**
     * Row-major edge numbering, the same one the estimator uses. For example, with 4 target nodes,
     * source 1 and target 2 give index 6.
     */
    private int toEdgeIndex(int sourceNodeIndex, int targetNodeIndex) {
        return sourceNodeIndex * numOfTargetNodes + targetNodeIndex;
    }
}
