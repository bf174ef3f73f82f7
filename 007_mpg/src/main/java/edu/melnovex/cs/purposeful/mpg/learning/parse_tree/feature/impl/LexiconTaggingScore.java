/*
 * Turns the lexicon's log-score for tagging one word into a probability, after translating the
 * rule's tag from the state index into the tag index the lexicon expects.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.impl;

import edu.stanford.nlp.parser.lexparser.IntTaggedWord;
import edu.stanford.nlp.parser.lexparser.Lexicon;
import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;
import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature.LexiconFeature;

public class LexiconTaggingScore implements LexiconFeature {

  @Override
  public double apply(IntPair intTaggingRule, int wordPosition,
      Index<String> stateIndex, Index<String> wordIndex, Index<String> tagIndex,
      Lexicon lexicon) {
    // The pair's source is a state index and its target a word index.
    int tagStateIndex = intTaggingRule.getSource();
    int _wordIndex = intTaggingRule.getTarget();
    String word = wordIndex.get(_wordIndex);

    // The tag is looked up by its label, so the label must exist in both stateIndex and tagIndex.
    int _tagIndex = tagIndex.indexOf(stateIndex.get(tagStateIndex));
    IntTaggedWord intTaggedWord = new IntTaggedWord(_wordIndex, _tagIndex);

    double score = lexicon.score(intTaggedWord, wordPosition, word, null);

    // The score is in log-prob.
    double probability = Math.exp(score);

    // exp(score) always lies in [0, 1] when the score is at most 0; a positive log-score fails
    // this check.
    Assert.isTrue(probability >= 0.0 && probability <= 1.0);

    return probability;
  }

}
