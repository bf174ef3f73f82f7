/*
 * Gives every binary, unary and tagging rule the constant value 1.0 and ignores all arguments, so
 * a sum of this feature over a set of rules equals the number of rules.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.impl;

import edu.stanford.nlp.parser.lexparser.Lexicon;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;
import edu.stanford.nlp.util.IntTriple;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.BinaryFeature;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.LexiconFeature;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.UnaryFeature;

/**
 * One instance serves all three feature interfaces, since each overload returns the same constant.
 */
public class DummyCount implements LexiconFeature, UnaryFeature, BinaryFeature {

  @Override
  public double apply(IntTriple intBinaryRule, Index<String> stateIndex) {
    return 1.0;
  }

  @Override
  public double apply(IntPair intUnaryRule, Index<String> stateIndex) {
    return 1.0;
  }

  @Override
  public double apply(IntPair intTaggingRule, int wordPosition,
      Index<String> stateIndex, Index<String> wordIndex, Index<String> tagIndex,
      Lexicon lexicon) {
    return 1.0;
  }

}
