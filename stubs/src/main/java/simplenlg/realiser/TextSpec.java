// Stand-in for simplenlg.realiser.TextSpec of the old SimpleNLG 3 API, which no registry serves.
// A sentence (phrases joined by "and") or, after setParagraph(), a paragraph of sentences; built as
// SimpleNLG 4.4.8 (uk.ac.abdn:SimpleNLG) document elements.
package simplenlg.realiser;

import java.util.ArrayList;
import java.util.List;

import simplenlg.framework.CoordinatedPhraseElement;
import simplenlg.framework.DocumentElement;
import simplenlg.framework.NLGElement;

public class TextSpec extends Spec {

	private final List<Object> m_Specs = new ArrayList<Object>();
	private boolean m_bParagraph = false;

	public void setParagraph() {
		m_bParagraph = true;
	}

	public void addSpec(Object spec) {
		m_Specs.add(spec);
	}

	@Override
	NLGElement toV4() {
		if (m_bParagraph) {
			DocumentElement par = F.createParagraph();
			boolean empty = true;
			for (Object o : m_Specs) {
				NLGElement el = element(o);
				if (el == null)
					continue;
				// a child TextSpec already is a sentence
				par.addComponent(el instanceof DocumentElement ? (DocumentElement) el : F.createSentence(el));
				empty = false;
			}
			return empty ? null : par;
		}
		List<NLGElement> parts = new ArrayList<NLGElement>();
		for (Object o : m_Specs) {
			NLGElement el = element(o);
			if (el != null)
				parts.add(el);
		}
		if (parts.isEmpty())
			return null;
		if (parts.size() == 1)
			return F.createSentence(parts.get(0));
		CoordinatedPhraseElement and = F.createCoordinatedPhrase();
		for (NLGElement el : parts)
			and.addCoordinate(el);
		return F.createSentence(and);
	}

	private static NLGElement element(Object o) {
		return (o instanceof Spec) ? ((Spec) o).toV4() : F.createStringElement(String.valueOf(o));
	}
}
