// Stand-in for simplenlg.realiser.Realiser of the old SimpleNLG 3 API, which no registry serves.
// Realises the adapter specs of this package with SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG).
package simplenlg.realiser;

import simplenlg.framework.NLGElement;

public class Realiser {

	private final simplenlg.realiser.english.Realiser m_Realiser;

	public Realiser() {
		m_Realiser = new simplenlg.realiser.english.Realiser(Spec.LEX);
		// "a new variable T", not "a new, variable T"
		m_Realiser.setCommaSepPremodifiers(false);
	}

	/** The text of a spec; "" for null or a spec that says nothing. */
	public String realise(Object spec) {
		if (spec == null)
			return "";
		if (!(spec instanceof Spec))
			return spec.toString();
		NLGElement el = ((Spec) spec).toV4();
		if (el == null)
			return "";
		NLGElement out = m_Realiser.realise(el);
		return out == null || out.getRealisation() == null ? "" : out.getRealisation().trim();
	}
}
