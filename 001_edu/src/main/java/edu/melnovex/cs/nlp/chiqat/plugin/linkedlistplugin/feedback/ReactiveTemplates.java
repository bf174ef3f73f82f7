/*
 * Turns the difference between two snapshots of a linked-list state into English sentences with
 * SimpleNLG. The constructor stores relation sets for an earlier state (past), a later state
 * (present), a shared set (common) and entity types. generate then appends, in a fixed order,
 * sentences about new variables, new nodes, deleted nodes, content changes, pointer changes and
 * nodes left with no incoming pointer. Each of these comes from a private template that queries
 * the sets by relation name and arguments, and tEntity gives every template the same noun phrase
 * for a variable or node. main builds a fixed sample sentence and prints how long Realiser setup,
 * spec building and realisation take.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import java.util.ArrayList;

import simplenlg.features.Tense;
import simplenlg.realiser.CoordinateSPhraseSpec;
import simplenlg.realiser.NPPhraseSpec;
import simplenlg.realiser.PPPhraseSpec;
import simplenlg.realiser.Realiser;
import simplenlg.realiser.SPhraseSpec;
import simplenlg.realiser.TextSpec;

public class ReactiveTemplates {
	/**
	 * Templates query these sets with search and searchOne, passing null for any argument they
	 * leave open.
	 */
	private FRelationSet past;
	private FRelationSet present;
	private FRelationSet common;
	private FRelationSet entityTypes;
	

	public ReactiveTemplates(FRelationSet past, FRelationSet present,
			FRelationSet common, FRelationSet entityTypes) {
		this.past = past;
		this.present = present;
		this.common = common;
		this.entityTypes = entityTypes;
	}

	public TextSpec generate() {
		TextSpec t1 = new TextSpec();
		// Each template returns its own TextSpec, and all of them are nested into one paragraph in
		// the order below.
		t1.setParagraph();

		t1.addSpec(tNewVariable());
		t1.addSpec(tNewNode());
		t1.addSpec(tDeletedNode());
		t1.addSpec(tDataChange());
		t1.addSpec(tPointsTo());
		t1.addSpec(tLostNode());

		return t1;
	}

	private TextSpec tNewVariable() {
		TextSpec t1 = new TextSpec();

		// new variables
		FRelationSet rsExists = present.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null,
				FRelation.TYPE_VARIABLE);
		// Existing entities in present are joined on their first argument with the variable-type
		// relations.
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		if (!rs.isEmpty()) {
			SPhraseSpec s1 = new SPhraseSpec();
			s1.setSubject("you");
			s1.setHead("declare");
			s1.setPerfect(true);

			// All found variables become complements of one perfect-tense sentence with subject
			// "you" and verb "declare", each as "a new variable" plus its name.
			for (FRelation r : rs) {
				NPPhraseSpec np = new NPPhraseSpec(r.getArg1());
				np.addModifier("new");
				np.addModifier("variable");
				np.setDeterminer("a");
				s1.addComplement(np);
			}

			t1.addSpec(s1);
		}

		return t1;
	}

	private TextSpec tNewNode() {
		TextSpec t1 = new TextSpec();

		// new nodes
		FRelationSet rsExists = present.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null,
				FRelation.TYPE_NODE);
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		if (!rs.isEmpty()) {
			SPhraseSpec s1 = new SPhraseSpec();
			s1.setSubject("you");
			s1.setHead("create");
			s1.setPerfect(true);

			for (FRelation r : rs) {

				// A node counts as new only when past has no EXISTS relation for it. The noun
				// phrase carries no name, only "a new node".
				if (past.search(FRelation.EXISTS, r.getArg1(), null).isEmpty()) {

					NPPhraseSpec np = new NPPhraseSpec("node");
					np.addModifier("new");
					np.setDeterminer("a");
					s1.addComplement(np);
				}
			}

			t1.addSpec(s1);
		}

		return t1;
	}

	private TextSpec tDeletedNode() {
		TextSpec t1 = new TextSpec();

		// deleted nodes
		FRelationSet rsExists = past.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null,
				FRelation.TYPE_NODE);
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		ArrayList<FRelation> deletedNodes = new ArrayList<FRelation>();

		// A node is deleted when it existed in past but present has no EXISTS relation for it.
		for (FRelation r : rs) {
			if (present.searchOne(FRelation.EXISTS, r.getArg1(), null) == null) {
				deletedNodes.add(r);
			}
		}

		if (!deletedNodes.isEmpty()) {
			SPhraseSpec s1 = new SPhraseSpec();
			s1.setSubject("you");
			s1.setHead("delete");
			s1.setPerfect(true);

			for (FRelation r : deletedNodes) {
				// Expects past to hold a POINTS_TO into the node and a CONTENT for it, because
				// both results are dereferenced without a null check.
				FRelation pointedByRel = past.searchOne(FRelation.POINTS_TO,
						null, r.getArg1());

				NPPhraseSpec np1 = new NPPhraseSpec("node");

				np1.setDeterminer("the");

				SPhraseSpec rel1 = new SPhraseSpec();
				rel1.setHead("point");
				rel1.setPassive(true);
				rel1.setTense(Tense.PAST);
				rel1.setSubject(tEntity(pointedByRel.getArg1()));
				np1.addComplement(rel1);

				SPhraseSpec rel2 = new SPhraseSpec();
				rel2.setHead("contain");
				rel2.setTense(Tense.PAST);

				FRelation pastContent = past.searchOne(FRelation.CONTENT,
						r.getArg1(), null);
				rel2.setComplement(pastContent.getArg2());
				np1.addComplement(rel2);

				s1.setComplement(np1);
			}

			t1.addSpec(s1);
		}

		return t1;
	}

	private TextSpec tDataChange() {
		TextSpec t1 = new TextSpec();

		// data change
		FRelationSet rs = past.search(FRelation.CONTENT, null, null);
		for (FRelation r1 : rs) {
			FRelation r2 = present.searchOne(FRelation.CONTENT, r1.getArg1(),
					null);
			if (r2 != null) {
				SPhraseSpec s1 = new SPhraseSpec();
				s1.setHead("contain");

				NPPhraseSpec np1 = new NPPhraseSpec("node");
				np1.setDeterminer("the");

				String content1 = r1.getArg2();
				// "?" marks undefined content, so the node is described as "with undefined
				// content" instead of by its old value.
				if ("?".equals(content1)) {
					PPPhraseSpec pp1 = new PPPhraseSpec("with");

					NPPhraseSpec np2 = new NPPhraseSpec("content");
					np2.addModifier("undefined");

					pp1.addComplement(np2);

					np1.addComplement(pp1);
				} else {

					SPhraseSpec rel1 = new SPhraseSpec();
					rel1.setHead("contain");
					rel1.setTense(Tense.PAST);
					rel1.setComplement(content1);
					np1.addComplement(rel1);
				}

				s1.setComplement(r2.getArg2());
				s1.setPremodifier("now");

				s1.setSubject(np1);

				t1.addSpec(s1);
			}
		}

		return t1;
	}

	private TextSpec tPointsTo() {
		TextSpec t1 = new TextSpec();

		// pointing changes
		FRelationSet rs = past.search(FRelation.POINTS_TO, null, null);
		// Every present pointer from the same source as a past pointer yields one comma-joined
		// pair of clauses: the past pointing and the new target after "now".
		for (FRelation r1 : rs) {
			FRelationSet rsP = present.search(FRelation.POINTS_TO,
					r1.getArg1(), null);
			for (FRelation r2 : rsP) {
				SPhraseSpec s1 = new SPhraseSpec();

				s1 = new SPhraseSpec();

				s1.setHead("point to");
				s1.setTense(Tense.PAST);
				s1.setProgressive(true);

				s1.setSubject(tEntity(r1.getArg1()));
				s1.setComplement(tEntity(r1.getArg2()));

				SPhraseSpec s2 = new SPhraseSpec();
				s2.addFrontModifier("now");
				// The second clause reuses the head "point to" but sets no tense of its own.
				s2.setHead(s1.getHead());
				s2.setSubject("it");
				s2.setComplement(tEntity(r2.getArg2()));

				CoordinateSPhraseSpec s3 = new CoordinateSPhraseSpec(s1, s2);
				s3.setConjunction(",");

				t1.addSpec(s3);

			}
		}

		return t1;
	}

	private TextSpec tLostNode() {
		TextSpec t1 = new TextSpec();

		FRelationSet rs = past.search(FRelation.POINTS_TO, null, null);

		// Only past pointers whose target is typed as a node are considered.
		for (FRelation r1 : rs) {
			if (entityTypes.searchOne(FRelation.ENTITY_TYPE, r1.getArg2(),
					FRelation.TYPE_NODE) != null) {

				// The node has lost all incoming pointers
				if ((present.searchOne(FRelation.POINTS_TO, null,
						r1.getArg2()) == null)
						&& (common.searchOne(FRelation.POINTS_TO, null,
								r1.getArg2()) == null)
						&&
						// and still exists
						(present.searchOne(FRelation.EXISTS, r1.getArg2(), null) != null || common
								.searchOne(FRelation.EXISTS, r1.getArg2(), null) != null)) {
					// TODO use the content instead of node if available
					SPhraseSpec s1 = new SPhraseSpec();

					s1.setHead("target");
					s1.setPassive(true);
					s1.setTense(Tense.PAST);
					s1.setProgressive(true);

					// Example: if past has p pointing to n1, and neither present nor common has
					// any pointer to n1 but n1 still exists in one of them, this builds "p ...
					// target n1" joined by "but" to "now it be abandoned". A node with several
					// past pointers into it gets one sentence for each.
					s1.setSubject(tEntity(r1.getArg1()));
					s1.setComplement(tEntity(r1.getArg2()));

					SPhraseSpec s2 = new SPhraseSpec();
					s2.addFrontModifier("now");
					s2.setHead("be");
					s2.setSubject("it");
					s2.setComplement("abandoned");

					CoordinateSPhraseSpec s3 = new CoordinateSPhraseSpec(s1, s2);
					s3.setConjunction("but");

					t1.addSpec(s3);

				}
			}
		}
		return t1;
	}

	private NPPhraseSpec tEntity(String entity) {
		NPPhraseSpec np = new NPPhraseSpec();

		// Variables use their name with a randomly chosen modifier; nodes are described by
		// content; any other entity is its bare name.
		if (entityTypes.searchOne(FRelation.ENTITY_TYPE, entity,
				FRelation.TYPE_VARIABLE) != null) {
			np.setHead(entity);
			np.addModifier(oneOf("variable", "pointer"));
		} else if (entityTypes.searchOne(FRelation.ENTITY_TYPE, entity,
				FRelation.TYPE_NODE) != null) {
			FRelation rContent = common.searchOne(FRelation.CONTENT, entity,
					null);
			// fall back to the present, then the past content of the node
			if (rContent == null)
				rContent = present.searchOne(FRelation.CONTENT, entity, null);
			if (rContent == null)
				rContent = past.searchOne(FRelation.CONTENT, entity, null);

			String content = rContent.getArg2();
			if ("?".equals(content)) {
				np.setHead("node");
				np.setDeterminer("a");

				PPPhraseSpec pp = new PPPhraseSpec();
				pp.setHead("with");

				NPPhraseSpec np2 = new NPPhraseSpec();
				np2.setHead("content");
				np2.addModifier("undefined");

				pp.setComplement(np2);

				np.setComplement(pp);
			} else {
				np.setHead(rContent.getArg2());
				np.addModifier("node");
			}
		} else {
			np.setHead(entity);
		}
		return np;
	}

	private <T> T oneOf(T... items) {
		// Math.random lies in [0, 1), so the index ranges from 0 to length-1; for example, two
		// items with 0.7 give 1.4, cast to 1. With no items, index 0 is out of range and the
		// access throws.
		return items[(int) (items.length * Math.random())];
	}

	public static void main(String[] argv) {
		// Times Realiser construction, spec building and realisation separately with wall-clock
		// milliseconds.
		long time1 = System.currentTimeMillis();
		Realiser r = new Realiser();
		long time2 = System.currentTimeMillis();

		SPhraseSpec s1 = new SPhraseSpec();

		s1 = new SPhraseSpec();

		s1.setHead("target");
		s1.setPassive(true);
		s1.setTense(Tense.PAST);
		s1.setProgressive(true);

		s1.setSubject("X");
		s1.setComplement("Y");

		SPhraseSpec s2 = new SPhraseSpec();
		s2.addFrontModifier("now");
		s2.setHead("be");
		s2.setSubject("it");
		s2.setComplement("abandoned");

		CoordinateSPhraseSpec s3 = new CoordinateSPhraseSpec(s1, s2);
		s3.setConjunction("but");

		TextSpec t1 = new TextSpec();
		t1.setParagraph();
		// The same coordinated spec is added three times, so the measured realisation covers three
		// sentences.
		t1.addSpec(s3);
		t1.addSpec(s3);
		t1.addSpec(s3);

		long time3 = System.currentTimeMillis();
		String text = r.realise(t1);
		long time4 = System.currentTimeMillis();

		System.out.println("init: " + (time2 - time1));
		System.out.println("spec: " + (time3 - time2));
		System.out.println("realize: " + (time4 - time3));

		System.out.println(text);
	}
}
