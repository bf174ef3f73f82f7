/*
 * Runs a depth-first search from each initial state index, adding edge scores along every path and
 * keeping, for each index reached, the best-scoring path found so far. Subclasses supply the
 * outgoing edges through getTargets. The search stack also serves as the cycle guard, and its size
 * caps the depth. A path is stored as a copy of the stack, so its head is the end node carrying
 * the path's cumulative score.
 */
package edu.melnovex.cs.purposeful.mpg.target.parse_tree;

import com.google.common.annotations.VisibleForTesting;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntDoubleProcedure;

import java.util.ArrayDeque;
import java.util.Deque;

abstract class DepthLimitedTraverse {
    private final int maxDepth;
    private final boolean isLargeBetter;

    /**
     * An index plus the cumulative score of the path up to it. Equality and hash use only the
     * index, so a stack lookup matches a node whatever its score.
     */
    static class IndexScorePair
    {
        @VisibleForTesting
        final int index;
        @VisibleForTesting
        double score;

        private IndexScorePair(int index, double score) {
            this.index = index;
            this.score = score;
        }

        @Override
        public int hashCode() {
            return index;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof IndexScorePair)) {
                return false;
            }
            if (index == ((IndexScorePair)obj).index) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return new StringBuilder().append(index).append("=").append(score).toString();
        }
    }

    DepthLimitedTraverse(int maxDepth, boolean isLargeBetter) {
        this.maxDepth = maxDepth;
        this.isLargeBetter = isLargeBetter;
    }

    TIntObjectMap<Deque<IndexScorePair>> traverse(TIntDoubleMap scoreByInitialStateIndices) {
        // The bestPathByTag map uses -1 as its no-entry key, the config sentinel, so index -1 is
        // not usable as a real key.
        final TIntObjectMap<Deque<IndexScorePair>> bestPathByTag = new TIntObjectHashMap<>(10, 0.5F, ParseTreeConfig.NO_ENTRY_INT_KEY);

        scoreByInitialStateIndices.forEachEntry(new TIntDoubleProcedure() {
            @Override
            public boolean execute(int initialStateIndex, double score) {
                // Each initial state starts with a fresh, empty stack, while all of them share one
                // result map. A later start can therefore replace a path found from an earlier
                // one.
                traverse(initialStateIndex, score, new ArrayDeque<IndexScorePair>(), bestPathByTag);
                return true;
            }
        });

        return bestPathByTag;
    }

    private void traverse(final int sourceIndex, double score, final ArrayDeque<IndexScorePair> visited, final TIntObjectMap<Deque<IndexScorePair>> bestPathByTag) {
        IndexScorePair lastVisited = visited.peek();
        // This is the cumulative score. For example, start 3 with score 0.5 followed by edge 7
        // with score 0.2 pushes 7=0.7 on top of 3=0.5.
        final double newScore = lastVisited == null ? score : lastVisited.score + score;
        visited.push(new IndexScorePair(sourceIndex, newScore));

        Deque<IndexScorePair> existingBest = bestPathByTag.get(sourceIndex);
        // The comparison is strict, so on a tie the path found first is kept. The stored deque is
        // cloned because the live stack keeps changing as the search continues.
        if (existingBest == null || isBetter(existingBest.peek().score, newScore)) {
            bestPathByTag.put(sourceIndex, visited.clone());
        }

        final TIntDoubleMap targetScoreByIndex = getTargets(sourceIndex);
        // Expansion happens only while the stack holds at most maxDepth nodes. With maxDepth 1,
        // the start node expands but its children do not, so paths have at most maxDepth+1 nodes.
        if (targetScoreByIndex != null && visited.size() <= maxDepth) {
            targetScoreByIndex.forEachEntry(new TIntDoubleProcedure() {

                @Override
                public boolean execute(int targetIndex, double targetScore) {
                    // This skips any index already on the current path, which prevents cycles. The
                    // score in the probe pair does not matter because equals compares indices
                    // only.
                    if (!visited.contains(new IndexScorePair(targetIndex, targetScore))) {
                        traverse(targetIndex, targetScore, visited, bestPathByTag);
                    }
                    return true;
                }
            });
        }

        // Popping restores the stack for the caller's next sibling edge.
        visited.pop();
    }

    /**
     * isLargeBetter chooses the direction of comparison. The new score must strictly beat the
     * existing one.
     */
    private boolean isBetter(double existingScore, double newSocre) {
        return isLargeBetter ? newSocre > existingScore : newSocre < existingScore;
    }

    abstract TIntDoubleMap getTargets(int sourceIndex);
}
