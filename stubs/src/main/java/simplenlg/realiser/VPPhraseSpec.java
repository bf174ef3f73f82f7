// Stand-in for simplenlg.realiser.VPPhraseSpec of the old SimpleNLG 3 API, which no registry serves.
// A verb phrase, built as a SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG) simplenlg.phrasespec.VPPhraseSpec.
package simplenlg.realiser;

import simplenlg.features.Feature;
import simplenlg.features.Form;
import simplenlg.framework.CoordinatedPhraseElement;
import simplenlg.framework.NLGElement;

public class VPPhraseSpec extends Spec {

	private final simplenlg.phrasespec.VPPhraseSpec m_VP = F.createVerbPhrase();
	private CoordinatedPhraseElement m_Objects;

	public void setHead(String verb) {
		m_VP.setVerb(verb);
	}

	public void setForm(Form form) {
		m_VP.setFeature(Feature.FORM, form);
	}

	/** One more object: "declare a new variable A and a new variable B". */
	public void addComplement(Object complement) {
		if (m_Objects == null)
			m_Objects = F.createCoordinatedPhrase();
		m_Objects.addCoordinate(unwrap(complement));
		m_VP.setObject(m_Objects);
	}

	/** Replaces the object. */
	public void setComplement(Object complement) {
		m_Objects = null;
		m_VP.setObject(unwrap(complement));
	}

	/** A phrase after the verb phrase: "change the value ... to 9". */
	public void addModifier(Spec modifier) {
		m_VP.addPostModifier(modifier.toV4());
	}

	@Override
	NLGElement toV4() {
		return m_VP;
	}
}
