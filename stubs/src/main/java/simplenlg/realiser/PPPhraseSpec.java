// Stand-in for simplenlg.realiser.PPPhraseSpec of the old SimpleNLG 3 API, which no registry serves.
// A prepositional phrase, built as a SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG)
// simplenlg.phrasespec.PPPhraseSpec.
package simplenlg.realiser;

import simplenlg.framework.NLGElement;

public class PPPhraseSpec extends Spec {

	private final simplenlg.phrasespec.PPPhraseSpec m_PP = F.createPrepositionPhrase();

	public PPPhraseSpec() {
	}

	public PPPhraseSpec(String preposition) {
		setHead(preposition);
	}

	/** "of" + a noun phrase, "to" + a word. */
	public PPPhraseSpec(String preposition, Object complement) {
		setHead(preposition);
		addComplement(complement);
	}

	public void setHead(String preposition) {
		m_PP.setPreposition(preposition);
	}

	public void addComplement(Object complement) {
		Object el = unwrap(complement);
		if (el instanceof NLGElement)
			m_PP.addComplement((NLGElement) el);
		else
			m_PP.addComplement(String.valueOf(el));
	}

	/** Replaces the complement. */
	public void setComplement(Object complement) {
		m_PP.clearComplements();
		addComplement(complement);
	}

	@Override
	NLGElement toV4() {
		return m_PP;
	}
}
