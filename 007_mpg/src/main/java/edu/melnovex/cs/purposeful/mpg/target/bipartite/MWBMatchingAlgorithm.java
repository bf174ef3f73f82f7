/*
 * Computes a maximum-weight bipartite matching with the Hungarian method on a square cost matrix.
 * Callers set edge weights, then getMatching pads the smaller side with dummy nodes of cost 0 and
 * gives each edge the cost -max(w, 0), so a minimum-cost assignment is a maximum-weight matching.
 * Pairs landing on dummy nodes, or on edges of non-positive weight, come back as unmatched.
 */
package edu.melnovex.cs.purposeful.mpg.target.bipartite;


import java.util.Arrays;

/**
 * Maximum-weight bipartite matching (Hungarian algorithm). Only edges of positive weight are worth
 * matching, so a node whose best choice has weight <= 0 stays unmatched. Unset weights are 0.
 */
public class MWBMatchingAlgorithm {

    private final int numOfSourceNodes;
    private final int numOfTargetNodes;
    private final double[][] weights;

    public MWBMatchingAlgorithm(int numOfSourceNodes, int numOfTargetNodes) {
        this.numOfSourceNodes = numOfSourceNodes;
        this.numOfTargetNodes = numOfTargetNodes;
        // Every weight starts at 0, which never produces a match.
        this.weights = new double[numOfSourceNodes][numOfTargetNodes];
    }

    public void setWeight(int source, int target, double weight) {
        weights[source][target] = weight;
    }

    /**
     * getMatching()[source] is the matched target, or -1 if the source stays unmatched.
     */
    public int[] getMatching() {
        // Square assignment over max(S, T) nodes minimising the cost -max(w, 0); dummy rows and
        // columns cost 0.
        final int n = Math.max(numOfSourceNodes, numOfTargetNodes);
        final int[] matching = new int[numOfSourceNodes];
        Arrays.fill(matching, -1);
        if (n == 0) {
            return matching;
        }

        final double[] u = new double[n + 1];
        final double[] v = new double[n + 1];
        // u and v are row and column potentials; index 0 is a sentinel column that holds the row
        // being inserted, and way records the previous column on the shortest path.
        final int[] p = new int[n + 1];   // p[column] = row assigned to the column (1-based, 0 = none)
        final int[] way = new int[n + 1];

        // Rows are inserted one at a time; each pass finds a shortest augmenting path from the new
        // row to a free column.
        for (int row = 1; row <= n; row++) {
            p[0] = row;
            int column0 = 0;
            final double[] minv = new double[n + 1];
            Arrays.fill(minv, Double.POSITIVE_INFINITY);
            final boolean[] used = new boolean[n + 1];
            do {
                used[column0] = true;
                final int row0 = p[column0];
                double delta = Double.POSITIVE_INFINITY;
                int column1 = 0;
                for (int column = 1; column <= n; column++) {
                    if (!used[column]) {
                        // Reduced cost of the edge from the row last reached; minv keeps, per
                        // column, the cheapest such cost seen in this pass.
                        final double current = cost(row0 - 1, column - 1) - u[row0] - v[column];
                        if (current < minv[column]) {
                            minv[column] = current;
                            way[column] = column0;
                        }
                        if (minv[column] < delta) {
                            delta = minv[column];
                            column1 = column;
                        }
                    }
                }
                // Shifting potentials by delta makes the cheapest unused column reachable at zero
                // reduced cost while keeping reduced costs of assigned edges at 0.
                for (int column = 0; column <= n; column++) {
                    if (used[column]) {
                        u[p[column]] += delta;
                        v[column] -= delta;
                    } else {
                        minv[column] -= delta;
                    }
                }
                column0 = column1;
            } while (p[column0] != 0);
            // Walks way back to column 0, moving each row along the path one column over to
            // augment the assignment.
            do {
                final int column1 = way[column0];
                p[column0] = p[column1];
                column0 = column1;
            } while (column0 != 0);
        }

        for (int column = 1; column <= n; column++) {
            final int source = p[column] - 1;
            final int target = column - 1;
            // Drops dummy pairs and edges of weight 0 or less. For example, a source with weights
            // 3 and -2 to two targets is matched to the first; with only -2 it stays at -1.
            if (source < numOfSourceNodes && target < numOfTargetNodes && weights[source][target] > 0.0) {
                matching[source] = target;
            }
        }
        return matching;
    }

    private double cost(int source, int target) {
        // Dummy rows and columns cost 0, and clipping to max(w, 0) means a bad edge is never
        // cheaper than staying unmatched.
        if (source >= numOfSourceNodes || target >= numOfTargetNodes) {
            return 0.0;
        }
        return -Math.max(weights[source][target], 0.0);
    }
}
