/*
 * Loads tree files whose numbers fall in a range from a treebank directory using the Stanford
 * parser library, keeps sentences up to a length cap, and stores a binarized and a normalized copy
 * of each tree. Training loading also tallies every binarized tree into a unary/binary grammar and
 * a lexicon, and gives each distinct rule a dense order number in the order it is first seen. Test
 * loading tallies nothing and reuses the indices, grammars and rule numbering stored in a Model,
 * so test features use the same numbering as training. Both paths hand the gold trees to
 * ParseTreeDataSetBuilder. Instances are inner objects that read the shared indices, grammars and
 * unary/binary feature matrices from their enclosing data set.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree;

import com.google.common.collect.ImmutableSet;

import edu.stanford.nlp.io.NumberRangeFileFilter;
import edu.stanford.nlp.parser.lexparser.BaseLexicon;
import edu.stanford.nlp.parser.lexparser.BinaryGrammar;
import edu.stanford.nlp.parser.lexparser.BinaryGrammarExtractor;
import edu.stanford.nlp.parser.lexparser.Lexicon;
import edu.stanford.nlp.parser.lexparser.Options;
import edu.stanford.nlp.parser.lexparser.UnaryGrammar;
import edu.stanford.nlp.trees.DiskTreebank;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.trees.Treebank;
import edu.stanford.nlp.trees.Trees;
import edu.stanford.nlp.util.Generics;
import edu.stanford.nlp.util.HashIndex;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;
import edu.stanford.nlp.util.IntTriple;
import edu.stanford.nlp.util.Pair;
import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.target.parse_tree.ParseTreeConfig;
import edu.melnovex.cs.purposeful.mpg.target.parse_tree.TreeHelper;

import gnu.trove.map.TIntIntMap;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Set;

import no.uib.cipr.matrix.Matrix;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

public class ParseTreeDataSet {

	private static final Logger LOGGER = Logger.getLogger(ParseTreeDataSet.class);
	
	/**
	 * Assigned to trainOptions.splitters by buildOptions, which both loaders use for binarizing.
	 * Editing this set changes how trees are annotated, and with that the labels that end up in
	 * the state index and the rule numbering.
	 */
	public static final Set<String> ENGLISH_SPLIT_CATEGORIES = ImmutableSet.of(
	    "ADVP^NP","NNS^QP","NNPS^NP~S","VBN^NP~PP",
	    "CC^S","VBD^NP","RB^PP","IN^SBAR",
	    "IN^ADJP","CD^NP~PP","RB^ADJP~VP","VBG^VP",
	    "RB^PRT","NP^PP~PP","PRP^NP~PP","VBN^VP~S",
	    "JJ^ADVP","JJ^NP~VP","IN^PP~SINV","SBAR^VP",
	    "VBG^PP~NP","NN^NP~ROOT","JJR^QP","NNS^NP~ADVP",
	    "PP^NP","JJS^NP","CD^NP~NP","QP^NP~PP",
	    "NNS^NP~S","VB^VP~SQ","VBD^VP~NP","NP^NP~VP",
	    "NP^PP~ADJP","VBZ^NP","NP^ROOT","S^VP",
	    "NNS^NP~PP","ADVP^S","VP^S~VP","NP^NP~S",
	    "NP^SQ","WHNP^SBAR~PP","IN^SBAR~ADJP","PP^PP",
	    "CC^S~SBAR","JJ^WHNP",".^SQ","ADVP^ADJP","DT^SBAR",
	    "RB^SBAR","IN^PP~ADVP","PRP^NP~NP",".^S",
	    "JJ^WHADJP","JJ^VP","RB^QP","NP^ADJP","JJ^NP~ROOT",
	    "DT^NP~S","IN^CONJP","NNS^NP~PRN","NN^NP~NP",
	    "NNP^ADVP","JJ^ADJP~ADJP","RB^ADJP","VP^VP",
	    "NNS^NP~NP","NNP^VP","NNP^NP~PRN","DT^NP~NP",
	    "VB^VP~VP","NP^SINV","VBG^NP~PP","VBZ^VP~VP",
	    "VP^S~S","NN^NP","NP^NP~PRN","RB^ADJP~ADJP",
	    "NN^NP~SINV","IN^PP~PP","NN^NX","NP^S~VP",
	    "NN^NP~UCP","PRN^VP","VP^SQ","SINV^PRN",
	    "JJ^ADJP~S","PRP$^NP~S","VP^SINV","NNP^NP~PP",
	    "VB^NP","RB^ADVP~NP","NP^VP~VP",
	    "NNPS^NP~NP","NP^ADVP~PP","VBN^VP~VP",
	    "NNS^NX","VBN^NP","PP^ADVP","PP^VP~VP","NNP^NP~FRAG",
	    "VP^VP~VP","ADJP^NP~NP","ADJP^NP~S",
	    "VBG^ADJP","JJ^ADJP~PP","ADVP^PP","NP^PP~ADVP","NN^ADJP","NN^SBAR",
	    "NP^WHNP","JJ^NP~S","ADJP^S","RB^NP","NP^S","CD^QP~ADJP",
	    "IN^PP~NP","JJ^ADJP","RB^NP~PP","DT^NP~PP","SBAR^PP","RB^ADVP",
	    "NX^NP","RB^ADJP~S","NN^NP~S","NP^VP","PP^VP~S",
	    "NP^PP~NP","NN^NP~ADJP","CC^VP","JJR^ADJP",
	    "RB^ADVP~PP","NX^NX","S^SBAR~NP","NNP^NP~NP",
	    "JJ^ADJP~NP","ADJP^NP~PP","DT^WHNP","NNPS^NP~PP",
	    "ADJP^VP","VBN^PP","S^PRN","IN^PP~S",
	    "RB^CONJP","VBP^VP~VP","NP^S~PRN","NP^NP~NP",
	    "NP^ADVP","VP^S~ADJP","VBD^VP~SINV","WHNP^SBAR~VP",
	    "NP^NP~SINV","VP^S~SINV","IN^PRT","PP^VP","SBAR^S",
	    "RB^ADJP~NP","NN^NP~ADVP","JJ^NP~NP","RB^ADVP~PRN",
	    "SBAR^NP","JJ^UCP","DT^ADVP","VBG^NP","ADJP^PP",
	    "CD^NP~ADJP","RB^ADVP~SBAR","NNP^UCP","ADVP^ADVP",
	    "CD^QP","VBG^VP~NP","IN^PP~VP","NN^ADVP","VP^S~SBAR",
	    "NNP^NP~S","NN^NP~FRAG","S^ROOT","JJ^ADJP~UCP", "NP^FRAG",
	    "ADVP^VP","VBN^ADJP","NN^NP~VP","VBD^VP~VP","VBG^NP~NP", "VP^NP",
		"NNS^WHNP","RB^ADVP~SINV", "S^S", "SBAR^VP~VP", "S^NP","VBD^VP~S",
		"VP^S~ROOT", "NN^QP", "VB^VP~S", "CD^NP", "JJ^NP~ADVP", "RB^ADVP~ADJP",
		"NP^VP~S", "JJ^NP","VBZ^VP~S","CD^NP~VP","NP^S~PP", "JJ^NX", "S^SBAR",
		"VP^S~NP", "NP^S~S", "IN^SBAR~S", "NN^WHNP", "VBG^PP","PRP^NP~VP", "NP^PP~NAC",
		"S^SBAR~S", ":^S", "VBN^ADJP~VP", "ADJP^ADJP", "IN^NP","WDT^WHNP~WHPP", 
		"RB^ADVP~S","VP^S~PRN", "S^ADJP","IN^ADVP", "S^SINV","IN^SBAR~NP", "VP^S~PP",
		"VP^VP~S", "VP^VP~NP", "NN^NP~PP", "IN^SBAR~VP", "JJ^QP", "DT^QP", 
		"NP^PP~S", "JJS^QP", "S^PP", "NNP^NP~ROOT", "VBG^VP~S", "PP^S", "CC^NP", 
		"CD^NP~ADVP", "RBR^ADJP", "IN^QP", "NNP^NX","CD^NP~PRN", "PRP^NP~S", "NN^NP~PRN", 
		"NNS^NP~VP", "SBAR^VP~S", "NNP^NP", "DT^NP~VP","NP^PRN","NN^VP","NNS^VP",
		"WHNP^WHNP", "JJ^PP", "NP^PP", "CC^PP", "NP^S~ROOT", "IN^PP", "VBN^VP~NP",
		"NNP^NAC", "VBN^VP", "PP^VP~NP", "NP^NP~ROOT", "ADJP^NP~VP", "NN^UCP", 
		"RB^NP~S", "RB^ADVP~VP", "PRN^NP", "IN^S", "IN^WHNP", "NP^VP~NP",
		"NNS^NP~ADJP", "NNP^NP~ADJP", "VBZ^VP~SINV", "RB^S", "PP^ADJP", 
		"VP^S", "NP^NP~PP", "RB^VP","PRN^S","JJ^NP~SINV", "CD^ADJP", "IN^PP~ADJP",
		"VBG^VP~VP", ".^SBARQ", "DT^NP~ADVP", ":^NP~NP", "QP^NP~S", "NP^S~SBAR", 
		"RB^ADVP~ADVP", "NP^PP~VP", "ADJP^NP", "JJ^NP~PP", "NN^NP~SQ", 
		"NNP^ADJP", "NNP^NP~VP", "CD^NP~S", "NNP^NP~SINV", 
		"NP^NP", "QP^ADJP", "S^SBAR~VP", ":^PRN", "JJ^ADJP~VP", "SINV^ROOT", 
		"NNS^NP~ROOT", "NP^S~SINV"
		);

	/**
	 * Maps each state label string to an int; the rule keys in the two order maps below are built
	 * from these ints.
	 */
	final Index<String> stateIndex;
	final Index<String> wordIndex;

	/**
	 * Maps a tag's position in stateIndex to that tag's position in tagIndex order (0, 1, 2, ...);
	 * see toOrderIndexByTagStateIndex.
	 */
	final TIntIntMap orderIndexByTagStateIndex;    // immutable
	/**
	 * Key is (parent, child) state indices; value is the rule's dense ordinal, assigned in the
	 * order rules were first tallied during training.
	 */
	final TObjectIntMap<IntPair> orderIndexByUnaryRule;   // immutable
	final TObjectIntMap<IntTriple> orderIndexByBinaryRule; // immutable
	
	/**
	 * One copy per data set, shared by every instance through its getters; only the lexicon matrix
	 * is stored per instance.
	 */
	private final Matrix unaryFeatureMatrix;   // immutable
	private final Matrix binaryFeatureMatrix;  // immutable
	private final int maxUnaryLength;          // max unary length used for the data set
	/**
	 * Filled from ParseTreeDataSetBuilder constants, not from the sizes of the matrices.
	 */
	private final int numOfLexiconFeatures;
	private final int numOfUnaryFeatures;
	private final int numOfBinaryFeatures; 

	private final List<ParseTreeDataSetInstance> instances;
	
	// for training feature generation
	final Index<String> tagIndex;
	/**
	 * Kept so a Model can be built from a training set and later reused to load test data.
	 */
	private final UnaryGrammar unaryGrammar;
	private final BinaryGrammar binaryGrammar;
	final Lexicon lexicon;
	private final Options options;
	
	
	/**
	 * Stores each argument by reference without copying; the three feature counts are not
	 * parameters and come from builder constants.
	 */
	ParseTreeDataSet(
			Index<String> stateIndex, 
			Index<String> wordIndex,
			TIntIntMap orderIndexByTagStateIndex, 
			TObjectIntMap<IntPair> orderIndexByUnaryRule, 
			TObjectIntMap<IntTriple> orderIndexByBinaryRule,
			int maxUnaryLengthInDataSet,
			List<ParseTreeDataSetInstance> instances,
			Index<String> tagIndex,
			UnaryGrammar unaryGrammar,
			BinaryGrammar binaryGrammar,
			Lexicon lexicon,
			Options options,
			Matrix unaryFeatureMatrix,
			Matrix binaryFeatureMatrix
			) {
		this.stateIndex = stateIndex;
		this.wordIndex = wordIndex;
		this.orderIndexByTagStateIndex = orderIndexByTagStateIndex;
		this.orderIndexByUnaryRule = orderIndexByUnaryRule;
		this.orderIndexByBinaryRule = orderIndexByBinaryRule;
		this.unaryFeatureMatrix = unaryFeatureMatrix;
		this.binaryFeatureMatrix = binaryFeatureMatrix;
		this.maxUnaryLength = maxUnaryLengthInDataSet;
		
		this.numOfLexiconFeatures = ParseTreeDataSetBuilder.NUM_OF_LEXICON_FEATURES;
		this.numOfUnaryFeatures = ParseTreeDataSetBuilder.NUM_OF_UNARY_FEATURES;
		this.numOfBinaryFeatures = ParseTreeDataSetBuilder.NUM_OF_BINARY_FEATURES; 

		this.instances = instances;
		this.tagIndex = tagIndex;
		this.unaryGrammar = unaryGrammar;
		this.binaryGrammar = binaryGrammar;
		this.lexicon = lexicon;
		this.options = options;
	}
	
	List<ParseTreeDataSetInstance> getInstances() {
		return instances;
	}

	int getNumOfLexiconFeatures() {
		return numOfLexiconFeatures;
	}

	int getNumOfUnaryFeatures() {
		return numOfUnaryFeatures;
	}

	int getNumOfBinaryFeatures() {
		return numOfBinaryFeatures;
	}

	int getMaxUnaryLength() {
		return maxUnaryLength;
	}

	/**
	 * Both loaders call this to get a fresh Options. Test loading binarizes with a new Options
	 * from here, not with model.options, so any change here also changes how test trees are
	 * binarized compared with the trees the model was trained on.
	 */
	public static Options buildOptions() {
		Options options = new Options();
		options.trainOptions.splitters = ENGLISH_SPLIT_CATEGORIES;
		// Sister splitters are taken from the default tree-language parameters of the new Options.
		options.trainOptions.sisterSplitters = Generics.newHashSet(Arrays.asList(options.tlpParams.sisterSplitters()));
		// Runs after the splitter fields above are assigned.
		options.setOptions("-acl03pcfg");
		// The unknown-word model trainer is named as a class-name string rather than referenced as
		// a type.
		options.lexOptions.uwModelTrainer = "edu.stanford.nlp.parser.lexparser.EnglishUnknownWordModelTrainer";
		
		return options;
	}
	
	/**
	 * Builds a data set with no training: the state, word and tag indices, the grammars and the
	 * rule numbering all come from the model, so rules and words are numbered exactly as in
	 * training.
	 */
	static ParseTreeDataSet loadTestDataFromTreebank(Model model, String treebankRootPath, int lowIndex, int highIndex, int maxLength) {
		LOGGER.warn(new StringBuilder("Loading treebank from [").append(treebankRootPath)
						.append("], from [").append(lowIndex)
						.append("] to [").append(highIndex)
						.append("], maxlength=[").append(maxLength)
						.append("]...").toString());

		Treebank treebank = new DiskTreebank();
		// Accepts files whose numbers lie in lowIndex..highIndex; the third argument makes the
		// filter also look in subdirectories.
		treebank.loadPath(treebankRootPath, new NumberRangeFileFilter(lowIndex, highIndex, true));
		int treebankSize = treebank.size();
		
		// buildOptions
		Options options = buildOptions();
		TreeHelper treeHelper = new TreeHelper(options);

		List<ParseTree> goldParseTrees = new ArrayList<>(treebankSize);
		for (Tree tree : treebank) {
			int sentenceLength = tree.yield().size();

			// maxLength is inclusive: with maxLength 40, a 40-word sentence is kept and a 41-word
			// one is skipped.
			if (sentenceLength > maxLength) continue;
			
			Tree binarizedTree = treeHelper.binarize(tree);
			// The normalized tree is produced from the original tree, not from binarizedTree.
			Tree normalizedTree = treeHelper.debinarize(tree);

			// ParseTree asserts that this value equals the binarized yield size, e.g. a 12-word
			// sentence must give a binarized tree with 13 leaves.
			sentenceLength++; // there is a root node in the tree
			goldParseTrees.add(new ParseTree(normalizedTree, binarizedTree, sentenceLength));
		}
		
		LOGGER.warn(new StringBuilder("Loaded and annotated/binarized [")
				.append(goldParseTrees.size())
				.append("] trees.")
				.toString());
		// Passes model.maxUnaryLength, so the test set uses the unary length bound fixed at
		// training time.
		return ParseTreeDataSetBuilder.buildTest(
						model.stateIndex,
						model.wordIndex,
						model.tagIndex,
						model.unaryGrammar,
						model.binaryGrammar,
						model.lexicon,
						model.options,
						model.orderIndexByTagStateIndex,
						model.orderIndexByUnaryRule,
						model.orderIndexByBinaryRule,
						model.maxUnaryLength,
						goldParseTrees);
	}

	
	/**
	 * The order of steps matters. First every kept tree is tallied into both the grammar extractor
	 * and the lexicon. Then the grammars are formed and finished, and lexicon training is closed.
	 * Only after that are the indices locked and the derived maps built. Skipped trees touch
	 * neither the grammar nor the lexicon.
	 */
	public static ParseTreeDataSet loadTrainingDataFromTreebank(String treebankRootPath, int lowIndex, int highIndex, int maxLength) {
		Index<String> stateIndex = new HashIndex<>();
		Index<String> wordIndex = new HashIndex<>();
		Index<String> tagIndex = new HashIndex<>();

		LOGGER.warn(new StringBuilder("Loading treebank from [").append(treebankRootPath)
						.append("], from [").append(lowIndex)
						.append("] to [").append(highIndex)
						.append("], maxlength=[").append(maxLength)
						.append("]...").toString());

		Treebank treebank = new DiskTreebank();
		treebank.loadPath(treebankRootPath, new NumberRangeFileFilter(lowIndex, highIndex, true));
		int treebankSize = treebank.size();
		
		// buildOptions
		Options options = buildOptions();
		
		// Missing keys read as ParseTreeConfig.NO_ENTRY_INT_VALUE rather than 0, so rule ordinal 0
		// can be told apart from an absent rule.
		TObjectIntMap<IntPair> orderIndexByUnaryRule = new TObjectIntHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_VALUE);
		TObjectIntMap<IntTriple> orderIndexByBinaryRule = new TObjectIntHashMap<>(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_VALUE);
		// The extractor shares stateIndex and fills both order maps as a side effect of tallyTree.
		BinaryGrammarExtractorExt binaryGrammarExtractor = new BinaryGrammarExtractorExt(options, stateIndex, orderIndexByUnaryRule, orderIndexByBinaryRule);
		BaseLexicon lexicon = new BaseLexicon(options, wordIndex, tagIndex);
		// Sized by the whole treebank count, which includes trees that the length check later
		// skips.
		lexicon.initializeTraining(treebankSize);
		
		TreeHelper treeHelper = new TreeHelper(options);

		List<ParseTree> goldParseTrees = new ArrayList<>(treebankSize);
		for (Tree tree : treebank) {
			int sentenceLength = tree.yield().size();

			if (sentenceLength > maxLength) continue;
			
			Tree binarizedTree = treeHelper.binarize(tree);
			// Each tree counts with weight 1.0 in both the grammar and the lexicon.
			binaryGrammarExtractor.tallyTree(binarizedTree, 1.0);
			lexicon.train(binarizedTree, 1.0);
			
			Tree normalizedTree = treeHelper.debinarize(tree);

			sentenceLength++; // there is a root node in the tree
			goldParseTrees.add(new ParseTree(normalizedTree, binarizedTree, sentenceLength));
		}
		
		LOGGER.warn(new StringBuilder("Loaded and annotated/binarized [")
				.append(goldParseTrees.size())
				.append("] trees.")
				.toString());

		// Called once, after all trees are tallied.
		Pair<UnaryGrammar, BinaryGrammar> grammar = binaryGrammarExtractor.formResult();
		UnaryGrammar unaryGrammar = grammar.first;
		BinaryGrammar binaryGrammar = grammar.second;
		unaryGrammar.purgeRules();
		binaryGrammar.splitRules();
		lexicon.finishTraining();
		
		// Locking freezes the indices, so later lookups of unseen labels or words do not grow
		// them; this keeps every size logged and passed to the builder fixed.
		stateIndex.lock();
		wordIndex.lock();
		tagIndex.lock();
		
		// Built after the tag index is final, so every tag gets an ordinal. Each tag must already
		// be a state, or the assertion inside fails.
		TIntIntMap orderIndexByTagStateIndex = toOrderIndexByTagStateIndex(stateIndex, tagIndex);
		
		// Both maxima are computed, but only the binarized one can become the bound; the
		// normalized one is only logged.
		int maxUnaryLengthInTree = 0;
		int maxUnaryLengthInBinarizedTree = 0;
		for (ParseTree goldParseTree : goldParseTrees) {
			maxUnaryLengthInTree = Math.max(maxUnaryLengthInTree, TreeHelper.findMaxUnaryLength(goldParseTree.normalizedTree));
			maxUnaryLengthInBinarizedTree = Math.max(maxUnaryLengthInBinarizedTree, TreeHelper.findMaxUnaryLength(goldParseTree.binarizedTree));
		}
		
		// A positive config value wins. Otherwise the data decides: for example, with a config of
		// 0 and a longest binarized unary length of 3, the bound is 3.
		int maxUnaryLength = ParseTreeConfig.MAX_NUMBER_OF_UNARY_RULES;
		if (maxUnaryLength <= 0) {
			LOGGER.warn(new StringBuilder("'max_number_of_unary_rules' <= 0, use the max number in training data set [")
									.append(maxUnaryLengthInBinarizedTree)
									.append("] instead.")
									.toString());
			maxUnaryLength = maxUnaryLengthInBinarizedTree;
		}
		
		LOGGER.warn(new StringBuilder("maxUnaryLengthInTree=").append(maxUnaryLengthInTree).toString());
		LOGGER.warn(new StringBuilder("maxUnaryLengthInBinarizedTree=").append(maxUnaryLengthInBinarizedTree).toString());
		LOGGER.warn(new StringBuilder("#LexiconRules=").append(lexicon.numRules()).toString());
		// Logs the grammar's own rule count beside the number of distinct rules numbered during
		// tallying.
		LOGGER.warn(new StringBuilder("#UnaryRules=").append(unaryGrammar.numRules()).append("|").append(orderIndexByUnaryRule.size()).toString());
		LOGGER.warn(new StringBuilder("#BinaryRules=").append(binaryGrammar.numRules()).append("|").append(orderIndexByBinaryRule.size()).toString());
		LOGGER.warn(new StringBuilder("#States=").append(stateIndex.size()).append(" (#Tags=").append(tagIndex.size()).append(")").toString());
		LOGGER.warn(new StringBuilder("#Words=").append(wordIndex.size()).toString());

		return ParseTreeDataSetBuilder.buildTraining(stateIndex, wordIndex, tagIndex, unaryGrammar, binaryGrammar, lexicon, options,
																orderIndexByTagStateIndex, orderIndexByUnaryRule, orderIndexByBinaryRule, maxUnaryLength, goldParseTrees);
	}

	/**
	 * Tags are walked in tagIndex order, and each gets the current map size as its ordinal. For
	 * example, tags [NN, DT] at state indices 5 and 2 give {5:0, 2:1}. The second assertion relies
	 * on put returning the no-entry value for a new key, so it fails if two tags map to the same
	 * state index.
	 */
	private static TIntIntMap toOrderIndexByTagStateIndex(Index<String> stateIndex, Index<String> tagIndex) {
		TIntIntMap map = new TIntIntHashMap(10, 0.5f, ParseTreeConfig.NO_ENTRY_INT_KEY, ParseTreeConfig.NO_ENTRY_INT_VALUE);
		
		for (String tag : tagIndex.objectsList()) {
			int tagStateIndex = stateIndex.indexOf(tag);
			Assert.isTrue(tagStateIndex >= 0, new StringBuilder(String.valueOf(tag)).append("(").append(tagStateIndex).append(")").toString());
			Assert.isTrue(map.put(tagStateIndex, map.size()) == ParseTreeConfig.NO_ENTRY_INT_VALUE);
		}
		
		return map;
	}

	/**
	 * Extends the Stanford extractor so that tallying also records a first-seen ordinal for each
	 * distinct unary and binary rule in the shared maps.
	 */
	private static class BinaryGrammarExtractorExt extends BinaryGrammarExtractor {
		private final TObjectIntMap<IntPair> orderIndexByUnaryRule;
		private final TObjectIntMap<IntTriple> orderIndexByBinaryRule;

		public BinaryGrammarExtractorExt(Options op, Index<String> index,
				TObjectIntMap<IntPair> orderIndexByUnaryRule,
				TObjectIntMap<IntTriple> orderIndexByBinaryRule) {
			super(op, index);
			this.orderIndexByUnaryRule = orderIndexByUnaryRule;
			this.orderIndexByBinaryRule = orderIndexByBinaryRule;
		}

		@Override
		protected void tallyInternalNode(Tree treeProduction, double weight) {
			// The superclass tally runs first; the lookups below need the labels to be in
			// stateIndex, because indexOf gives -1 for a label that is absent.
			super.tallyInternalNode(treeProduction, weight);
			
			if (treeProduction.isUnaryRewrite()) {
				int parentIndex = stateIndex.indexOf(treeProduction.value());
				int childIndex = stateIndex.indexOf(treeProduction.children()[0].value());
				// putIfAbsent with the current size gives dense ordinals. The first rule seen gets
				// 0 and the next new one gets 1, while a rule seen again keeps its original
				// number.
				orderIndexByUnaryRule.putIfAbsent(new IntPair(parentIndex, childIndex), orderIndexByUnaryRule.size());
			} else {
				int parentIndex = stateIndex.indexOf(treeProduction.value());
				int leftChildIndex = stateIndex.indexOf(treeProduction.getChild(0).value());
				int rightChildIndex = stateIndex.indexOf(treeProduction.getChild(1).value());
				orderIndexByBinaryRule.putIfAbsent(new IntTriple(parentIndex, leftChildIndex, rightChildIndex), orderIndexByBinaryRule.size());
			}
		}
	}
	
	/**
	 * Snapshot of a training set's grammar, lexicon, indices, rule numbering and unary bound, plus
	 * learned weights; loadTestDataFromTreebank reads its fields directly to build test data.
	 */
	public static class Model implements Serializable {
		private static final long serialVersionUID = 1L;

		// for features
		private final Index<String> tagIndex;
		private final UnaryGrammar unaryGrammar;
		private final BinaryGrammar binaryGrammar;
		private final Lexicon lexicon;
		private final Options options;

		// used in other places
		private final Index<String> stateIndex;
		private final Index<String> wordIndex;
		private final TIntIntMap orderIndexByTagStateIndex;
		private final TObjectIntMap<IntPair> orderIndexByUnaryRule;
		private final TObjectIntMap<IntTriple> orderIndexByBinaryRule;
		private final int maxUnaryLength;
		
		/**
		 * Kept by reference, so getThetas returns the same array passed to the constructor.
		 */
		final double[] thetas;
		
		/**
		 * Copies references from the training set's fields, so the model and the data set share
		 * the same index and grammar objects.
		 */
		Model(ParseTreeDataSet trainingDataset, double[] thetas) {
			this.tagIndex = trainingDataset.tagIndex;
			this.unaryGrammar = trainingDataset.unaryGrammar;
			this.binaryGrammar = trainingDataset.binaryGrammar;
			this.lexicon = trainingDataset.lexicon;
			this.options = trainingDataset.options;

			this.stateIndex = trainingDataset.stateIndex;
			this.wordIndex = trainingDataset.wordIndex;
			this.orderIndexByTagStateIndex = trainingDataset.orderIndexByTagStateIndex;
			this.orderIndexByUnaryRule = trainingDataset.orderIndexByUnaryRule;
			this.orderIndexByBinaryRule = trainingDataset.orderIndexByBinaryRule;
			this.maxUnaryLength = trainingDataset.maxUnaryLength;
			
			this.thetas = thetas;

		}

		public double[] getThetas() {
			return thetas;
		}
	}

	/**
	 * Holds both forms of one gold tree. Equality and hashing use only the normalized form.
	 */
	public static class ParseTree {
		final private Tree normalizedTree;    
		final private Tree binarizedTree;

		public ParseTree(Tree normalizedTree, Tree binarizedTree, int sentenceLength) {
			this.normalizedTree = normalizedTree;
			// Changes the passed trees in place, converting their labels to CoreLabels and setting
			// spans, so callers see these changes on their own Tree objects.
			Trees.convertToCoreLabels(normalizedTree);
			normalizedTree.setSpans();
			
			this.binarizedTree = binarizedTree;
			Trees.convertToCoreLabels(binarizedTree);
			binarizedTree.setSpans();
			// Ties the caller's length to the binarized yield; a mismatch stops construction
			// through Assert.
			Assert.isTrue(sentenceLength == binarizedTree.yield().size());
		}

		public Tree getNormalizedTree() {
			return normalizedTree;
		}
		
		public Tree getBinarizedTree() {
			return binarizedTree;
		}
		
		@Override
		public int hashCode() {
			// Two ParseTrees with equal normalized trees hash and compare as equal even if their
			// binarized trees differ.
			return new HashCodeBuilder().append(normalizedTree).toHashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			// The instanceof test also returns false for null.
			if (!(obj instanceof ParseTree)) return false;
			if (obj == this) return true;
			
			ParseTree rhs = (ParseTree) obj;
			return new EqualsBuilder().append(normalizedTree, rhs.normalizedTree).isEquals();
		}
	}
	
	/**
	 * An inner class: every getter for indices, grammars, options and the unary/binary matrices
	 * reads the enclosing data set, so all instances of one set return the same objects. Only the
	 * gold tree, words, gold existence bits and counts, and the lexicon feature matrix belong to
	 * each instance.
	 */
	public class ParseTreeDataSetInstance {
		// gold
		private final ParseTree goldParseTree;
		private final String[] words;
		private final BitSet goldLexiconExistences;         // immutable
		private final TIntIntMap goldUnaryCountByIndex;		// immutable
		private final TIntIntMap goldBinaryCountByIndex;    // immutable
		private final Matrix lexiconFeatureMatrix;  // immutable

		/**
		 * Stores every argument by reference without copying.
		 */
		ParseTreeDataSetInstance(
				ParseTree goldParseTree,
				String[] words,
				BitSet goldLexiconExistences, 
				TIntIntMap goldUnaryCountByIndex,
				TIntIntMap goldBinaryCountByIndex,
				Matrix lexiconFeatureMatrix) {
			this.goldParseTree = goldParseTree;
			this.words = words;
			this.goldLexiconExistences = goldLexiconExistences;
			this.goldUnaryCountByIndex = goldUnaryCountByIndex;
			this.goldBinaryCountByIndex = goldBinaryCountByIndex;
			this.lexiconFeatureMatrix = lexiconFeatureMatrix;
		}

		public Index<String> getStateIndex() {
			return stateIndex;
		}

		public Index<String> getWordIndex() {
			return wordIndex;
		}

		public Index<String> getTagIndex() {
			return tagIndex;
		}

		public TIntIntMap getOrderIndexByTagStateIndex() {
			return orderIndexByTagStateIndex;
		}

		public TObjectIntMap<IntPair> getOrderIndexByUnaryRule() {
			return orderIndexByUnaryRule;
		}

		public TObjectIntMap<IntTriple> getOrderIndexByBinaryRule() {
			return orderIndexByBinaryRule;
		}

		public int getMaxUnaryLength() {
			return maxUnaryLength;
		}

		public UnaryGrammar getUnaryGrammar() {
			return unaryGrammar;
		}

		public BinaryGrammar getBinaryGrammar() {
			return binaryGrammar;
		}

		public Lexicon getLexicon() {
			return lexicon;
		}

		public Options getOptions() {
			return options;
		}
		
		public Matrix getUnaryFeatureMatrix() {
			return unaryFeatureMatrix;
		}

		public Matrix getBinaryFeatureMatrix() {
			return binaryFeatureMatrix;
		}
		
		public Matrix getLexiconFeatureMatrix() {
			return lexiconFeatureMatrix;
		}
		
		public ParseTree getGoldParseTree() {
			return goldParseTree;
		}

		public String[] getWords() {
			// Returns the stored array itself, so changes made by a caller are seen by this
			// instance.
			return words;
		}

		public BitSet getGoldLexiconExistences() {
			return goldLexiconExistences;
		}

		public TIntIntMap getGoldUnaryCountByIndex() {
			return goldUnaryCountByIndex;
		}

		public TIntIntMap getGoldBinaryCountByIndex() {
			return goldBinaryCountByIndex;
		}
	}
}
