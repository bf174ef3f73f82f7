/*
 * Maps an int-triple binary rule and a state index to one double value.
 */
package edu.melnovex.cs.purposeful.mpg.learning.parse_tree.feature;

import edu.stanford.nlp.util.Index;
import edu.stanford.nlp.util.IntTriple;

public interface BinaryFeature {

  double apply(IntTriple intBinaryRule, Index<String> stateIndex);

}
