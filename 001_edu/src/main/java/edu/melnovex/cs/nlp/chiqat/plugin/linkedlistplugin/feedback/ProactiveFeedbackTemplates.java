/*
 * Turns the difference between a present and a future set of linked-list relations into SimpleNLG
 * specs that tell the user, in the future tense, what they are about to do. The constructor stores
 * four relation sets. generate calls six private builders in a fixed order. Each builder queries
 * the sets and returns its own TextSpec, which stays empty when its case does not apply. tEntity
 * turns an entity name into a noun phrase for the builders.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import java.util.ArrayList;

import simplenlg.features.Tense;
import simplenlg.realiser.CoordinateSPhraseSpec;
import simplenlg.realiser.NPPhraseSpec;
import simplenlg.realiser.PPPhraseSpec;
import simplenlg.realiser.SPhraseSpec;
import simplenlg.realiser.TextSpec;

public class ProactiveFeedbackTemplates {

	/**
	 * The sets are kept by reference and read on every generate call. present and future are the
	 * two states being compared. common is checked next to future for content and reachability.
	 */
	private FRelationSet present;
	private FRelationSet future;
	private FRelationSet common;
	private FRelationSet entityTypes;

	public ProactiveFeedbackTemplates(FRelationSet present, FRelationSet future, FRelationSet common, FRelationSet entityTypes) {
		this.present = present;
		this.future = future;
		this.common = common;
		this.entityTypes = entityTypes;
	}

	/**
	 * Each builder's TextSpec is added even when empty, so the order stays fixed: declarations,
	 * creations, deletions, content changes, pointer moves, lost nodes.
	 */
	public TextSpec generate() {
		TextSpec t1 = new TextSpec();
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

		// When joining future EXISTS relations with variable-typed entities on the first argument
		// gives a non-empty set, one "declare" sentence is built, with one noun phrase per joined
		// relation.
		FRelationSet rsExists = future.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null, FRelation.TYPE_VARIABLE);
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		if (!rs.isEmpty()) {
			SPhraseSpec s1 = new SPhraseSpec();
			s1.setSubject("you");
			s1.setHead("declare");
			s1.setTense(Tense.FUTURE);

			for (FRelation r : rs) {
				NPPhraseSpec np = new NPPhraseSpec(r.getArg1());
				np.addModifier("new");
				np.addModifier("variable");
				np.setDeterminer("a");
				s1.addComplement(np);
			}

			t1.addSpec(s1);
			return t1;
		}

		return t1;
	}

	private TextSpec tNewNode() {
		TextSpec t1 = new TextSpec();

		FRelationSet rsExists = future.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null, FRelation.TYPE_NODE);
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		if (!rs.isEmpty()) {
			SPhraseSpec s1 = new SPhraseSpec();
			s1.setSubject("you");
			s1.setHead("create");
			s1.setTense(Tense.FUTURE);

			for (FRelation r : rs) {
				// Only entities with no present EXISTS relation count as new, so a node that
				// exists now adds no phrase.
				if (present.search(FRelation.EXISTS, r.getArg1(), null).isEmpty()) {
					NPPhraseSpec np = new NPPhraseSpec("node");
					np.addModifier("new");
					np.setDeterminer("a");
					s1.addComplement(np);
				}
			}

			t1.addSpec(s1);
			return t1;
		}

		return t1;
	}

	private TextSpec tDeletedNode() {
		TextSpec t1 = new TextSpec();

		FRelationSet rsExists = present.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null, FRelation.TYPE_NODE);
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		ArrayList<FRelation> deletedNodes = new ArrayList<>();
		// A present node counts as deleted when the future set has no EXISTS relation for it. For
		// example, n1 exists now but not in future, so it goes into deletedNodes.
		for (FRelation r : rs) {
			FRelation rf = future.searchOne(FRelation.EXISTS, r.getArg1(), null);
			if (rf == null) {
				deletedNodes.add(r);
			}
		}

		if (!deletedNodes.isEmpty()) {
			SPhraseSpec s1 = new SPhraseSpec();
			s1.setSubject("you");
			s1.setHead("delete");
			s1.setTense(Tense.FUTURE);

			for (FRelation r : deletedNodes) {
				// The node phrase gets two clauses. The first is a passive "point" clause whose
				// subject is the source of a present pointer at the node. The second is a
				// "contain" clause with the node's present content.
				FRelation rnp = present.searchOne(FRelation.POINTS_TO, null, r.getArg1());

				NPPhraseSpec np1 = new NPPhraseSpec("node");
				np1.setDeterminer("the");

				SPhraseSpec rel1 = new SPhraseSpec();
				rel1.setHead("point");
				rel1.setPassive(true);
				rel1.setTense(Tense.PRESENT);
				rel1.setSubject(tEntity(rnp.getArg1()));
				np1.addComplement(rel1);

				SPhraseSpec rel2 = new SPhraseSpec();
				rel2.setHead("contain");
				rel2.setTense(Tense.PRESENT);
				FRelation rpc = present.searchOne(FRelation.CONTENT, r.getArg1(), null);
				rel2.setComplement(rpc.getArg2());
				np1.addComplement(rel2);

				s1.setComplement(np1);
			}

			t1.addSpec(s1);
			return t1;
		}

		return t1;
	}

	private TextSpec tDataChange() {
		TextSpec t1 = new TextSpec();
		FRelationSet rs = present.search(FRelation.CONTENT, null, null);

		// One sentence is built for every present CONTENT relation whose node also has future
		// content. The node is named by its present value, or as having undefined content when
		// that value is "?". The two values are not compared.
		for (FRelation r1 : rs) {

			FRelation r2 = future.searchOne(FRelation.CONTENT, r1.getArg1(), null);

			if (r2 != null) {

				SPhraseSpec s1 = new SPhraseSpec();
				s1.setHead("contain");

				NPPhraseSpec np1 = new NPPhraseSpec("node");
				np1.setDeterminer("the");

				String content1 = r1.getArg2();
				if ("?".equals(content1)) {
					PPPhraseSpec pp1 = new PPPhraseSpec("with");
					NPPhraseSpec np2 = new NPPhraseSpec("content");
					np2.addModifier("undefined");
					pp1.addComplement(np2);
					np1.addComplement(pp1);
				} else {
					SPhraseSpec rel1 = new SPhraseSpec();
					rel1.setHead("contain");
					rel1.setTense(Tense.PRESENT);
					rel1.setComplement(content1);
					np1.addComplement(rel1);
				}

				s1.setComplement(r2.getArg2());
				s1.setSubject(np1);
				s1.setTense(Tense.FUTURE);

				t1.addSpec(s1);
			}
		}

		return t1;
	}

	// point to x1 now, point to x2 in the future
	private TextSpec tPointsTo() {
		TextSpec t1 = new TextSpec();
		FRelationSet rs = present.search(FRelation.POINTS_TO, null, null);

		// Every present pointer is paired with every future pointer from the same source, so one
		// present and two future targets give two sentences. For example, p pointing to n1 now and
		// to n2 later gives a present clause about n1, joined by a comma to a future clause about
		// n2.
		for (FRelation r1 : rs) {
			for (FRelation r2 : future.search(FRelation.POINTS_TO, r1.getArg1(), null)) {
				SPhraseSpec s1 = new SPhraseSpec();
				s1 = new SPhraseSpec();
				s1.setPremodifier("now");
				s1.setHead("point to");
				s1.setTense(Tense.PRESENT);
				s1.setProgressive(true);
				s1.setSubject(tEntity(r1.getArg1()));
				s1.setComplement(tEntity(r1.getArg2()));

				SPhraseSpec s2 = new SPhraseSpec();
				s2.addFrontModifier("then");
				s2.setTense(Tense.FUTURE);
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

	// point to x now, then abandoned
	private TextSpec tLostNode() {
		TextSpec t1 = new TextSpec();
		FRelationSet rs = present.search(FRelation.POINTS_TO, null, null);

		for (FRelation r1 : rs) {
			// A node counts as lost when it is a target now, no future or common pointer targets
			// it, and it still exists in future or common. For example, p pointing to n1 now, with
			// n1 existing but untargeted in future, gives a clause joined by "but" to a future "be
			// abandoned" clause.
			if (entityTypes.searchOne(FRelation.ENTITY_TYPE, r1.getArg2(), FRelation.TYPE_NODE) != null) {
				if ((future.searchOne(FRelation.POINTS_TO, null, r1.getArg2()) == null)
						&& (common.searchOne(FRelation.POINTS_TO, null, r1.getArg2()) == null)
						&& ((future.searchOne(FRelation.EXISTS, r1.getArg2(), null) != null)
								|| (common.searchOne(FRelation.EXISTS, r1.getArg2(), null) != null))) {

					SPhraseSpec s1 = new SPhraseSpec();
					s1.setPremodifier("now");
					s1.setHead("target");
					s1.setPassive(true);
					s1.setTense(Tense.PRESENT);
					s1.setProgressive(true);
					s1.setSubject(tEntity(r1.getArg1()));
					s1.setComplement(tEntity(r1.getArg2()));

					SPhraseSpec s2 = new SPhraseSpec();
					s2.setTense(Tense.FUTURE);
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

	/**
	 * Variables are checked before nodes, so an entity typed as both is named as a variable.
	 * Untyped entities become a bare noun phrase. A node's content is looked up first in common,
	 * then future, then present.
	 */
	private NPPhraseSpec tEntity(String e) {
		NPPhraseSpec np = new NPPhraseSpec();
		
		if (entityTypes.searchOne(FRelation.ENTITY_TYPE, e, FRelation.TYPE_VARIABLE) != null) {
			np.setHead(e);
			np.addModifier(oneOf("variable", "pointer"));

		} else if (entityTypes.searchOne(FRelation.ENTITY_TYPE, e, FRelation.TYPE_NODE) != null) {

			FRelation rContent = common.searchOne(FRelation.CONTENT, e, null);
			if (rContent == null) {
				rContent = future.searchOne(FRelation.CONTENT, e, null);
			}
			if (rContent == null) {
				rContent = present.searchOne(FRelation.CONTENT, e, null);
			}

			String content = rContent.getArg2();

			if (!"?".equals(content)) {
				np.setHead(rContent.getArg2());
				np.addModifier("node");
			} else {
				np.setHead("node");
				np.setDeterminer("a");
				PPPhraseSpec pp = new PPPhraseSpec();
				pp.setHead("with");
				NPPhraseSpec np2 = new NPPhraseSpec();
				np2.setHead("content");
				np2.addModifier("undefined");
				pp.setComplement(np2);
				np.setComplement(pp);
			}
		} else {
			np.setHead(e);
		}
		return np;
	}

	/**
	 * items.length * Math.random() lies in [0, length), so the cast picks each index with equal
	 * chance. With two items, a draw of 0.73 gives 1.46, which is index 1. At least one item is
	 * needed.
	 */
	private <T> T oneOf(T... items) {
		return items[(int) (items.length * Math.random())];
	}

}
