/*
 * Maps a tagging rule given as an int pair, a word position, three string indexes and a lexicon to
 * one double value.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature;

import edu.stanford.nlp.parser.lexparser.Lexicon;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;

public interface LexiconFeature {

  double apply(IntPair intTaggingRule, int wordPosition,
      Index<String> stateIndex, Index<String> wordIndex,
      Index<String> tagIndex, Lexicon lexicon);

}
