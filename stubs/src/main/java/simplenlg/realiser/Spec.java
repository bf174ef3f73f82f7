// Stand-in: part of the old SimpleNLG 3 API (package simplenlg.realiser), which no registry serves.
// Base of the adapter classes of this package; each one builds an element of SimpleNLG 4.4.8
// (uk.ac.abdn:SimpleNLG) and hands it on to that library for realisation.
package simplenlg.realiser;

import simplenlg.framework.NLGElement;
import simplenlg.framework.NLGFactory;
import simplenlg.lexicon.Lexicon;

abstract class Spec {

	/** One lexicon and factory for every spec (the lexicon takes a while to load). */
	static final Lexicon LEX = Lexicon.getDefaultLexicon();
	static final NLGFactory F = new NLGFactory(LEX);

	/** The SimpleNLG 4.4.8 element this spec stands for; null when it says nothing. */
	abstract NLGElement toV4();

	/** Specs become their 4.4.8 element, anything else (a String) is passed on as it is. */
	static Object unwrap(Object o) {
		return (o instanceof Spec) ? ((Spec) o).toV4() : o;
	}
}
