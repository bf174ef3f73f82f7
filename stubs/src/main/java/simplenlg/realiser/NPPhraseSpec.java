// Stand-in for simplenlg.realiser.NPPhraseSpec of the old SimpleNLG 3 API, which no registry serves.
// A noun phrase, built as a SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG) simplenlg.phrasespec.NPPhraseSpec.
package simplenlg.realiser;

import simplenlg.features.ClauseStatus;
import simplenlg.features.Feature;
import simplenlg.features.InternalFeature;
import simplenlg.framework.CoordinatedPhraseElement;
import simplenlg.framework.NLGElement;

public class NPPhraseSpec extends Spec {

	private final simplenlg.phrasespec.NPPhraseSpec m_NP = F.createNounPhrase();
	/** relative clauses: "the node that was pointed by P and that contained 7" */
	private CoordinatedPhraseElement m_Clauses;

	public NPPhraseSpec() {
	}

	public NPPhraseSpec(String head) {
		setHead(head);
	}

	public void setHead(String head) {
		m_NP.setNoun(head);
	}

	public void setDeterminer(String determiner) {
		m_NP.setDeterminer(determiner);
	}

	/** A word goes before the head ("new variable T"), a phrase after it ("value of the node"). */
	public void addModifier(Object modifier) {
		if (modifier instanceof Spec)
			m_NP.addPostModifier(((Spec) modifier).toV4());
		else
			m_NP.addPreModifier(String.valueOf(modifier));
	}

	/** A clause becomes a relative clause with "that", a prepositional phrase follows the head. */
	public void addComplement(Spec complement) {
		if (complement instanceof SPhraseSpec) {
			NLGElement clause = complement.toV4();
			clause.setFeature(InternalFeature.CLAUSE_STATUS, ClauseStatus.SUBORDINATE);
			clause.setFeature(Feature.COMPLEMENTISER, "that");
			clause.setFeature(Feature.SUPRESSED_COMPLEMENTISER, false);
			if (m_Clauses == null) {
				m_Clauses = F.createCoordinatedPhrase();
				m_NP.addComplement(m_Clauses);
			}
			m_Clauses.addCoordinate(clause);
		} else
			m_NP.addComplement(complement.toV4());
	}

	/** Replaces the complements. */
	public void setComplement(Spec complement) {
		m_NP.clearComplements();
		m_Clauses = null;
		addComplement(complement);
	}

	@Override
	NLGElement toV4() {
		return m_NP;
	}
}
