/*
 * Finds, for one sentence, a best-response parse tree to a weighted set of opponent trees using a
 * CYK-style chart: the highest-scoring tree for the maximizer and the lowest-scoring one for the
 * minimizer. fillChart spreads each tree's productions, weighted by the tree's probability, into
 * the cells that match their spans. Scoring then runs bottom-up: lexicon and unary rules on
 * single-word cells, then binary and unary rules on wider cells, with the minimizer subtracting
 * Lagrange potentials. Cells keep best scores, back pointers and unary chains, which buildTree
 * follows down from ROOT in the full-sentence cell. Each search builds and fills a fresh chart
 * first.
 */
package edu.melnovex.cs.purposeful.mpg.target.parse_tree;

import com.google.common.annotations.VisibleForTesting;

import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.trees.LabeledScoredTreeNode;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;
import edu.stanford.nlp.util.IntTriple;
import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.ParseTreeDataSet;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.TObjectDoubleMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectDoubleHashMap;
import gnu.trove.procedure.TIntDoubleProcedure;
import gnu.trove.procedure.TIntObjectProcedure;
import gnu.trove.procedure.TObjectDoubleProcedure;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Holds one sentence and the state and word indexes. Each find call builds its own local chart, so
 * no chart state carries over from one search to the next.
 */
public class BestResponseTreeFinder {

    private static final Logger LOGGER = Logger.getLogger(BestResponseTreeFinder.class);

    /**
     * Records which child cells and child states produced a parent state's winning binary score in
     * a span cell, so buildTree can recurse into both halves.
     */
    private static class BinaryBackPointer {
        private final Cell leftChildCell;
        private final int leftChildIndex;
        private final Cell rightChildCell;
        private final int rightChildIndex;

        private BinaryBackPointer(Cell leftChildCell,
                                  int leftChildIndex,
                                  Cell rightChildCell,
                                  int rightChildIndex) {
            this.leftChildCell = leftChildCell;
            this.leftChildIndex = leftChildIndex;
            this.rightChildCell = rightChildCell;
            this.rightChildIndex = rightChildIndex;
        }
    }

    /**
     * One chart cell. A single-word cell (word non-null) keeps lexicon rule weights. A multi-word
     * cell keeps binary rule weights and back pointers instead. Both kinds keep unary rule
     * weights, best scores per state and, after the unary step, the best unary chains.
     */
    private static class Cell {
        /**
         * Summed weighted counts of tag -> word rules seen at this word, keyed by tag index; null
         * in multi-word cells.
         */
        private final TIntDoubleMap lexiconRuleScoreByIndex;
        /**
         * Summed weighted counts of binary rules whose span is exactly this cell; null in
         * single-word cells.
         */
        private final TObjectDoubleMap<IntTriple> binaryRuleScoreByIndexTriple;
                            // binaryRuleScoreByIndexTriple = {(a, b, c): s} -> (a: s, |b: s, |c: s) in CYK chart
        private final TIntObjectMap<TIntDoubleMap> unaryRuleScoreByParentIndexByChildIndex;
                            // unaryRuleScoreByParentIndexByChildIndex = {b: {a: s}} -> (a: s) in CYK chart
        private final TIntDoubleMap bestScoreByStateIndex;
        /**
         * Keyed by parent state. A later, better split overwrites the earlier pointer, so only the
         * winning split remains.
         */
        private final TIntObjectMap<BinaryBackPointer> binaryBackPointerByParentIndex;
                            // backpointers used for the binary rules applied on this cell
        private TIntObjectMap<Deque<DepthLimitedTraverse.IndexScorePair>> unaryBestPathByStateIndex;
                            // unary path with best score having this state as the top
        private final String word;

        /**
         * Builds a multi-word (span) cell.
         */
        private Cell() {
            this(null);
        }

        /**
         * A non-null word makes a lexicon cell and null makes a span cell. The lookups elsewhere
         * treat a NaN result from these tables as an absent entry.
         */
        private Cell(String word) {
            if (word != null) {
                this.lexiconRuleScoreByIndex = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
                this.binaryRuleScoreByIndexTriple = null;
                this.binaryBackPointerByParentIndex = null;
            } else {
                this.lexiconRuleScoreByIndex = null;
                this.binaryRuleScoreByIndexTriple = new TObjectDoubleHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
                this.binaryBackPointerByParentIndex = new TIntObjectHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY);
            }

            this.unaryRuleScoreByParentIndexByChildIndex = new TIntObjectHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY);
            this.bestScoreByStateIndex = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
            this.word = word;
        }

        /**
         * Adds score to the tag's running total, or starts the total at score. For example, two
         * trees with probabilities 0.3 and 0.5 that both tag this word NN leave NN at 0.8.
         */
        private void accumulateLexiconRuleScore(int tagIndex, double score) {
            lexiconRuleScoreByIndex.adjustOrPutValue(tagIndex, score, score);
        }

        private TIntDoubleMap getLexiconRuleScoreByIndex() {
            return lexiconRuleScoreByIndex;
        }

        /**
         * Stores rules under the child first, then the parent, so the unary traversal gets every
         * parent reachable from one child in a single lookup. Repeated rules sum as in the lexicon
         * case.
         */
        private void accumulateUnaryRuleScore(int parentIndex, int childIndex, double score) {
            TIntDoubleMap unaryRuleScoreByParentIndex = unaryRuleScoreByParentIndexByChildIndex.get(childIndex);
            if (unaryRuleScoreByParentIndex == null) {
                unaryRuleScoreByParentIndex = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
                unaryRuleScoreByParentIndexByChildIndex.put(childIndex, unaryRuleScoreByParentIndex);
            }
            unaryRuleScoreByParentIndex.adjustOrPutValue(parentIndex, score, score);
        }

        /**
         * Returns null when no unary rule in this cell has the given child.
         */
        private TIntDoubleMap getUnaryRuleScoreByParentIndex(int childIndex) {
            return unaryRuleScoreByParentIndexByChildIndex.get(childIndex);
        }

        /**
         * Sums the weight of one binary rule in this cell. IntTriple keys match by their three
         * indices, so the same rule from different trees lands on one entry.
         */
        private void accumulateBinaryRuleScore(IntTriple binaryRuleIndex, double score) {
            binaryRuleScoreByIndexTriple.adjustOrPutValue(binaryRuleIndex, score, score);
        }

        private TObjectDoubleMap<IntTriple> getBinaryRuleScoreByIndexTriple() {
            return binaryRuleScoreByIndexTriple;
        }

        /**
         * Read by the binary step of wider cells and overwritten by this cell's unary step.
         */
        private TIntDoubleMap getBestScoreByStateIndex() {
            return bestScoreByStateIndex;
        }

        /**
         * Returns the previous score for the state, or the map's no-entry value if there was none.
         * applyMaximizerLexiconRules relies on this return value to check that the state was
         * unset.
         */
        private double setBestScore(int stateIndex, double score) {
            return bestScoreByStateIndex.put(stateIndex, score);
        }

        /**
         * Yields the no-entry value, which callers test with isNaN, when the state has no score in
         * this cell.
         */
        private double getBestScore(int index) {
            return bestScoreByStateIndex.get(index);
        }

        /**
         * Overwrites any earlier pointer for the parent. Callers invoke it only together with
         * setBestScore when a candidate wins, which keeps pointer and score in step.
         */
        private void setBinaryBackPointer(int parentIndex,
                                          Cell leftChildCell, int leftChildIndex,
                                          Cell rightChildCell, int rightChildIndex) {
            binaryBackPointerByParentIndex.put(parentIndex, new BinaryBackPointer(leftChildCell,
                                                                                  leftChildIndex,
                                                                                  rightChildCell,
                                                                                  rightChildIndex));
        }

        /**
         * Null when no binary rule produced the state in this cell.
         */
        private BinaryBackPointer getBinaryBackPointer(int stateIndex) {
            return binaryBackPointerByParentIndex.get(stateIndex);
        }

        /**
         * Set once per cell by the unary step. The map starts null, so getUnaryBestPath must not
         * run before this.
         */
        private void setUnaryBestPathByStateIndex(TIntObjectMap<Deque<DepthLimitedTraverse.IndexScorePair>> unaryBestPathByStateIndex) {
            this.unaryBestPathByStateIndex = unaryBestPathByStateIndex;
        }

        /**
         * Null when the unary step produced no chain for the state; buildTree reads that as
         * unreachable.
         */
        private Deque<DepthLimitedTraverse.IndexScorePair> getUnaryBestPath(int stateIndex) {
            return unaryBestPathByStateIndex.get(stateIndex);
        }

        private String getWord() {
            return word;
        }
    }

    /**
     * Static switch that logs the opponent trees, chart weights and potentials at INFO before each
     * search.
     */
    static boolean DEBUG = false;
    /**
     * The sentence. Its length n fixes the chart at n rows, where row i holds the n - i spans of i
     * + 1 words.
     */
    private final String[] words;
    /**
     * Maps state labels, including ROOT and '@' states, to the integer keys used in every chart
     * table.
     */
    private final Index<String> stateIndex;
    /**
     * Used to find each lexicon cell's word when looking up the minimizer's lexicon potentials,
     * and for log output.
     */
    private final Index<String> wordIndex;
    /**
     * Depth bound handed to DepthLimitedTraverse for each cell's unary chains.
     */
    private final int maxNumberOfUnaryRules;
    /**
     * Factor applied to the probability of any rule whose parent or tag label contains '@'.
     */
    private final double scoreForSyntheticNodes;
    /**
     * Index of ROOT in stateIndex. The built tree must start from this state in the full-sentence
     * cell.
     */
    private final int rootStateTagIndex;
    /**
     * When true, failing to reach ROOT throws after dumping details at ERROR. When false, it only
     * warns and the find method returns null.
     */
    private boolean duringTraining;

    /**
     * Takes the synthetic-node factor directly and leaves duringTraining true. ROOT is looked up
     * once here; Index.indexOf gives -1 if ROOT is not in the index.
     */
    @VisibleForTesting
    BestResponseTreeFinder(String[] words,
                           Index<String> stateIndex,
                           Index<String> wordIndex,
                           int maxNumberOfUnaryRules,
                           double scoreForSyntheticNodes) {
        this.words = words;
        this.stateIndex = stateIndex;
        this.wordIndex = wordIndex;
        this.maxNumberOfUnaryRules = maxNumberOfUnaryRules;
        this.scoreForSyntheticNodes = scoreForSyntheticNodes;
        this.rootStateTagIndex = stateIndex.indexOf(ParseTreeConfig.ROOT_STATE_TAG);
        this.duringTraining = true;
    }

    /**
     * Uses the configured synthetic-node factor, then overrides the training flag that the
     * delegated constructor set.
     */
    public BestResponseTreeFinder(String[] words,
                                  Index<String> stateIndex,
                                  Index<String> wordIndex,
                                  int maxNumberOfUnaryRules,
                                  boolean duringTraining) {
        this(words, stateIndex, wordIndex, maxNumberOfUnaryRules, ParseTreeConfig.SCORE_FOR_SYNTHETIC_NODES);
        this.duringTraining = duringTraining;
    }

    /**
     * Maximizer's best response to the minimizer's trees. Scores come only from the opponent
     * trees' rule weights. The Lagrange potentials passed in are used only by the debug and error
     * output.
     */
    public LabeledScoredTreeNode findBestMaximizerResponseTree(LinkedHashSet<ParseTreeDataSet.ParseTree> minimizerTrees,
                                                               double[] minimizerProbabilities,
                                                               TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                                               TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByIndexByChildIndex,
                                                               TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex) {
        return findBestResponseTree(minimizerTrees,
                                    minimizerProbabilities,
                                    binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                    unaryLagrangePotentialsByIndexByChildIndex,
                                    lexiconLagrangePotentialsByTagIndexByWordIndex,
                                    true);
    }

    /**
     * Minimizer's best response to the maximizer's trees. Each rule's weight has its Lagrange
     * potential subtracted, and the lowest total wins. Lexicon and binary rules are limited to
     * those with a potential entry, so the potential maps decide which of those rules exist in
     * this search.
     */
    public LabeledScoredTreeNode findBestMinimizerResponseTree(LinkedHashSet<ParseTreeDataSet.ParseTree> maximizerTrees,
                                                               double[] maximizerProbabilities,
                                                               TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                                               TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByIndexByChildIndex,
                                                               TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex) {
        return findBestResponseTree(maximizerTrees,
                                    maximizerProbabilities,
                                    binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                    unaryLagrangePotentialsByIndexByChildIndex,
                                    lexiconLagrangePotentialsByTagIndexByWordIndex,
                                    false);
    }

    /**
     * Runs the chart search in three phases: fill, bottom-up scoring and tree recovery.
     * findMaximizer chooses between the two scoring families.
     */
    private LabeledScoredTreeNode findBestResponseTree(LinkedHashSet<ParseTreeDataSet.ParseTree> trees,
                                                       double[] probabilities,
                                                       TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                                       TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByIndexByChildIndex,
                                                       TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex,
                                                       boolean findMaximizer) {
        // Needs words.length >= 1, since the root lookup below reads chart[chart.length - 1].
        Cell[][] chart = initializeChart();
        // A fresh chart per search keeps the opponent weights of earlier calls out of this one.
        fillChart(trees, probabilities, chart);

        if (DEBUG) {
            printDebugDetails(Level.INFO,
                              trees,
                              probabilities,
                              chart,
                              binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                              unaryLagrangePotentialsByIndexByChildIndex,
                              lexiconLagrangePotentialsByTagIndexByWordIndex);
        }

        // apply lexicon rules and unary rules

        for (Cell lexiconCell : chart[0]) {
            // Lexicon scores must be in place before the unary step, because unary chains start
            // from the cell's best scores.
            if (findMaximizer) {
                applyMaximizerLexiconRules(lexiconCell);
                applyMaximizerUnaryRules(lexiconCell);
            } else {
                applyMinimizerLexiconRules(lexiconCell, lexiconLagrangePotentialsByTagIndexByWordIndex);
                applyMinimizerUnaryRules(lexiconCell, unaryLagrangePotentialsByIndexByChildIndex);
            }
        }

        // apply binary rules and unary rules for cells containing binary parses
        for (int spanIndex = 1; spanIndex < words.length; ++spanIndex) {
            // Row spanIndex holds spans of spanIndex + 1 words. Rows go in increasing order, so
            // both children of every split are already final when read.
            Cell[] spanCells = chart[spanIndex];
            for (int cellIndex = 0; cellIndex < spanCells.length; ++cellIndex) {
                Cell currentCell = spanCells[cellIndex];

                // apply binary rules
                for (int splitIndex = 0, endIndex = cellIndex + 1;endIndex <= cellIndex + spanIndex;++splitIndex, ++endIndex) {
                    // The left child covers words cellIndex..cellIndex + splitIndex and the right
                    // child covers endIndex..cellIndex + spanIndex. For example, with spanIndex 2
                    // and cellIndex 1 (words 1-3), split 0 pairs chart[0][1] with chart[1][2], and
                    // split 1 pairs chart[1][1] with chart[0][3].
                    Cell leftChildCell = chart[splitIndex][cellIndex];
                    Cell rightChildCell = chart[spanIndex + cellIndex - endIndex][endIndex];
                    if (findMaximizer) {
                        applyMaximizerBinaryRules(currentCell, leftChildCell, rightChildCell);
                    } else {
                        applyMinimizerBinaryRules(currentCell,
                                                  leftChildCell,
                                                  rightChildCell,
                                                  binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex);
                    }
                }

                // apply unary rules
                if (findMaximizer) {
                    // Unary rules run after all splits, so chains start from the cell's final
                    // binary scores.
                    applyMaximizerUnaryRules(currentCell);
                } else {
                    applyMinimizerUnaryRules(currentCell, unaryLagrangePotentialsByIndexByChildIndex);
                }
            }
        }

        // The single cell of the last row spans the whole sentence.
        Cell rootCell = chart[chart.length - 1][0];
        // Null here means ROOT got no unary chain in the root cell, that is, no derivation reached
        // it.
        LabeledScoredTreeNode bestResponseTree = buildTree(rootCell, rootStateTagIndex);

        if (bestResponseTree == null) {
            String errorMessage = new StringBuilder("Can't form a tree from ROOT when finding a ").append(findMaximizer ? "[maximizer]" : "[minimizer]")
                                                                                                  .append(" response for ")
                                                                                                  .append(Arrays.toString(words))
                                                                                                  .toString();
            // Dumps the whole chart and the potentials at ERROR before throwing, so the failing
            // case can be inspected.
            if (duringTraining) {
                printDebugDetails(Level.ERROR,
                                  trees,
                                  probabilities,
                                  chart,
                                  binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                  unaryLagrangePotentialsByIndexByChildIndex,
                                  lexiconLagrangePotentialsByTagIndexByWordIndex);
                throw new PurposefulBaseException(new StringBuilder(errorMessage).append(". May need to set ")
                                                                                 .append("'")
                                                                                 .append("max_number_of_unary_rules")
                                                                                 .append("'")
                                                                                 .append(" a larger value.")
                                                                                 .toString());
            }
            // Outside training, the caller receives null and must handle it.
            LOGGER.warn(errorMessage);
        }

        return bestResponseTree;
    }

    /**
     * Logs the opponent trees, per-cell rule weights and nonzero potentials between separator
     * lines at the given level.
     */
    private void printDebugDetails(Priority priority,
                                   LinkedHashSet<ParseTreeDataSet.ParseTree> trees,
                                   double[] probabilities,
                                   Cell[][] chart,
                                   TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                   TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByIndexByChildIndex,
                                   TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex) {
        LOGGER.log(priority,
                   "===================================================");
        printTrees(priority, trees, probabilities);
        printRuleScoresInChart(priority, chart);
        printLagrangePotentials(priority,
                                binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                unaryLagrangePotentialsByIndexByChildIndex,
                                lexiconLagrangePotentialsByTagIndexByWordIndex);
        LOGGER.log(priority,
                   "===================================================");
    }

    /**
     * Pairs trees with probabilities by the LinkedHashSet's iteration order, the same order
     * fillChart uses.
     */
    private void printTrees(Priority priority,
                            LinkedHashSet<ParseTreeDataSet.ParseTree> trees,
                            double[] probabilities) {
        int treeIndex = 0;
        for (ParseTreeDataSet.ParseTree tree: trees) {
            LOGGER.log(priority,
                       new StringBuilder("p=").append(probabilities[treeIndex++])
                                              .append("\n")
                                              .append(tree.getBinarizedTree().pennString())
                                              .toString());
        }
    }

    /**
     * Prints potentials negated, as the amount each rule adds to the minimizer's score, and skips
     * zero entries. The maps are nested word -> tag, left -> right -> parent, and child -> parent.
     */
    private void printLagrangePotentials(final Priority priority,
                                         TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex,
                                         TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByIndexByChildIndex,
                                         TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex) {
        lexiconLagrangePotentialsByTagIndexByWordIndex.forEachEntry(new TIntObjectProcedure<TIntDoubleMap>() {
            @Override
            public boolean execute(int wordIndex, TIntDoubleMap lexiconLagrangePotentialsByTagIndex) {
                final String word = BestResponseTreeFinder.this.wordIndex.get(wordIndex);
                lexiconLagrangePotentialsByTagIndex.forEachEntry(new TIntDoubleProcedure() {
                    @Override
                    public boolean execute(int tagIndex, double lagrangePotential) {
                        // Zero potentials leave a rule's score unchanged, so they are left out of
                        // the log.
                        if (lagrangePotential != 0d) {
                            LOGGER.log(priority,
                                       String.format("L.lagrange: %s(%d)->%s(%d) = %f",
                                                     stateIndex.get(tagIndex),
                                                     tagIndex,
                                                     word,
                                                     wordIndex,
                                                     -lagrangePotential));
                        }
                        return true;
                    }
                });
                return true;
            }
        });

        binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex.forEachEntry(new TIntObjectProcedure<TIntObjectMap<TIntDoubleMap>>() {
            @Override
            public boolean execute(int leftChildIndex, TIntObjectMap<TIntDoubleMap> binaryLagrangePotentialsByIndexByRChildIndex) {
                final String leftChild = stateIndex.get(leftChildIndex);
                binaryLagrangePotentialsByIndexByRChildIndex.forEachEntry(new TIntObjectProcedure<TIntDoubleMap>() {
                    @Override
                    public boolean execute(int rightChildIndex, TIntDoubleMap binaryLagrangePotentialsByIndex) {
                        final String rightChild = stateIndex.get(rightChildIndex);
                        binaryLagrangePotentialsByIndex.forEachEntry(new TIntDoubleProcedure() {
                            @Override
                            public boolean execute(int parentIndex, double lagrangePotential) {
                                if (lagrangePotential != 0d) {
                                    LOGGER.log(priority,
                                               String.format("B.lagrange: %s(%d)->%s(%d)|%s(%d) = %f",
                                                             stateIndex.get(parentIndex),
                                                             parentIndex,
                                                             leftChild,
                                                             leftChildIndex,
                                                             rightChild,
                                                             rightChildIndex,
                                                             -lagrangePotential));
                                }
                                return true;
                            }
                        });
                        return true;
                    }
                });
                return true;
            }
        });

        unaryLagrangePotentialsByIndexByChildIndex.forEachEntry(new TIntObjectProcedure<TIntDoubleMap>() {
            @Override
            public boolean execute(int childIndex, TIntDoubleMap unaryLagrangePotentialsByIndex) {
                final String childTag = stateIndex.get(childIndex);
                unaryLagrangePotentialsByIndex.forEachEntry(new TIntDoubleProcedure() {
                    @Override
                    public boolean execute(int unaryParentIndex, double lagrangePotential) {
                        if (lagrangePotential != 0d) {
                            LOGGER.log(priority,
                                       String.format("U.lagrange: %s(%d)->%s(%d) = %f",
                                                     stateIndex.get(unaryParentIndex),
                                                     unaryParentIndex,
                                                     childTag,
                                                     childIndex,
                                                     -lagrangePotential));
                        }
                        return true;
                    }
                });
                return true;
            }
        });
    }

    /**
     * Logs, for each cell [row, column], the accumulated lexicon, binary and unary rule weights.
     * The row is the span length minus one.
     */
    private void printRuleScoresInChart(final Priority priority, Cell[][] chart) {
        for (int i = 0;i < chart.length;i++) {
            Cell[] cells = chart[i];
            for (int j = 0;j < cells.length;j++) {
                final Cell cell = cells[j];
                final int rowIndex = i;
                final int columnIndex = j;

                // Only lexicon cells have the lexicon map and only span cells have the binary one,
                // hence the null checks.
                if (cell.lexiconRuleScoreByIndex != null) {
                    cell.lexiconRuleScoreByIndex.forEachEntry(new TIntDoubleProcedure() {
                        @Override
                        public boolean execute(int tagIndex, double score) {
                            LOGGER.log(priority,
                                       String.format("L.score[%d,%d]: %s(%d)->%s(%d) = %f",
                                                     rowIndex,
                                                     columnIndex,
                                                     stateIndex.get(tagIndex),
                                                     tagIndex,
                                                     cell.getWord(),
                                                     wordIndex.indexOf(cell.getWord()),
                                                     score));
                            return true;
                        }
                    });
                }
                if (cell.binaryRuleScoreByIndexTriple != null) {
                    cell.binaryRuleScoreByIndexTriple.forEachEntry(new TObjectDoubleProcedure<IntTriple>() {
                        @Override
                        public boolean execute(IntTriple index, double score) {
                            LOGGER.log(priority,
                                       String.format("B.score[%d,%d]: %s(%d)->%s(%d)|%s(%d) = %f",
                                                     rowIndex,
                                                     columnIndex,
                                                     stateIndex.get(index.getSource()),
                                                     index.getSource(),
                                                     stateIndex.get(index.getMiddle()),
                                                     index.getMiddle(),
                                                     stateIndex.get(index.getTarget()),
                                                     index.getTarget(),
                                                     score));
                            return true;
                        }
                    });
                }
                if (cell.unaryRuleScoreByParentIndexByChildIndex != null) {
                    cell.unaryRuleScoreByParentIndexByChildIndex.forEachEntry(new TIntObjectProcedure<TIntDoubleMap>() {
                        @Override
                        public boolean execute(int childIndex, TIntDoubleMap unaryRuleScoreByParentIndex) {
                            unaryRuleScoreByParentIndex.forEachEntry(new TIntDoubleProcedure() {
                                @Override
                                public boolean execute(int parentIndex, double score) {
                                    LOGGER.log(priority,
                                               String.format("U.score[%d,%d]: %s(%d)->%s(%d) = %f",
                                                             rowIndex,
                                                             columnIndex,
                                                             stateIndex.get(parentIndex),
                                                             parentIndex,
                                                             stateIndex.get(childIndex),
                                                             childIndex,
                                                             score));
                                    return true;
                                }
                            });
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Gives each tag that has a potential for this word the score weight - potential, where a tag
     * absent from the opponent trees has weight 0. For example, weight 0.8 and potential 0.3 give
     * 0.5, while no weight and potential 0.3 give -0.3. Tags with a weight but no potential get no
     * best score.
     */
    private void applyMinimizerLexiconRules(final Cell lexiconCell, TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex) {
        final TIntDoubleMap lexiconRuleScoreByIndex = lexiconCell.getLexiconRuleScoreByIndex();
        int wordIndex = this.wordIndex.indexOf(lexiconCell.getWord());
        Assert.isTrue(wordIndex >= 0, lexiconCell.getWord());
        // Every word of the sentence is expected to have a potential map; a missing one fails the
        // assert.
        final TIntDoubleMap lexiconLagrangePotentialsByTagIndex = lexiconLagrangePotentialsByTagIndexByWordIndex.get(wordIndex);
        Assert.notNull(lexiconLagrangePotentialsByTagIndex, new StringBuilder().append(wordIndex).toString());

        lexiconLagrangePotentialsByTagIndex.forEachEntry(new TIntDoubleProcedure() {
            @Override
            public boolean execute(int lexiconTagIndex, double lagrangePotential) {
                // A NaN here means no opponent tree tagged this word with the tag.
                double lexiconScore = lexiconRuleScoreByIndex.get(lexiconTagIndex);
                if (Double.isNaN(lexiconScore)) {
                    lexiconScore = -lagrangePotential;
                } else {
                    lexiconScore -= lagrangePotential;
                }
                // Each tag appears once in the potential map, so each is set once, and the
                // returned previous value is ignored.
                lexiconCell.setBestScore(lexiconTagIndex, lexiconScore);
                return true;
            }
        });
    }

    /**
     * Copies each observed tag weight straight into the best scores. The assert checks the tag had
     * no score yet, which holds because this runs first on a fresh cell.
     */
    private void applyMaximizerLexiconRules(final Cell lexiconCell) {
        final TIntDoubleMap lexiconRuleScoreByIndex = lexiconCell.getLexiconRuleScoreByIndex();

        lexiconRuleScoreByIndex.forEachEntry(new TIntDoubleProcedure() {
            @Override
            public boolean execute(int lexiconTagIndex, double lexiconScore) {
                Assert.isTrue(Double.isNaN(lexiconCell.setBestScore(lexiconTagIndex, lexiconScore)));
                return true;
            }
        });
    }

    /**
     * For every pair of child states with scores in this split's cells, tries each parent that has
     * a potential for that pair. The candidate is (weight - potential) + left + right, and the
     * smallest candidate across all splits wins along with its back pointer. For example, weight
     * 0.5, potential 0.2 and child scores -0.1 and 0.4 give 0.6.
     */
    private void applyMinimizerBinaryRules(final Cell currentCell,
                                           final Cell leftChildCell,
                                           final Cell rightChildCell,
                                           final TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex) {
        final TObjectDoubleMap<IntTriple> binaryRuleScoreByIndexTriple = currentCell.getBinaryRuleScoreByIndexTriple();
        final TIntDoubleMap leftChildScoreByIndex = leftChildCell.getBestScoreByStateIndex();
        final TIntDoubleMap rightChildScoreByIndex = rightChildCell.getBestScoreByStateIndex();

        leftChildScoreByIndex.forEachEntry(new TIntDoubleProcedure() {
            @Override
            public boolean execute(final int leftChildIndex, final double leftChildScore) {
                final TIntObjectMap<TIntDoubleMap> binaryLagrangePotentialsByIndexByRChildIndex = binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex.get(leftChildIndex);

                // With no potential for this left child, no binary rule can use it in the
                // minimizer search.
                if (binaryLagrangePotentialsByIndexByRChildIndex == null) {
                    return true;
                }

                rightChildScoreByIndex.forEachEntry(new TIntDoubleProcedure() {
                    @Override
                    public boolean execute(final int rightChildIndex, final double rightChildScore) {
                        final TIntDoubleMap binaryLagrangePotentialsByIndex = binaryLagrangePotentialsByIndexByRChildIndex.get(rightChildIndex);

                        // Likewise, a left/right pair without potentials has no binary rule here.
                        if (binaryLagrangePotentialsByIndex == null) {
                            return true;
                        }

                        binaryLagrangePotentialsByIndex.forEachEntry(new TIntDoubleProcedure() {
                            @Override
                            public boolean execute(int parentIndex, double lagrangePotential) {
                                // Weight of the same rule seen over this exact span in opponent
                                // trees. It is NaN when there is none, and then treated as 0.
                                double binaryScore = binaryRuleScoreByIndexTriple.get(new IntTriple(parentIndex,
                                                                                                    leftChildIndex,
                                                                                                    rightChildIndex));
                                if (Double.isNaN(binaryScore)) {
                                    binaryScore = -lagrangePotential;
                                } else {
                                    binaryScore -= lagrangePotential;
                                }

                                double candidateScore = binaryScore + leftChildScore + rightChildScore;
                                double existingScore = currentCell.getBestScore(parentIndex);
                                // Strict < keeps the first-found candidate on ties.
                                if (Double.isNaN(existingScore) || candidateScore < existingScore) {
                                    currentCell.setBestScore(parentIndex, candidateScore);
                                    currentCell.setBinaryBackPointer(parentIndex,
                                                                     leftChildCell,
                                                                     leftChildIndex,
                                                                     rightChildCell,
                                                                     rightChildIndex);
                                }
                                return true;
                            }
                        });

                        return true;
                    }
                });

                return true;
            }
        });
    }

    /**
     * Tries only binary rules that opponent trees used over this exact span. A rule applies at
     * this split when both child states have scores in the split's cells, and the largest weight
     * plus child scores wins. For example, weight 0.8 with children 0.5 and 1.2 gives 2.5,
     * replacing an earlier 2.0 from another split.
     */
    private void applyMaximizerBinaryRules(final Cell currentCell,
                                           final Cell leftChildCell,
                                           final Cell rightChildCell) {
        final TObjectDoubleMap<IntTriple> binaryRuleScoreByIndexTriple = currentCell.getBinaryRuleScoreByIndexTriple();

        binaryRuleScoreByIndexTriple.forEachEntry(new TObjectDoubleProcedure<IntTriple>() {
            @Override
            public boolean execute(IntTriple binaryRuleIndexTriple, double binaryScore) {
                int binaryRuleParentIndex = binaryRuleIndexTriple.getSource();
                int binaryRuleLeftChildIndex = binaryRuleIndexTriple.getMiddle();
                int binaryRuleRightChildIndex = binaryRuleIndexTriple.getTarget();
                // Child scores are read after the child cells' own unary step, so a child state
                // may be the head of a unary chain.
                double leftChildScore = leftChildCell.getBestScore(binaryRuleLeftChildIndex);
                double rightChildScore = rightChildCell.getBestScore(binaryRuleRightChildIndex);
                // A child state missing from this split's cells means the rule cannot be built
                // here, though another split may still supply it.
                if (Double.isNaN(leftChildScore) || Double.isNaN(rightChildScore)) {
                    return true;
                }

                double candidateScore = binaryScore + leftChildScore + rightChildScore;
                double existingScore = currentCell.getBestScore(binaryRuleParentIndex);
                // Strict > keeps the first candidate on ties, so split order decides between equal
                // scores.
                if (Double.isNaN(existingScore) || candidateScore > existingScore) {
                    currentCell.setBestScore(binaryRuleParentIndex, candidateScore);
                    currentCell.setBinaryBackPointer(binaryRuleParentIndex,
                                                     leftChildCell,
                                                     binaryRuleLeftChildIndex,
                                                     rightChildCell,
                                                     binaryRuleRightChildIndex);
                }

                return true;
            }
        });
    }

    /**
     * Extends the cell's best scores through chains of unary rules up to maxNumberOfUnaryRules
     * deep. Each step's score is formed like the lexicon and binary cases, as weight - potential.
     * The score at each returned chain's head becomes that state's best score.
     */
    private void applyMinimizerUnaryRules(final Cell cell, TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByParentIndexByChildIndex) {
        TIntDoubleMap scoreByInitialStateIndices = cell.getBestScoreByStateIndex();
        TIntObjectMap<Deque<DepthLimitedTraverse.IndexScorePair>> bestPathByStateIndex =
                new DepthLimitedTraverse(maxNumberOfUnaryRules, false) {
                    @Override
                    TIntDoubleMap getTargets(int childIndex) {
                        // Observed unary weights from this child to each parent in this cell; may
                        // be null.
                        TIntDoubleMap scoreByParentIndex = cell.getUnaryRuleScoreByParentIndex(childIndex);
                        TIntDoubleMap lagrangePotentialsByParentIndex = unaryLagrangePotentialsByParentIndexByChildIndex.get(childIndex);

                        // Without potentials for this child, the raw weights are used unchanged,
                        // null included.
                        if (lagrangePotentialsByParentIndex == null) {
                            return scoreByParentIndex;
                        }

                        // With potentials present, only parents listed there become targets, each
                        // scored weight - potential, or -potential when unobserved. Parents with a
                        // weight but no potential are dropped.
                        TIntDoubleMap combinedScoreByParentIndex = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
                        lagrangePotentialsByParentIndex.forEachEntry(new TIntDoubleProcedure() {
                            @Override
                            public boolean execute(int parentIndex, double lagrangePotential) {
                                // Self-rewrites are rejected here, as they are when the chart is
                                // filled.
                                Assert.isFalse(parentIndex == childIndex, new StringBuilder("U: ").append(parentIndex).append(" == ").append(childIndex).toString());
                                double combinedScore = scoreByParentIndex == null ? Double.NaN : scoreByParentIndex.get(parentIndex);
                                if (Double.isNaN(combinedScore)) {
                                    combinedScore = -lagrangePotential;
                                } else {
                                    combinedScore -= lagrangePotential;
                                }
                                // Checks that each parent is put only once.
                                Assert.isTrue(Double.isNaN(combinedScoreByParentIndex.put(parentIndex, combinedScore)));
                                return true;
                            }
                        });

                        return combinedScoreByParentIndex;
                    }
                }.traverse(scoreByInitialStateIndices);

        bestPathByStateIndex.forEachEntry(new TIntObjectProcedure<Deque<DepthLimitedTraverse.IndexScorePair>>() {
            @Override
            public boolean execute(int stateIndex, Deque<DepthLimitedTraverse.IndexScorePair> bestPath) {
                // Binary rules in wider cells and the root check later read these head scores.
                cell.setBestScore(stateIndex, bestPath.peek().score);
                return true;
            }
        });

        // buildTree reads these chains, and a state missing here cannot be expanded.
        cell.setUnaryBestPathByStateIndex(bestPathByStateIndex);
    }

    /**
     * Maximizer version: step scores are the observed unary weights alone, and the traversal is
     * created with true instead of false.
     */
    private void applyMaximizerUnaryRules(final Cell cell) {
        TIntDoubleMap scoreByInitialStateIndices = cell.getBestScoreByStateIndex();
        TIntObjectMap<Deque<DepthLimitedTraverse.IndexScorePair>> bestPathByStateIndex =
                new DepthLimitedTraverse(maxNumberOfUnaryRules, true) {
                    @Override
                    TIntDoubleMap getTargets(int childIndex) {
                        // May return null when this cell has no unary rule from the child.
                        return cell.getUnaryRuleScoreByParentIndex(childIndex);
                    }
                }.traverse(scoreByInitialStateIndices);

        bestPathByStateIndex.forEachEntry(new TIntObjectProcedure<Deque<DepthLimitedTraverse.IndexScorePair>>() {
            @Override
            public boolean execute(int stateIndex, Deque<DepthLimitedTraverse.IndexScorePair> bestPath) {
                cell.setBestScore(stateIndex, bestPath.peek().score);
                return true;
            }
        });

        cell.setUnaryBestPathByStateIndex(bestPathByStateIndex);
    }

    /**
     * Rebuilds the subtree for a state in a cell. First it lays out the unary chain as a line of
     * nodes from the head down, each labeled with its state and carrying the chain entry's score.
     * Below the last node it adds either the word leaf or, recursively, the two subtrees named by
     * the last state's back pointer. For example, a chain S, VP in a span cell gives S with child
     * VP, and VP's back pointer supplies VP's two children.
     */
    private LabeledScoredTreeNode buildTree(Cell cell, int stateIndex) {
        LabeledScoredTreeNode topNode = null;
        LabeledScoredTreeNode lastNode = null;
        int lastStateIndex = -1;

        Deque<DepthLimitedTraverse.IndexScorePair> unaryBestPath = cell.getUnaryBestPath(stateIndex);
        if (unaryBestPath == null) {
            // Only ROOT may lack a chain, which signals failure to the caller. Any other state was
            // reached through a back pointer and must have one.
            if (stateIndex == rootStateTagIndex) {
                return null;
            }
            Assert.canNeverHappen(new StringBuilder(String.valueOf(this.stateIndex.get(stateIndex))).append("(")
                                                                                                     .append(stateIndex)
                                                                                                     .append(") have no unary path.")
                                                                                                     .toString());
        }
        // The first pair becomes the top node and each later pair becomes the child of the
        // previous one, so the deque runs from the top state down.
        for (DepthLimitedTraverse.IndexScorePair indexScorePair : unaryBestPath) {
            String tag = Assert.notNull(this.stateIndex.get(indexScorePair.index), new StringBuilder().append(stateIndex).toString());
            CoreLabel label = new CoreLabel();
            label.setValue(tag);
            LabeledScoredTreeNode node = new LabeledScoredTreeNode(label, indexScorePair.score);
            if (topNode == null) {
                topNode = node;
            } else {
                lastNode.addChild(node);
            }
            lastNode = node;
            lastStateIndex = indexScorePair.index;
        }

        // In a single-word cell, the bottom state came from a lexicon rule, so the word becomes
        // its leaf.
        if (cell.word != null) {
            CoreLabel wordLabel = new CoreLabel();
            wordLabel.setValue(cell.getWord());
            lastNode.addChild(new LabeledScoredTreeNode(wordLabel));
        } else {
            // In a span cell, the bottom state came from a binary rule, and its back pointer names
            // the child cells and states to expand next.
            BinaryBackPointer backPointer = cell.getBinaryBackPointer(lastStateIndex);
            LabeledScoredTreeNode leftChildTree = buildTree(backPointer.leftChildCell, backPointer.leftChildIndex);
            LabeledScoredTreeNode rightChildTree = buildTree(backPointer.rightChildCell, backPointer.rightChildIndex);
            lastNode.addChild(leftChildTree);
            lastNode.addChild(rightChildTree);
        }

        return topNode;
    }

    /**
     * Turns the weighted opponent trees into rule weights per chart cell. Every internal node of
     * each binarized tree is classed as a lexicon (preterminal), unary or binary production and
     * added to the cell of its span. probabilities must line up with the set's iteration order.
     */
    private void fillChart(LinkedHashSet<ParseTreeDataSet.ParseTree> trees,
                           double[] probabilities,
                           Cell[][] chart) {
        int treeIndex = 0;
        for (ParseTreeDataSet.ParseTree tree: trees) {
            double probability = probabilities[treeIndex++];
            // Trees with roughly zero probability create no chart entries at all.
            if (Misc.roughlyEquals(probability, 0d)) {
                continue;
            }
            Tree binarizedTree = tree.getBinarizedTree();
            // Iterates every node of the tree, leaves included.
            for (final Tree treeProduction : binarizedTree) {
                if (treeProduction.isLeaf()) {
                    // skip leaf nodes when counting rule productions; lexicon
                    // rule is done before processing the leaves
                    continue;
                }

                // Preterminals are tested before unary rewrites because a preterminal also has
                // exactly one child.
                if (treeProduction.isPreTerminal()) {
                    Assert.isTrue(treeProduction.numChildren() == 1);
                    indexLexiconRuleIntoChart(treeProduction, probability, chart);
                } else if (treeProduction.isUnaryRewrite()) {
                    indexUnaryRuleIntoChart(treeProduction, probability, chart);
                } else {
                    // A node that is neither a preterminal nor a unary rewrite must have exactly
                    // two children.
                    Assert.isTrue(treeProduction.numChildren() == 2);
                    indexBinaryRuleIntoChart(treeProduction, probability, chart);
                }
            }
        }
    }

    /**
     * Maps the three labels to state indexes, each of which must exist, and adds the probability,
     * scaled when the parent contains '@', to the rule's entry in the cell of this node's span.
     */
    private void indexBinaryRuleIntoChart(final Tree production, final double probability, Cell[][] chart) {
        String parentState = production.value();
        int parentIndex = stateIndex.indexOf(parentState);
        Assert.isTrue(parentIndex >= 0, parentState);
        final Tree leftChildNode = production.children()[0];
        final Tree rightChildNode = production.children()[1];
        String leftChildState = leftChildNode.value();
        String rightChildState = rightChildNode.value();
        final int leftChildIndex = stateIndex.indexOf(leftChildState);
        final int rightChildIndex = stateIndex.indexOf(rightChildState);
        Assert.isTrue(leftChildIndex >= 0, leftChildState);
        Assert.isTrue(rightChildIndex >= 0, rightChildState);
        // For example, probability 0.4 with scoreForSyntheticNodes 0.5 gives 0.2 for an '@' parent
        // and 0.4 otherwise.
        double score = isSynthetic(parentState) ? probability * scoreForSyntheticNodes : probability;
        Cell cell = locateXnaryRuleCell(production, chart);
        cell.accumulateBinaryRuleScore(new IntTriple(parentIndex, leftChildIndex, rightChildIndex), score);
    }

    /**
     * Same as the binary case, for parent -> child. A rule whose parent and child are the same
     * state fails the assert.
     */
    private void indexUnaryRuleIntoChart(final Tree production, final double probability, Cell[][] chart) {
        String parentState = production.value();
        int parentIndex = stateIndex.indexOf(parentState);
        Assert.isTrue(parentIndex >= 0, parentState);
        final Tree childNode = production.children()[0];
        String childState = childNode.value();
        final int childIndex = stateIndex.indexOf(childState);
        Assert.isTrue(childIndex >= 0, childState);
        Assert.isFalse(parentIndex == childIndex, new StringBuilder("U: ").append(parentIndex).append(" == ").append(childIndex).toString());
        double score = isSynthetic(parentState) ? probability * scoreForSyntheticNodes : probability;
        Cell cell = locateXnaryRuleCell(production, chart);
        cell.accumulateUnaryRuleScore(parentIndex, childIndex, score);
    }

    /**
     * Adds the tag's weight at the word's single-word cell. Only the tag is checked against
     * stateIndex here; the word is checked later by the minimizer's lexicon step.
     */
    private void indexLexiconRuleIntoChart(final Tree production, final double probability, Cell[][] chart) {
        Cell cell = locateLexiconRuleCell(production, chart);
        final String tag = production.value();
        final int tagStateIndex = stateIndex.indexOf(tag);
        Assert.isTrue(tagStateIndex >= 0, tag);
        double score = isSynthetic(tag) ? probability * scoreForSyntheticNodes : probability;
        cell.accumulateLexiconRuleScore(tagStateIndex, score);
    }

    /**
     * Span ends are inclusive leaf positions, so span (2, 4) covers three words and maps to
     * chart[2][2].
     */
    private Cell locateXnaryRuleCell(Tree production, Cell[][] chart) {
        IntPair span = production.getSpan();
        return chart[span.getTarget() - span.getSource()][span.getSource()];
    }

    /**
     * A preterminal covers one word, so its span must start and end at the same position.
     */
    private Cell locateLexiconRuleCell(Tree production, Cell[][] chart) {
        IntPair span = production.getSpan();
        Assert.isTrue(span.getSource() == span.getTarget(),
                new StringBuilder("Lexicon rule span: ").append(span.getSource()).append(" != ").append(span.getTarget()).toString());
        return chart[0][span.getSource()];
    }

    /**
     * Builds the triangular chart. Row i has n - i cells, one per starting word of a span of i + 1
     * words, and row 0 cells carry their word.
     */
    private Cell[][] initializeChart() {
        int sentenceLength = words.length;
        Cell[][] chart = new Cell[sentenceLength][];
        for (int i = 0;i < sentenceLength;i++) {
            chart[i] = new Cell[sentenceLength - i];
            int rowLength = sentenceLength - i;
            for (int j = 0;j < rowLength;++j) {
                chart[i][j] = i == 0 ? new Cell(words[j]) : new Cell();
            }
        }
        return chart;
    }



    /**
     * Labels containing '@' mark synthetic states, whose rule weights are scaled by
     * scoreForSyntheticNodes.
     */
    private boolean isSynthetic(String label) {
        if (label.indexOf('@') > -1) {
            return true;
        }
        return false;
    }
}
