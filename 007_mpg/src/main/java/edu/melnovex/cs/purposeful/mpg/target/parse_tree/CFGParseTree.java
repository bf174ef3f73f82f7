/*
 * Runs parsing of one sentence as a two-player game over binarized trees.
 * computeLagrangePotentials turns thetas into one potential per production and into nested lookup
 * maps, and the best-response tree finder reads those maps to build the maximizer and minimizer
 * trees. Scores between trees compare cached per-tree sets of production keys. Feature
 * expectations and potential sums instead walk each tree's productions and map them to rows of the
 * instance's feature matrices. The potential maps and the production cache are shared state:
 * computeLagrangePotentials resets both, and the best-response methods rebuild the maps when
 * handed a different potentials array.
 */
package edu.melnovex.cs.purposeful.mpg.target.parse_tree;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.ParseTreeDataSet;
import edu.melnovex.cs.purposeful.mpg.target.OptimizationTarget;

import edu.stanford.nlp.ling.Word;
import edu.stanford.nlp.parser.lexparser.ExhaustivePCFGParser;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;
import edu.stanford.nlp.util.IntTriple;
import edu.stanford.nlp.util.ScoredObject;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntIntMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.TObjectDoubleMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectDoubleHashMap;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.Vector;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

/**
 * Parsing as a game over binarized parse trees of one sentence. The score of a tree against
 * another is the weighted number of productions they share at the same span (tags by position,
 * unary and binary rules by span, whatever the split); productions whose parent is a synthetic
 * '@' node weigh SCORE_FOR_SYNTHETIC_NODES. Features and thetas are laid out as [lexicon | unary |
 * binary] features; the Lagrange potentials as [one per (position, tag) row of the lexicon feature
 * matrix | one per unary rule | one per binary rule].
 *
 * The initial permutations are the tree with the largest potential under the thetas last given to
 * computeLagrangePotentials (and, when use_cyk_to_generate_initial_parse_trees is set, the k best
 * trees of a PCFG parser over the training grammar), so computeLagrangePotentials must come first.
 */
public class CFGParseTree implements OptimizationTarget<ParseTreeDataSet.ParseTree, ParseTreeDataSet.ParseTreeDataSetInstance> {
    private static final Logger LOGGER = Logger.getLogger(CFGParseTree.class);

    /**
     * Per-sentence data: feature matrices, grammar, lexicon, gold tree and gold counts; every
     * other field is derived from it in initialize.
     */
    private ParseTreeDataSet.ParseTreeDataSetInstance instance;
    private String[] words;
    /**
     * Word-index id of each sentence position; initialize asserts every word is known to the
     * index.
     */
    private int[] wordIndices;
    private Index<String> stateIndex;
    /**
     * Tag state index to that tag's slot within one position's block of numOfTags lexicon rows;
     * its size is numOfTags.
     */
    private TIntIntMap orderIndexByTagStateIndex;
    private int numOfTags;
    /**
     * Column counts of the three feature matrices, which are also the lengths of the three theta
     * blocks.
     */
    private int numOfLexiconFeatures;
    private int numOfUnaryFeatures;
    private int numOfBinaryFeatures;
    /**
     * Sizes of the rule order maps; potential arrays are laid out assuming the unary and binary
     * feature matrices have exactly these many rows.
     */
    private int numOfUnaryRules;
    private int numOfBinaryRules;

    private TreeHelper treeHelper;
    private BestResponseTreeFinder bestResponseTreeFinder;
    /**
     * Null unless initialize ran with duringTraining set.
     */
    private Vector goldenFeatureValues;
    /**
     * Built lazily on first use and then reused for the rest of this instance.
     */
    private List<ParseTreeDataSet.ParseTree> cykParseTrees;

    // potentials from the last computeLagrangePotentials, and the maps the tree finder reads
    private double[] lagrangePotentials;
    private TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex;
    private TIntObjectMap<TIntDoubleMap> unaryLagrangePotentialsByIndexByChildIndex;
    private TIntObjectMap<TIntDoubleMap> lexiconLagrangePotentialsByTagIndexByWordIndex;

    // weighted productions of each tree of the current game, by identity (equal ParseTrees may differ in binarization)
    private final Map<ParseTreeDataSet.ParseTree, TObjectDoubleMap<String>> productionsByTree = Collections.synchronizedMap(new IdentityHashMap<>());

    public CFGParseTree() {
    }

    /**
     * Must run before any other method, and again for each sentence, since every field describes
     * one instance.
     */
    @Override
    public void initialize(ParseTreeDataSet.ParseTreeDataSetInstance initialData, boolean duringTraining) {
        this.instance = initialData;
        this.words = initialData.getWords();
        this.stateIndex = initialData.getStateIndex();
        this.orderIndexByTagStateIndex = initialData.getOrderIndexByTagStateIndex();
        this.numOfTags = orderIndexByTagStateIndex.size();
        this.numOfLexiconFeatures = initialData.getLexiconFeatureMatrix().numColumns();
        this.numOfUnaryFeatures = initialData.getUnaryFeatureMatrix().numColumns();
        this.numOfBinaryFeatures = initialData.getBinaryFeatureMatrix().numColumns();
        this.numOfUnaryRules = initialData.getOrderIndexByUnaryRule().size();
        this.numOfBinaryRules = initialData.getOrderIndexByBinaryRule().size();

        this.wordIndices = new int[words.length];
        for (int position = 0; position < words.length; position++) {
            // indexOf yields -1 for an unknown word, which fails the assertion with that word as
            // the message.
            wordIndices[position] = initialData.getWordIndex().indexOf(words[position]);
            Assert.isTrue(wordIndices[position] >= 0, words[position]);
        }

        this.treeHelper = new TreeHelper(initialData.getOptions());
        this.bestResponseTreeFinder = new BestResponseTreeFinder(words, stateIndex, initialData.getWordIndex(),
                                                                 initialData.getMaxUnaryLength(), duringTraining);

        // Outside training no gold vector is built, so getGoldenFeatureValues returns null.
        if (duringTraining) {
            this.goldenFeatureValues = computeGoldenFeatureValues();
        }
    }

    /**
     * Sums the feature rows of the gold productions into one vector: each set bit of the lexicon
     * BitSet adds its row once, and each unary or binary order index adds its row count times into
     * its block. Example: a binary rule used twice in the gold tree with row [0.5, 1] adds [1, 2]
     * starting at numOfLexiconFeatures + numOfUnaryFeatures.
     */
    private Vector computeGoldenFeatureValues() {
        Vector values = new DenseVector(numOfLexiconFeatures + numOfUnaryFeatures + numOfBinaryFeatures);

        BitSet goldLexiconExistences = instance.getGoldLexiconExistences();
        // Standard BitSet walk; it stops when nextSetBit returns -1.
        for (int row = goldLexiconExistences.nextSetBit(0); row >= 0; row = goldLexiconExistences.nextSetBit(row + 1)) {
            addRow(values, instance.getLexiconFeatureMatrix(), row, 0, 1.0);
        }
        instance.getGoldUnaryCountByIndex().forEachEntry((orderIndex, count) -> {
            addRow(values, instance.getUnaryFeatureMatrix(), orderIndex, numOfLexiconFeatures, count);
            // Returning true keeps Trove's forEachEntry going; false would stop after the first
            // entry.
            return true;
        });
        instance.getGoldBinaryCountByIndex().forEachEntry((orderIndex, count) -> {
            addRow(values, instance.getBinaryFeatureMatrix(), orderIndex, numOfLexiconFeatures + numOfUnaryFeatures, count);
            return true;
        });
        return values;
    }

    /**
     * values[offset + c] += weight * matrix[row][c] for every column c; the offset places the row
     * inside its theta block.
     */
    private static void addRow(Vector values, Matrix matrix, int row, int offset, double weight) {
        for (int column = 0; column < matrix.numColumns(); column++) {
            values.add(offset + column, weight * matrix.get(row, column));
        }
    }

    /**
     * Adds the maximizer's weight for each production key the minimizer also has. Since the weight
     * depends only on the key's label, both trees carry the same weight for a shared key. Example:
     * sharing one plain binary production and one '@' production scores 1.0 +
     * SCORE_FOR_SYNTHETIC_NODES.
     */
    @Override
    public double computeScore(ParseTreeDataSet.ParseTree maximizerPermutation, ParseTreeDataSet.ParseTree minimizerPermutation) {
        final TObjectDoubleMap<String> maximizerProductions = getProductions(maximizerPermutation);
        final TObjectDoubleMap<String> minimizerProductions = getProductions(minimizerPermutation);
        // One-element array, because a lambda cannot assign a captured local.
        final double[] score = new double[1];
        maximizerProductions.forEachEntry((production, weight) -> {
            if (minimizerProductions.containsKey(production)) {
                score[0] += weight;
            }
            return true;
        });
        return score[0];
    }

    /**
     * Each non-leaf node gives the key "spanStart spanEnd label childLabels..."; child spans are
     * left out, so the split point does not matter. A key repeated within one tree is stored once,
     * so it scores once. The node spans must already be set on the binarized tree.
     */
    private TObjectDoubleMap<String> getProductions(ParseTreeDataSet.ParseTree parseTree) {
        TObjectDoubleMap<String> productions = productionsByTree.get(parseTree);
        if (productions == null) {
            productions = new TObjectDoubleHashMap<>();
            for (Tree node : parseTree.getBinarizedTree()) {
                if (node.isLeaf()) {
                    continue;
                }
                IntPair span = node.getSpan();
                StringBuilder key = new StringBuilder().append(span.getSource()).append(' ').append(span.getTarget())
                        .append(' ').append(node.value());
                for (Tree child : node.children()) {
                    // A leaf child adds an empty label, so a tag's key holds its span but not the
                    // word.
                    key.append(' ').append(child.isLeaf() ? "" : child.value());
                }
                productions.put(key.toString(), isSynthetic(node.value()) ? ParseTreeConfig.SCORE_FOR_SYNTHETIC_NODES : 1.0);
            }
            productionsByTree.put(parseTree, productions);
        }
        return productions;
    }

    /**
     * Any '@' in the label marks a node created by binarization.
     */
    private static boolean isSynthetic(String label) {
        return label.indexOf('@') > -1;
    }

    @Override
    public Set<ParseTreeDataSet.ParseTree> getInitialMaximizerPermutations() {
        return getInitialPermutations();
    }

    @Override
    public Set<ParseTreeDataSet.ParseTree> getInitialMinimizerPermutations() {
        return getInitialPermutations();
    }

    /**
     * Both players start from the same set, and the finder must have maps, hence the null check on
     * the potentials.
     */
    private Set<ParseTreeDataSet.ParseTree> getInitialPermutations() {
        Assert.notNull(lagrangePotentials, "computeLagrangePotentials must be called first.");
        Set<ParseTreeDataSet.ParseTree> trees = new LinkedHashSet<>();

        // The minimizer's response to no tree at all: the tree with the largest potential.
        Tree bestPotentialTree = bestResponseTreeFinder.findBestMinimizerResponseTree(new LinkedHashSet<>(), new double[0],
                binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex, unaryLagrangePotentialsByIndexByChildIndex,
                lexiconLagrangePotentialsByTagIndexByWordIndex);
        // The finder may return null when no tree can be built from the current maps.
        if (bestPotentialTree != null) {
            trees.add(toParseTree(bestPotentialTree));
        }

        // Without a potential tree the PCFG trees are added even if the flag is off. The
        // LinkedHashSet keeps insertion order and drops trees that ParseTree's equals reports as
        // duplicates.
        if (ParseTreeConfig.USE_CYK_TO_GENERATE_INITIAL_PARSE_TREES || trees.isEmpty()) {
            trees.addAll(getCYKParseTrees());
        }
        return trees;
    }

    /**
     * The k best trees of a PCFG parser over the training grammar and lexicon, k =
     * num_of_initial_parse_trees.
     */
    private synchronized List<ParseTreeDataSet.ParseTree> getCYKParseTrees() {
        // Synchronized with the null check, so the parser runs at most once per instance even when
        // both players ask for seeds at the same time.
        if (cykParseTrees == null) {
            cykParseTrees = new ArrayList<>();
            ExhaustivePCFGParser parser = new ExhaustivePCFGParser(instance.getBinaryGrammar(), instance.getUnaryGrammar(),
                    instance.getLexicon(), instance.getOptions(), stateIndex, instance.getWordIndex(), instance.getTagIndex());
            List<Word> sentence = new ArrayList<>(words.length);
            for (String word : words) {
                sentence.add(new Word(word));
            }
            // On failure the cached list stays empty, so later calls neither reparse nor log
            // again.
            if (parser.parse(sentence) && parser.hasParse()) {
                // Math.max keeps at least one parse requested when the configured count is zero or
                // negative.
                for (ScoredObject<Tree> scoredTree : parser.getKBestParses(Math.max(1, ParseTreeConfig.NUM_OF_INITIAL_PARSE_TREES))) {
                    Tree tree = scoredTree.object();
                    // Trees that do not cover every word are dropped, matching
                    // isLegalMaximizerPermutation.
                    if (tree != null && tree.yield().size() == words.length) {
                        cykParseTrees.add(toParseTree(tree));
                    }
                }
            } else {
                LOGGER.warn(new StringBuilder("The PCFG parser found no parse for ").append(String.join(" ", words)).toString());
            }
        }
        return cykParseTrees;
    }

    private ParseTreeDataSet.ParseTree toParseTree(Tree binarizedTree) {
        // The copy is debinarized, so the binarized tree kept alongside it is unaffected by
        // whatever debinarize does to its argument.
        Tree normalizedTree = treeHelper.debinarize(binarizedTree.deepCopy());
        return new ParseTreeDataSet.ParseTree(normalizedTree, binarizedTree, words.length);
    }

    /**
     * Each potential is the dot product of one feature-matrix row with that matrix's theta block.
     * Example: lexicon row [1, 0.5] with thetas [2, -2] gives 1.0.
     */
    @Override
    public double[] computeLagrangePotentials(double[] thetas) {
        Assert.isTrue(thetas.length == numOfLexiconFeatures + numOfUnaryFeatures + numOfBinaryFeatures,
                new StringBuilder("length of thetas [").append(thetas.length).append("] != number of features [")
                        .append(numOfLexiconFeatures + numOfUnaryFeatures + numOfBinaryFeatures).append("]").toString());
        // The lexicon matrix must have one row per (position, tag slot), that is words.length *
        // numOfTags rows.
        final int numOfLexiconRows = words.length * numOfTags;
        final double[] potentials = new double[numOfLexiconRows + numOfUnaryRules + numOfBinaryRules];

        fillPotentials(instance.getLexiconFeatureMatrix(), thetas, 0, potentials, 0);
        fillPotentials(instance.getUnaryFeatureMatrix(), thetas, numOfLexiconFeatures, potentials, numOfLexiconRows);
        fillPotentials(instance.getBinaryFeatureMatrix(), thetas, numOfLexiconFeatures + numOfUnaryFeatures, potentials,
                       numOfLexiconRows + numOfUnaryRules);

        // The maps are built before the array is stored, so ensurePotentialMaps later recognizes
        // this exact array by reference.
        buildPotentialMaps(potentials);
        this.lagrangePotentials = potentials;
        // a new game starts: forget the productions of the last game's trees
        productionsByTree.clear();
        return potentials;
    }

    /**
     * Writes featureMatrix.numRows() potentials starting at potentialOffset, reading thetas from
     * thetaOffset for that many columns.
     */
    private static void fillPotentials(Matrix featureMatrix, double[] thetas, int thetaOffset, double[] potentials, int potentialOffset) {
        for (int row = 0; row < featureMatrix.numRows(); row++) {
            double potential = 0.0;
            for (int column = 0; column < featureMatrix.numColumns(); column++) {
                potential += thetas[thetaOffset + column] * featureMatrix.get(row, column);
            }
            potentials[potentialOffset + row] = potential;
        }
    }

    /**
     * Turns the flat array into the nested maps the tree finder reads: word index to tag to
     * potential, child to parent for unary rules, and left child to right child to parent for
     * binary rules. The fields are assigned only at the end, so they never mix old and new maps.
     */
    private void buildPotentialMaps(final double[] potentials) {
        // Lexicon potentials are looked up by word; a word seen twice keeps its first position's.
        final TIntObjectMap<TIntDoubleMap> lexiconMap = new TIntObjectHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY);
        for (int position = 0; position < words.length; position++) {
            if (lexiconMap.containsKey(wordIndices[position])) {
                continue;
            }
            final TIntDoubleMap potentialByTag = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
            // Example: with 3 tags, position 2 uses rows 6, 7 and 8, picked by each tag's slot.
            final int baseRow = position * numOfTags;
            orderIndexByTagStateIndex.forEachEntry((tagStateIndex, orderIndex) -> {
                potentialByTag.put(tagStateIndex, potentials[baseRow + orderIndex]);
                return true;
            });
            lexiconMap.put(wordIndices[position], potentialByTag);
        }

        // Unary potentials start right after the words.length * numOfTags lexicon rows.
        final int unaryOffset = words.length * numOfTags;
        final TIntObjectMap<TIntDoubleMap> unaryMap = new TIntObjectHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY);
        instance.getOrderIndexByUnaryRule().forEachEntry((rule, orderIndex) -> {
            TIntDoubleMap potentialByParent = unaryMap.get(rule.getTarget());
            if (potentialByParent == null) {
                potentialByParent = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
                unaryMap.put(rule.getTarget(), potentialByParent);
            }
            // The IntPair holds (parent, child), as forEachProduction builds it, so the outer key
            // is the child.
            potentialByParent.put(rule.getSource(), potentials[unaryOffset + orderIndex]);
            return true;
        });

        final int binaryOffset = unaryOffset + numOfUnaryRules;
        final TIntObjectMap<TIntObjectMap<TIntDoubleMap>> binaryMap = new TIntObjectHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY);
        instance.getOrderIndexByBinaryRule().forEachEntry((rule, orderIndex) -> {
            // The IntTriple holds (parent, left child, right child), so the maps nest left child,
            // then right child, then parent.
            TIntObjectMap<TIntDoubleMap> byRightChild = binaryMap.get(rule.getMiddle());
            if (byRightChild == null) {
                byRightChild = new TIntObjectHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY);
                binaryMap.put(rule.getMiddle(), byRightChild);
            }
            TIntDoubleMap potentialByParent = byRightChild.get(rule.getTarget());
            if (potentialByParent == null) {
                potentialByParent = new TIntDoubleHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_DOUBLE_VALUE);
                byRightChild.put(rule.getTarget(), potentialByParent);
            }
            potentialByParent.put(rule.getSource(), potentials[binaryOffset + orderIndex]);
            return true;
        });

        this.lexiconLagrangePotentialsByTagIndexByWordIndex = lexiconMap;
        this.unaryLagrangePotentialsByIndexByChildIndex = unaryMap;
        this.binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex = binaryMap;
    }

    /**
     * Reads the passed array, not the maps, and adds one potential per production visit. A
     * production that occurs twice counts twice, unlike in computeScore. Example: tag rows 0 and 4
     * plus binary rule 2 give p[0] + p[4] + p[binaryOffset + 2].
     */
    @Override
    public double aggregateLagrangePotentials(ParseTreeDataSet.ParseTree minimizerPermutation, double[] lagrangePotentials) {
        final double[] sum = new double[1];
        final int unaryOffset = words.length * numOfTags;
        final int binaryOffset = unaryOffset + numOfUnaryRules;
        forEachProduction(minimizerPermutation, (kind, row) -> {
            int offset = kind == 0 ? 0 : kind == 1 ? unaryOffset : binaryOffset;
            sum[0] += lagrangePotentials[offset + row];
        });
        return sum[0];
    }

    /**
     * Callback for forEachProduction; row is already the row of the matching feature matrix.
     */
    private interface ProductionVisitor {
        /**
         * kind: 0 lexicon (row of the lexicon feature matrix), 1 unary, 2 binary (rule order index).
         */
        void visit(int kind, int row);
    }

    /**
     * Productions of rules unknown to the training grammar (possible only in PCFG seed trees) have
     * neither features nor potentials and are skipped.
     */
    private void forEachProduction(ParseTreeDataSet.ParseTree parseTree, ProductionVisitor visitor) {
        for (Tree node : parseTree.getBinarizedTree()) {
            if (node.isLeaf()) {
                continue;
            }
            // indexOf gives -1 for a label that is not a known state.
            int parentIndex = stateIndex.indexOf(node.value());
            // Tested before the unary case, so a tag node is never looked up as a unary rule.
            if (node.isPreTerminal()) {
                // A negative order index means skip. For an unknown key this relies on the maps'
                // no-entry value being negative.
                int orderIndex = parentIndex < 0 ? -1 : orderIndexByTagStateIndex.get(parentIndex);
                if (orderIndex >= 0) {
                    // The row is the tag's position (span start) times numOfTags plus the tag's
                    // slot.
                    visitor.visit(0, node.getSpan().getSource() * numOfTags + orderIndex);
                }
            } else if (node.isUnaryRewrite()) {
                int orderIndex = instance.getOrderIndexByUnaryRule().get(new IntPair(parentIndex, stateIndex.indexOf(node.getChild(0).value())));
                if (orderIndex >= 0) {
                    visitor.visit(1, orderIndex);
                }
            } else {
                // Any node with more than one child is read as binary from its first two children.
                int orderIndex = instance.getOrderIndexByBinaryRule().get(new IntTriple(parentIndex,
                        stateIndex.indexOf(node.getChild(0).value()), stateIndex.indexOf(node.getChild(1).value())));
                if (orderIndex >= 0) {
                    visitor.visit(2, orderIndex);
                }
            }
        }
    }

    /**
     * A legal tree spans the whole sentence under ROOT.
     */
    @Override
    public boolean isLegalMaximizerPermutation(ParseTreeDataSet.ParseTree permutation) {
        // Null is illegal; yield counts leaves, so the tree must have exactly one leaf per word.
        return permutation != null && ParseTreeConfig.ROOT_STATE_TAG.equals(permutation.getBinarizedTree().value())
                && permutation.getBinarizedTree().yield().size() == words.length;
    }

    @Override
    public boolean isLegalMinimizerPermutation(ParseTreeDataSet.ParseTree permutation) {
        return isLegalMaximizerPermutation(permutation);
    }

    @Override
    public ParseTreeDataSet.ParseTree getGoldenPermutation() {
        return instance.getGoldParseTree();
    }

    @Override
    public Vector getGoldenFeatureValues() {
        return goldenFeatureValues;
    }

    /**
     * Probability-weighted sum of the feature rows of every production of each minimizer tree.
     * Probabilities are matched to trees by the set's iteration order, so the array must follow
     * that order. Example: trees at 0.75 and 0.25 that both use unary rule r add r's row with
     * total weight 1.0.
     */
    @Override
    public Vector computeExpectedFeatureValues(double[] minimizerProbabilities,
                                               LinkedHashSet<ParseTreeDataSet.ParseTree> minimizerPermutations) {
        final Vector values = new DenseVector(numOfLexiconFeatures + numOfUnaryFeatures + numOfBinaryFeatures);
        int treeIndex = 0;
        for (ParseTreeDataSet.ParseTree tree : minimizerPermutations) {
            final double probability = minimizerProbabilities[treeIndex++];
            // Trees whose probability is within Misc's tolerance of zero add nothing and are
            // skipped.
            if (Misc.roughlyEquals(probability, 0.0)) {
                continue;
            }
            forEachProduction(tree, (kind, row) -> {
                if (kind == 0) {
                    addRow(values, instance.getLexiconFeatureMatrix(), row, 0, probability);
                } else if (kind == 1) {
                    addRow(values, instance.getUnaryFeatureMatrix(), row, numOfLexiconFeatures, probability);
                } else {
                    addRow(values, instance.getBinaryFeatureMatrix(), row, numOfLexiconFeatures + numOfUnaryFeatures, probability);
                }
            });
        }
        return values;
    }

    /**
     * Value = sum over minimizer trees j of q_j * (score(response, tree_j) - potential(tree_j));
     * null when the finder builds no tree. Example: q = [0.5, 0.5], scores 3 and 1, potentials 0.4
     * and 0.6 give 0.5 * 2.6 + 0.5 * 0.4 = 1.5.
     */
    @Override
    public Pair<ParseTreeDataSet.ParseTree, Double> findBestMaximizerResponsePermutation(double[] minimizerProbabilities,
                                                                                       LinkedHashSet<ParseTreeDataSet.ParseTree> existingMinimizerPermutations,
                                                                                       double[] lagrangePotentials) {
        ensurePotentialMaps(lagrangePotentials);
        Tree tree = bestResponseTreeFinder.findBestMaximizerResponseTree(existingMinimizerPermutations, minimizerProbabilities,
                binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex, unaryLagrangePotentialsByIndexByChildIndex,
                lexiconLagrangePotentialsByTagIndexByWordIndex);
        if (tree == null) {
            return null;
        }
        ParseTreeDataSet.ParseTree response = toParseTree(tree);
        double value = 0.0;
        int treeIndex = 0;
        for (ParseTreeDataSet.ParseTree minimizerTree : existingMinimizerPermutations) {
            double probability = minimizerProbabilities[treeIndex++];
            value += probability * (computeScore(response, minimizerTree) - aggregateLagrangePotentials(minimizerTree, lagrangePotentials));
        }
        return Pair.of(response, value);
    }

    /**
     * Value = -potential(response) + sum over maximizer trees i of p_i * score(tree_i, response).
     * Example: potential 2, one maximizer tree with p = 1 and score 5 gives 3.
     */
    @Override
    public Pair<ParseTreeDataSet.ParseTree, Double> findBestMinimizerResponsePermutation(double[] maximizerProbabilities,
                                                                                       LinkedHashSet<ParseTreeDataSet.ParseTree> existingMaximizerPermutations,
                                                                                       double[] lagrangePotentials) {
        ensurePotentialMaps(lagrangePotentials);
        Tree tree = bestResponseTreeFinder.findBestMinimizerResponseTree(existingMaximizerPermutations, maximizerProbabilities,
                binaryLagrangePotentialsByIndexByRChildIndexByLChildIndex, unaryLagrangePotentialsByIndexByChildIndex,
                lexiconLagrangePotentialsByTagIndexByWordIndex);
        if (tree == null) {
            return null;
        }
        ParseTreeDataSet.ParseTree response = toParseTree(tree);
        double value = -aggregateLagrangePotentials(response, lagrangePotentials);
        int treeIndex = 0;
        for (ParseTreeDataSet.ParseTree maximizerTree : existingMaximizerPermutations) {
            value += maximizerProbabilities[treeIndex++] * computeScore(maximizerTree, response);
        }
        return Pair.of(response, value);
    }

    /**
     * Compares by reference: passing the same array again skips the rebuild, so changes written
     * into that array in place are not picked up; a new array must be passed instead.
     */
    private void ensurePotentialMaps(double[] potentials) {
        if (potentials != this.lagrangePotentials) {
            buildPotentialMaps(potentials);
            this.lagrangePotentials = potentials;
        }
    }
}
