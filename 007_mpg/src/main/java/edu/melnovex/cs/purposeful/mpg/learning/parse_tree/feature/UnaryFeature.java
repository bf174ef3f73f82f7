/*
 * Maps an int-pair unary rule and a state index to one double value.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature;

import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntPair;

public interface UnaryFeature {

  double apply(IntPair intUnaryRule, Index<String> stateIndex);

}
