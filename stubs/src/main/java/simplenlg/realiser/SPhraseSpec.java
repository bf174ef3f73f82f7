// Stand-in for simplenlg.realiser.SPhraseSpec of the old SimpleNLG 3 API, which no registry serves.
// A clause, built as a SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG) simplenlg.phrasespec.SPhraseSpec.
package simplenlg.realiser;

import simplenlg.features.Feature;
import simplenlg.features.Tense;
import simplenlg.framework.CoordinatedPhraseElement;
import simplenlg.framework.NLGElement;

public class SPhraseSpec extends Spec {

	final simplenlg.phrasespec.SPhraseSpec m_Clause = F.createClause();
	private String m_Head;
	/** objects added one by one: "a new variable A and a new variable B" */
	private CoordinatedPhraseElement m_Objects;

	public void setSubject(Object subject) {
		m_Clause.setSubject(unwrap(subject));
	}

	/** The verb, "point to" being verb and particle. */
	public void setHead(String verb) {
		m_Head = verb;
		m_Clause.setVerb(verb);
	}

	/** The verb as given to setHead (4.4.8 would lose the particle). */
	public String getHead() {
		return m_Head;
	}

	public void setPerfect(boolean b) {
		m_Clause.setFeature(Feature.PERFECT, b);
	}

	public void setPassive(boolean b) {
		m_Clause.setFeature(Feature.PASSIVE, b);
	}

	public void setProgressive(boolean b) {
		m_Clause.setFeature(Feature.PROGRESSIVE, b);
	}

	public void setTense(Tense t) {
		m_Clause.setFeature(Feature.TENSE, t);
	}

	/** A noun phrase is one more object, a verb phrase a complement ("want to declare ..."). */
	public void addComplement(Object complement) {
		if (complement instanceof VPPhraseSpec) {
			m_Clause.addComplement(((VPPhraseSpec) complement).toV4());
			return;
		}
		if (m_Objects == null)
			m_Objects = F.createCoordinatedPhrase();
		m_Objects.addCoordinate(unwrap(complement));
		m_Clause.setObject(m_Objects);
	}

	/** Replaces the object. */
	public void setComplement(Object complement) {
		m_Objects = null;
		m_Clause.setObject(unwrap(complement));
	}

	public void setPremodifier(String modifier) {
		m_Clause.addPreModifier(modifier);
	}

	public void addFrontModifier(String modifier) {
		m_Clause.addFrontModifier(modifier);
	}

	/** A phrase after the clause: "we want it to point to null". */
	public void addModifier(Object modifier) {
		Object el = unwrap(modifier);
		if (el instanceof NLGElement)
			m_Clause.addPostModifier((NLGElement) el);
		else
			m_Clause.addPostModifier(String.valueOf(el));
	}

	@Override
	NLGElement toV4() {
		return m_Clause;
	}
}
