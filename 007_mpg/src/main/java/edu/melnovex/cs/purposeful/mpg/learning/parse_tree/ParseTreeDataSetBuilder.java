/*
 * Turns gold parse trees into a ParseTreeDataSet of per-sentence instances for training or
 * testing. Unary and binary rule features do not depend on any tree, so they are computed once per
 * data set into matrices. In those matrices the row is a rule's order index and the column is a
 * feature's position in the feature arrays. Each tree is then walked, and lexicon features are
 * extracted for every candidate tag at every word position. Training instances also record how
 * often each gold unary and binary rule occurs and which tag is gold at each position. Building
 * test data adds unseen words to the shared word index, so the index is mutated during that pass.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree;

import edu.stanford.nlp.parser.lexparser.BinaryGrammar;
import edu.stanford.nlp.parser.lexparser.Lexicon;
import edu.stanford.nlp.parser.lexparser.Options;
import edu.stanford.nlp.parser.lexparser.UnaryGrammar;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;
import edu.stanford.nlp.util.IntTriple;
import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.BinaryFeature;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.LexiconFeature;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.UnaryFeature;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.impl.DummyCount;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.impl.LexiconTaggingScore;
import edu.melnovex.cs.purposeful.mpg.target.parse_tree.ParseTreeConfig;

import gnu.trove.map.TIntIntMap;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.procedure.TIntIntProcedure;
import gnu.trove.procedure.TObjectIntProcedure;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrix;

import org.apache.log4j.Logger;

class ParseTreeDataSetBuilder {
  private static final Logger LOGGER = Logger.getLogger(ParseTreeDataSetBuilder.class);

  //--------
  // Feature
  //--------

  private static final LexiconFeature[] LEXICON_FEATURES = new LexiconFeature[]{
      new LexiconTaggingScore()
  };
  /**
   * Each feature's position in its array is the column it fills in the matching feature matrix.
   */
  private static final UnaryFeature[] UNARY_FEATURES = new UnaryFeature[]{
      new DummyCount()
  };
  private static final BinaryFeature[] BINARY_FEATURES = new BinaryFeature[]{
      new DummyCount()
  };

  // care, order matters, value depends
  static final int NUM_OF_LEXICON_FEATURES = LEXICON_FEATURES.length;
  /**
   * These counts set the column width of the feature matrices and bound the feature loops below.
   */
  static final int NUM_OF_UNARY_FEATURES = UNARY_FEATURES.length;
  static final int NUM_OF_BINARY_FEATURES = BINARY_FEATURES.length;

  // this method is currently thread-un-safe
  public static ParseTreeDataSet buildTest(Index<String> stateIndex, Index<String> wordIndex, Index<String> tagIndex,
                                           UnaryGrammar unaryGrammar,
                                           BinaryGrammar binaryGrammar,
                                           Lexicon lexicon,
                                           Options options,
                                           TIntIntMap orderIndexByTagStateIndex,
                                           TObjectIntMap<IntPair> orderIndexByUnaryRule,
                                           TObjectIntMap<IntTriple> orderIndexByBinaryRule,
                                           int maxUnaryLength,
                                           List<ParseTreeDataSet.ParseTree> goldParseTrees) {
    // Test instances carry no gold rule counts or gold tag bits, and their lexicon pass may grow
    // the word index with unseen words.
    return build(
        stateIndex, wordIndex, tagIndex,
        unaryGrammar, binaryGrammar, lexicon, options,
        orderIndexByTagStateIndex, orderIndexByUnaryRule, orderIndexByBinaryRule, maxUnaryLength,
        goldParseTrees,
        false /* building test data */);
  }

  // this method is currently thread-un-safe
  public static ParseTreeDataSet buildTraining(Index<String> stateIndex, Index<String> wordIndex, Index<String> tagIndex,
                                               UnaryGrammar unaryGrammar,
                                               BinaryGrammar binaryGrammar,
                                               Lexicon lexicon,
                                               Options options,
                                               TIntIntMap orderIndexByTagStateIndex,
                                               TObjectIntMap<IntPair> orderIndexByUnaryRule,
                                               TObjectIntMap<IntTriple> orderIndexByBinaryRule,
                                               int maxUnaryLength,
                                               List<ParseTreeDataSet.ParseTree> goldParseTrees) {
    // For training, every gold tag, word and rule must already be in the indices and order-index
    // maps, or an assertion fails during instance building.
    return build(
        stateIndex, wordIndex, tagIndex,
        unaryGrammar, binaryGrammar, lexicon, options,
        orderIndexByTagStateIndex, orderIndexByUnaryRule, orderIndexByBinaryRule, maxUnaryLength,
        goldParseTrees,
        true /* building training data */);
  }

  /**
   * Builds the rule feature matrices and the data set first, then one instance per gold tree in
   * list order; an empty tree list gives a data set with no instances and no progress line.
   */
  private static ParseTreeDataSet build(Index<String> stateIndex, Index<String> wordIndex, Index<String> tagIndex,
                                        UnaryGrammar unaryGrammar,
                                        BinaryGrammar binaryGrammar,
                                        Lexicon lexicon,
                                        Options options,
                                        TIntIntMap orderIndexByTagStateIndex,
                                        TObjectIntMap<IntPair> orderIndexByUnaryRule,
                                        TObjectIntMap<IntTriple> orderIndexByBinaryRule,
                                        int maxUnaryLength,
                                        List<ParseTreeDataSet.ParseTree> goldParseTrees, boolean isTraining) {
    LOGGER.warn("Extracing features...");
    final Matrix unaryFeatureMatrix = buildUnaryFeatureMatrix(orderIndexByUnaryRule, stateIndex);
    final Matrix binaryFeatureMatrix = buildBinaryFeatureMatrix(orderIndexByBinaryRule, stateIndex);

    final List<ParseTreeDataSet.ParseTreeDataSetInstance> instances =
        new ArrayList<ParseTreeDataSet.ParseTreeDataSetInstance>(goldParseTrees.size());
    // The data set has to exist before the loop because each instance is created as an inner-class
    // object bound to it, and it is given the instances list that the loop fills afterwards.
    final ParseTreeDataSet dataSet = new ParseTreeDataSet(
        stateIndex, wordIndex, orderIndexByTagStateIndex, orderIndexByUnaryRule, orderIndexByBinaryRule, maxUnaryLength,
        instances, tagIndex, unaryGrammar, binaryGrammar, lexicon, options, unaryFeatureMatrix, binaryFeatureMatrix);

    LOGGER.warn("Building instances...");
    int instanceIndex = 0;
    for (ParseTreeDataSet.ParseTree goldParseTree : goldParseTrees) {
      final ParseTreeDataSet.ParseTreeDataSetInstance instance;
      if (isTraining) {
        instance = buildTrainingInstance(
            goldParseTree,
            orderIndexByTagStateIndex, orderIndexByUnaryRule, orderIndexByBinaryRule, stateIndex, wordIndex, tagIndex,
            lexicon, dataSet);
      } else {
        instance = buildTestInstance(goldParseTree, dataSet);
      }

      instances.add(instance);

      instanceIndex++;

      // Progress is printed every 100 instances and once at the end, so 250 trees print at 100,
      // 200 and 250, with no repeat when the count is a multiple of 100.
      if (instanceIndex % 100 == 0 || instanceIndex == goldParseTrees.size()) {
        System.out.println(new StringBuilder("[").append(instanceIndex)
            .append("/").append(goldParseTrees.size())
            .append("] instances were built.").toString());
      }
    }

    LOGGER.warn(new StringBuilder("Finish extracing features and built [")
        .append(instances.size()).append("] instances.").toString());

    return dataSet;
  }

  /**
   * Collects the leaf words in iteration order, then fills one lexicon feature row per pair of
   * word position and candidate tag.
   */
  private static ParseTreeDataSet.ParseTreeDataSetInstance buildTestInstance(ParseTreeDataSet.ParseTree goldParseTree,
                                                                             ParseTreeDataSet dataSet) {
    final Tree binarizedTree = goldParseTree.getBinarizedTree();

    final List<String> words = new ArrayList<String>();
    for (Tree production : binarizedTree) {
      if (production.isLeaf()) {
        words.add(production.value());
      }
    }

    // The matrix has one row for each word position times each tag in orderIndexByTagStateIndex,
    // so 10 words and 45 tags give 450 rows of NUM_OF_LEXICON_FEATURES columns.
    final DenseMatrix lexiconFeatureMatrix = new DenseMatrix(
        dataSet.orderIndexByTagStateIndex.size() * words.size(),
        NUM_OF_LEXICON_FEATURES);

    // unseen words are added to the word index while building test data
    dataSet.wordIndex.unlock();
    int positionIndex = 0;
    for (Tree production : binarizedTree) {
      // Only preterminals carry a tag-word pair; positionIndex counts them, so the n-th
      // preterminal visited, counting from 0, is word position n.
      if (!production.isPreTerminal()) {
        continue;
      }

      countLexiconRuleAndExtractFeatures(
          production,
          dataSet.orderIndexByTagStateIndex,
          dataSet.stateIndex, dataSet.wordIndex, dataSet.tagIndex, dataSet.lexicon,
          positionIndex,
          null,
          lexiconFeatureMatrix);

      positionIndex++;
    }
    dataSet.wordIndex.lock();

    // Each leaf must sit under its own preterminal, so the preterminal count has to equal the word
    // count.
    Assert.isTrue(positionIndex == words.size());

    // The three nulls are the gold tag bits and the gold unary and binary counts, which test data
    // does not have.
    return dataSet.new ParseTreeDataSetInstance(
        goldParseTree,
        words.toArray(new String[words.size()]),
        null, null, null, lexiconFeatureMatrix);
  }

  /**
   * Walks the tree twice: first to count gold unary and binary rules and collect words, then, once
   * the word count fixes the matrix size, to fill lexicon features and gold tag bits.
   */
  private static ParseTreeDataSet.ParseTreeDataSetInstance buildTrainingInstance(ParseTreeDataSet.ParseTree goldParseTree,
                                                                                 TIntIntMap orderIndexByTagStateIndex,
                                                                                 TObjectIntMap<IntPair> orderIndexByUnaryRule,
                                                                                 TObjectIntMap<IntTriple> orderIndexByBinaryRule,
                                                                                 Index<String> stateIndex,
                                                                                 Index<String> wordIndex,
                                                                                 Index<String> tagIndex,
                                                                                 Lexicon lexicon,
                                                                                 ParseTreeDataSet dataSet) {
    final Tree binarizedTree = goldParseTree.getBinarizedTree();

    // The maps use the configured no-entry key and value, which is what a lookup of an uncounted
    // rule returns.
    final TIntIntHashMap goldUnaryCountByOrderIndex = new TIntIntHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_INT_VALUE);
    final TIntIntHashMap goldBinaryCountByOrderIndex = new TIntIntHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_INT_VALUE);
    final List<String> words = new ArrayList<String>();
    for (Tree production : binarizedTree) {
      if (production.isLeaf()) {
        words.add(production.value());
      } else if (production.isPreTerminal()) {
        // do nothing
      } else if (production.isUnaryRewrite()) { // parent -> child#0
        // Leaves and preterminals were already excluded, so unary rewrites count here and any
        // other inner node is counted as binary, which relies on the tree being binarized.
        countUnaryRule(production, orderIndexByUnaryRule, stateIndex, goldUnaryCountByOrderIndex);
      } else { // parent -> child#0, child#1
        countBinaryRule(production, orderIndexByBinaryRule, stateIndex, goldBinaryCountByOrderIndex);
      }
    }

    // One bit per lexicon feature row; a set bit marks the gold tag at that word position.
    final BitSet goldLexiconExistences = new BitSet(orderIndexByTagStateIndex.size() * words.size());
    final DenseMatrix lexiconFeatureMatrix = new DenseMatrix(
        orderIndexByTagStateIndex.size() * words.size(),
        NUM_OF_LEXICON_FEATURES);

    int positionIndex = 0;
    for (Tree production : binarizedTree) {
      if (production.isPreTerminal()) {
        countLexiconRuleAndExtractFeatures(
            production,
            orderIndexByTagStateIndex,
            stateIndex, wordIndex, tagIndex, lexicon,
            positionIndex,
            goldLexiconExistences,
            lexiconFeatureMatrix);
        positionIndex ++;
      }
    }
    Assert.isTrue(positionIndex == words.size());

    return dataSet.new ParseTreeDataSetInstance(goldParseTree, words.toArray(new String[words.size()]),
        goldLexiconExistences, goldUnaryCountByOrderIndex, goldBinaryCountByOrderIndex, lexiconFeatureMatrix);
  }

  /**
   * Fills, for one preterminal, the lexicon feature rows of every candidate tag at its position; a
   * null bit set means test mode.
   */
  private static void countLexiconRuleAndExtractFeatures(Tree treeProduction,
                                                         final TIntIntMap orderIndexByTagStateIndex,
                                                         final Index<String> stateIndex,
                                                         final Index<String> wordIndex,
                                                         final Index<String> tagIndex,
                                                         final Lexicon lexicon,
                                                         final int positionIndex,
                                                         final BitSet goldLexiconExistences,
                                                         final DenseMatrix lexiconFeatureMatrix) {
    final boolean duringTraining = goldLexiconExistences != null;

    final String tag = treeProduction.value();
    final int goldTagStateIndex = stateIndex.indexOf(tag);
    // Training requires the gold tag to be a known state; test mode never reads goldTagStateIndex,
    // so an unknown tag is allowed there.
    Assert.isTrue(!duringTraining || goldTagStateIndex >= 0, tag);

    final String word = treeProduction.children()[0].value();
    int goldWordIndex = wordIndex.indexOf(word);
    // In test mode an unseen word is added to the index, which depends on buildTestInstance having
    // unlocked it; in training an unseen word fails the assertion below.
    if ((!duringTraining) && goldWordIndex < 0) {
      goldWordIndex = wordIndex.addToIndex(word);
    }
    Assert.isTrue(goldWordIndex >= 0);

    // The anonymous procedure can only capture effectively final locals, and goldWordIndex may
    // have been reassigned.
    final int finalGoldWordIndex = goldWordIndex;

    orderIndexByTagStateIndex.forEachEntry(new TIntIntProcedure() {
      @Override
      public boolean execute(int tagStateIndex, int orderIndex) {
        // Rows are grouped by position, then tag order: with 45 tags, position 2 and order index 7
        // give row 2 * 45 + 7 = 97; rows stay distinct only while order indices run from 0 to size
        // minus 1.
        final int rowIndex = positionIndex * orderIndexByTagStateIndex.size() + orderIndex;

        // At most one row per position is marked, the one for the gold tag; if the gold tag is
        // missing from the map no bit is set for that position.
        if (duringTraining && goldTagStateIndex == tagStateIndex) {
          goldLexiconExistences.set(rowIndex);
        }

        // Features are computed for each candidate tag paired with the observed word, not only for
        // the gold tag.
        final IntPair lexiconRule = new IntPair(tagStateIndex, finalGoldWordIndex);
        for (int featureIndex = 0; featureIndex < NUM_OF_LEXICON_FEATURES; featureIndex++) {
          final LexiconFeature feature = LEXICON_FEATURES[featureIndex];
          final double value = feature.apply(lexiconRule, positionIndex, stateIndex, wordIndex, tagIndex, lexicon);
          lexiconFeatureMatrix.set(rowIndex, featureIndex, value);
        }

        // Returning true tells Trove to keep iterating over the remaining entries.
        return true;
      }
    });
  }

  /**
   * Adds one to the count of this parent-child rule under its order index, which must be
   * non-negative; a rule seen three times in the tree ends at 3.
   */
  private static void countUnaryRule(Tree treeProduction,
                                     TObjectIntMap<IntPair> orderIndexByUnaryRule,
                                     Index<String> stateIndex,
                                     TIntIntMap goldUnaryCountByOrderIndex) {
    final int parentIndex = stateIndex.indexOf(treeProduction.value());
    final int childIndex = stateIndex.indexOf(treeProduction.children()[0].value());
    final int orderIndex = orderIndexByUnaryRule.get(new IntPair(parentIndex, childIndex));
    Assert.isTrue(orderIndex >= 0);
    // adjustOrPutValue adds 1 to an existing count or inserts 1 for a first occurrence.
    goldUnaryCountByOrderIndex.adjustOrPutValue(orderIndex, 1, 1);
  }

  /**
   * Same counting for a parent with left and right children; only children 0 and 1 are read, which
   * relies on the tree being binarized.
   */
  private static void countBinaryRule(Tree treeProduction,
                                      TObjectIntMap<IntTriple> orderIndexByBinaryRule,
                                      Index<String> stateIndex,
                                      TIntIntMap goldBinaryCountByOrderIndex) {
    final int parentIndex = stateIndex.indexOf(treeProduction.value());
    final int leftChildIndex = stateIndex.indexOf(treeProduction.getChild(0).value());
    final int rightChildIndex = stateIndex.indexOf(treeProduction.getChild(1).value());
    final int orderIndex = orderIndexByBinaryRule.get(new IntTriple(parentIndex, leftChildIndex, rightChildIndex));
    Assert.isTrue(orderIndex >= 0);
    goldBinaryCountByOrderIndex.adjustOrPutValue(orderIndex, 1, 1);
  }

  /**
   * Fills one row per unary rule at its order index, with one column per unary feature; order
   * indices must lie in 0 to numOfRules - 1 to fit the rows.
   */
  private static Matrix buildUnaryFeatureMatrix(TObjectIntMap<IntPair> orderIndexByUnaryRule,
                                                final Index<String> stateIndex) {
    final int numOfRules = orderIndexByUnaryRule.size();
    final Matrix unaryFeatureMatrix = new DenseMatrix(numOfRules, ParseTreeDataSetBuilder.NUM_OF_UNARY_FEATURES,
        new double[numOfRules * ParseTreeDataSetBuilder.NUM_OF_UNARY_FEATURES], false);
    orderIndexByUnaryRule.forEachEntry(new TObjectIntProcedure<IntPair>() {
      @Override
      public boolean execute(IntPair unaryRule, int orderIndex) {
        for (int featureIndex = 0; featureIndex < NUM_OF_UNARY_FEATURES; featureIndex++) {
          final UnaryFeature feature = UNARY_FEATURES[featureIndex];
          final double value = feature.apply(unaryRule, stateIndex);
          unaryFeatureMatrix.set(orderIndex, featureIndex, value);
        }

        return true;
      }
    });
    return unaryFeatureMatrix;
  }

  /**
   * Binary counterpart of buildUnaryFeatureMatrix, with rows indexed by the order index of each
   * binary rule.
   */
  private static Matrix buildBinaryFeatureMatrix(TObjectIntMap<IntTriple> orderIndexByBinaryRule,
                                                 final Index<String> stateIndex) {
    final int numOfRules = orderIndexByBinaryRule.size();
    final Matrix binaryFeatureMatrix = new DenseMatrix(numOfRules, ParseTreeDataSetBuilder.NUM_OF_BINARY_FEATURES,
        new double[numOfRules * ParseTreeDataSetBuilder.NUM_OF_BINARY_FEATURES], false);
    orderIndexByBinaryRule.forEachEntry(new TObjectIntProcedure<IntTriple>() {
      @Override
      public boolean execute(IntTriple binaryRule, int orderIndex) {
        for (int featureIndex = 0; featureIndex < NUM_OF_BINARY_FEATURES; featureIndex++) {
          final BinaryFeature feature = BINARY_FEATURES[featureIndex];
          final double value = feature.apply(binaryRule, stateIndex);
          binaryFeatureMatrix.set(orderIndex, featureIndex, value);
        }

        return true;
      }
    });
    return binaryFeatureMatrix;
  }
}
