// Stand-in for simplenlg.realiser.CoordinateSPhraseSpec of the old SimpleNLG 3 API, which no
// registry serves. Clauses joined by a conjunction, built as a SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG)
// CoordinatedPhraseElement.
package simplenlg.realiser;

import simplenlg.framework.CoordinatedPhraseElement;
import simplenlg.framework.NLGElement;

public class CoordinateSPhraseSpec extends SPhraseSpec {

	private final CoordinatedPhraseElement m_Coord = F.createCoordinatedPhrase();

	public CoordinateSPhraseSpec(SPhraseSpec... clauses) {
		for (SPhraseSpec c : clauses)
			m_Coord.addCoordinate(c.toV4());
	}

	/** "," gives "..., now it ...", "but" gives "... but now ...". */
	public void setConjunction(String conjunction) {
		m_Coord.setConjunction(conjunction);
	}

	@Override
	NLGElement toV4() {
		return m_Coord;
	}
}
