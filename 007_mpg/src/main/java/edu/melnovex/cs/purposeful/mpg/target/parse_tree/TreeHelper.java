/*
 * Converts parse trees to and from the binarized form used by a CoreNLP lexicalized parser,
 * configured from the parser Options. binarize optionally annotates the tree and always binarizes
 * it. debinarize reverses this and normalizes labels, falling back to a root-only empty tree when
 * the result is null. findMaxUnaryLength measures the largest number of phrasal unary nodes that
 * share one span.
 */
package edu.melnovex.cs.purposeful.mpg.target.parse_tree;

import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.parser.lexparser.AbstractCollinizer;
import edu.stanford.nlp.parser.lexparser.Debinarizer;
import edu.stanford.nlp.parser.lexparser.Options;
import edu.stanford.nlp.parser.lexparser.TreeAnnotatorAndBinarizer;
import edu.stanford.nlp.parser.lexparser.TreeBinarizer;
import edu.stanford.nlp.trees.LabeledScoredTreeNode;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.trees.TreeTransformer;
import edu.stanford.nlp.trees.Trees;
import edu.stanford.nlp.util.IntPair;
import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TIntProcedure;

import java.util.Iterator;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.log4j.Logger;

public class TreeHelper {
    private static final Logger LOGGER = Logger.getLogger(TreeHelper.class);
    /**
     * This is the name of the private field read reflectively from TreeAnnotatorAndBinarizer to
     * reach its binarizer.
     */
    private static final String FIELD_NAME_BINARIZER = "binarizer";

    /**
     * This is a tree with only a ROOT label and no children, returned when debinarization fails.
     * EMPTY_TREE_LENGTH records the size of its yield.
     */
    public static final Tree EMPTY_TREE;
    static final int EMPTY_TREE_LENGTH;
    static {
        CoreLabel rootLabel = new CoreLabel();
        rootLabel.setValue(ParseTreeConfig.ROOT_STATE_TAG);
        EMPTY_TREE = new LabeledScoredTreeNode(rootLabel);
        EMPTY_TREE_LENGTH = EMPTY_TREE.yield().size();
    }

    private final TreeAnnotatorAndBinarizer annotatorAndBinarizer;
    private final TreeBinarizer binarizer;
    private final Debinarizer debinarizer;
    private final TreeTransformer subcategoryStripper;
    private final AbstractCollinizer collinizer;

    public TreeHelper(Options options) {
        annotatorAndBinarizer = new TreeAnnotatorAndBinarizer(
                options.tlpParams, options.forceCNF,
                !options.trainOptions.outsideFactor(), true,
                options);

        try {
            // The binarizer is pulled out of the annotator so that binarization can run without
            // annotation. A reflective access failure is rethrown as PurposefulBaseException.
            binarizer = (TreeBinarizer)FieldUtils.readDeclaredField(annotatorAndBinarizer, FIELD_NAME_BINARIZER, true);
        } catch (IllegalAccessException e) {
            throw new PurposefulBaseException(e);
        }

        debinarizer = new Debinarizer(options.forceCNF);
        subcategoryStripper = options.tlpParams.subcategoryStripper();
        collinizer = options.tlpParams.collinizer();
    }

    public Tree binarize(Tree tree) {
        // work on a copy so the caller's tree is left untouched
        tree = tree.deepCopy();

        // With annotation on, transformTree both annotates and binarizes. With it off, only the
        // root is added before the bare binarizer runs.
        if (ParseTreeConfig.ANNOTATE_TREE) {
            return annotatorAndBinarizer.transformTree(tree);
        } else {
            annotatorAndBinarizer.addRoot(tree);
            return binarizer.transformTree(tree);
        }
    }

    /**
     * The steps run in order: debinarize, strip subcategory annotations, then collinize. The
     * original tree is kept so that a null result can be logged in Penn format before EMPTY_TREE
     * is returned.
     */
    public Tree debinarize(Tree tree) {
        Tree origTree = tree;
        tree = debinarizer.transformTree(tree);
        tree = subcategoryStripper.transformTree(tree);
        // CoreNLP 4's collinizer takes the gold tree as well; TreeCollinizer ignores it.
        tree = collinizer.transformTree(tree, tree);

        if (tree == null) {
            LOGGER.warn(new StringBuilder("Cannot debinarize tree:\n").append(origTree.pennString()).toString());
            return EMPTY_TREE;
        }

        return tree;
    }

    /**
     * Counts each non-preterminal unary node under its span and returns the largest count, or 0
     * when there is none. For example, ROOT→S→NP→NN→word gives ROOT, S and NP the span (0,1), so
     * the result is 3.
     */
    public static int findMaxUnaryLength(Tree tree) {
        IntPair span = tree.getSpan();
        // Spans are computed only when missing. Doing so converts the labels to CoreLabels and
        // sets spans on the caller's tree in place.
        if (span == null) {
            Trees.convertToCoreLabels(tree);
            tree.setSpans();
        }

        TObjectIntMap<IntPair> countByUnarySpan = new TObjectIntHashMap<>(10, 0.5F, ParseTreeConfig.NO_ENTRY_INT_VALUE);

        for (Iterator<Tree> iterator = tree.iterator(); iterator.hasNext();) {
            Tree node = iterator.next();
            if (node.isUnaryRewrite() && !node.isPreTerminal()) {
                // adjustOrPutValue stores 1 the first time a span is seen and adds 1 on each later
                // hit. The -1 no-entry value is therefore never a real count.
                countByUnarySpan.adjustOrPutValue(node.getSpan(), 1, 1);
            }
        }

        final MutableInt maxLength = new MutableInt(0);
        countByUnarySpan.forEachValue(new TIntProcedure() {
            @Override
            public boolean execute(int count) {
                maxLength.setValue(Math.max(maxLength.intValue(), count));
                return true;
            }
        });

        return maxLength.intValue();
    }
}
