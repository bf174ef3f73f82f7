/*
 * Phrases the same present-to-future difference of linked-list relations as statements of intent,
 * built as "we want to ..." SimpleNLG specs. The constructor stores four relation sets. generate
 * appends the results of five builders in a fixed order, and each builder may return an empty
 * TextSpec. tEntity names the variables and nodes for the builders. main only realises and prints
 * a sample sentence built the same way as tNewVariable's.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import java.util.ArrayList;

import simplenlg.features.Form;
import simplenlg.features.Tense;
import simplenlg.realiser.CoordinateSPhraseSpec;
import simplenlg.realiser.NPPhraseSpec;
import simplenlg.realiser.PPPhraseSpec;
import simplenlg.realiser.Realiser;
import simplenlg.realiser.SPhraseSpec;
import simplenlg.realiser.TextSpec;
import simplenlg.realiser.VPPhraseSpec;

public class ProactiveQuestionTemplates {
	
	/**
	 * The sets are kept by reference and read on every generate call. present and future are the
	 * states compared. common is checked first when tEntity looks up a node's content.
	 */
	private FRelationSet present;
	private FRelationSet future;
	private FRelationSet common;
	private FRelationSet entityTypes;

	/**
	 * Builds a "want" clause with an infinitive "declare" complement for a variable named T, then
	 * prints what the Realiser produces. It reads none of the relation sets.
	 */
	public static void main(String[] argv) {

		Realiser r = new Realiser();

		SPhraseSpec s1 = new SPhraseSpec();
		s1.setSubject("we");
		s1.setHead("want");

		VPPhraseSpec s2 = new VPPhraseSpec();
		s1.addComplement(s2);
		s2.setHead("declare");
		s2.setForm(Form.INFINITIVE);

		NPPhraseSpec np = new NPPhraseSpec("T");
		np.addModifier("new");
		np.addModifier("variable");
		np.setDeterminer("a");
		s2.addComplement(np);

		TextSpec t1 = new TextSpec();
		t1.setParagraph();
		t1.addSpec(s1);

		String text = r.realise(t1);

		System.out.println(text);
	}

	public ProactiveQuestionTemplates(FRelationSet present, FRelationSet future, FRelationSet common,
			FRelationSet entityTypes) {
		this.present = present;
		this.future = future;
		this.common = common;
		this.entityTypes = entityTypes;
	}

	/**
	 * Empty builder results are still added, so the order stays fixed: declarations, creations,
	 * deletions, content changes, pointer moves.
	 */
	public TextSpec generate() {
		TextSpec t1 = new TextSpec();
		t1.setParagraph();
		t1.addSpec(tNewVariable());
		t1.addSpec(tNewNode());
		t1.addSpec(tDeletedNode());
		t1.addSpec(tDataChange());
		t1.addSpec(tPointsTo());
		return t1;
	}

	private TextSpec tNewVariable() {
		TextSpec t1 = new TextSpec();

		FRelationSet rsExists = future.search(FRelation.EXISTS, null, null);
		FRelationSet rsType = entityTypes.search(FRelation.ENTITY_TYPE, null, FRelation.TYPE_VARIABLE);
		FRelationSet rs = rsExists.leftJoinOnArg1(rsType);

		// One "we want" sentence is built, whose infinitive "declare" phrase takes one "new
		// variable" noun phrase per joined relation. The relations come from joining future EXISTS
		// with variable-typed entities on the first argument.
		if (!rs.isEmpty()) {
			SPhraseSpec s0 = new SPhraseSpec();
			s0.setSubject("we");
			s0.setHead("want");

			VPPhraseSpec s1 = new VPPhraseSpec();
			s0.addComplement(s1);
			s1.setHead("declare");
			s1.setForm(Form.INFINITIVE);

			for (FRelation r : rs) {
				NPPhraseSpec np = new NPPhraseSpec(r.getArg1());
				np.addModifier("new");
				np.addModifier("variable");
				np.setDeterminer("a");
				s1.addComplement(np);
			}

			t1.addSpec(s0);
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
			SPhraseSpec s0 = new SPhraseSpec();
			s0.setSubject("we");
			s0.setHead("want");

			VPPhraseSpec s1 = new VPPhraseSpec();
			s0.addComplement(s1);
			s1.setHead("create");
			s1.setForm(Form.INFINITIVE);

			for (FRelation r : rs) {
				// An entity counts as new only if the present set has no EXISTS relation for it,
				// so nodes that already exist add nothing.
				if (present.search(FRelation.EXISTS, r.getArg1(), null).isEmpty()) {
					NPPhraseSpec np = new NPPhraseSpec("node");
					np.addModifier("new");
					np.setDeterminer("a");
					s1.addComplement(np);
				}
			}

			t1.addSpec(s0);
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
		// A present node with no future EXISTS relation is treated as one to delete. For example,
		// n1 exists now and is missing from future.
		for (FRelation r : rs) {
			FRelation rf = future.searchOne(FRelation.EXISTS, r.getArg1(), null);
			if (rf == null) {
				deletedNodes.add(r);
			}
		}

		if (!deletedNodes.isEmpty()) {
			SPhraseSpec s0 = new SPhraseSpec();
			s0.setSubject("we");
			s0.setHead("want");

			VPPhraseSpec s1 = new VPPhraseSpec();
			s0.addComplement(s1);
			s1.setHead("delete");
			s1.setForm(Form.INFINITIVE);

			for (FRelation r : deletedNodes) {
				// The pointer clause is added only when a present pointer targets the node;
				// assumes the node has CONTENT, otherwise this throws a NullPointerException.
				FRelation rnp = present.searchOne(FRelation.POINTS_TO, null, r.getArg1());

				NPPhraseSpec np1 = new NPPhraseSpec("node");
				np1.setDeterminer("the");

				if (rnp != null) {
					SPhraseSpec rel1 = new SPhraseSpec();
					rel1.setHead("point");
					rel1.setPassive(true);
					rel1.setTense(Tense.PRESENT);
					rel1.setSubject(tEntity(rnp.getArg1()));
					np1.addComplement(rel1);
				}

				SPhraseSpec rel2 = new SPhraseSpec();
				rel2.setHead("contain");
				rel2.setTense(Tense.PRESENT);
				FRelation rpc = present.searchOne(FRelation.CONTENT, r.getArg1(), null);
				rel2.setComplement(rpc.getArg2());
				np1.addComplement(rel2);

				s1.setComplement(np1);
			}

			t1.addSpec(s0);
			return t1;
		}

		return t1;
	}

	private TextSpec tDataChange() {
		TextSpec t1 = new TextSpec();
		FRelationSet rs = present.search(FRelation.CONTENT, null, null);

		for (FRelation r1 : rs) {

			// One sentence is built for each node that has content in both sets. It reads as
			// wanting to change the node's value to the future content. The two values are not
			// compared, so equal values still give a sentence.
			FRelation r2 = future.searchOne(FRelation.CONTENT, r1.getArg1(), null);

			if (r2 != null) {

				SPhraseSpec s0 = new SPhraseSpec();
				s0.setSubject("we");
				s0.setHead("want");

				VPPhraseSpec s1 = new VPPhraseSpec();
				s0.addComplement(s1);
				s1.setHead("change");
				s1.setForm(Form.INFINITIVE);

				NPPhraseSpec np0 = new NPPhraseSpec("value");
				np0.setDeterminer("the");
				s1.setComplement(np0);

				NPPhraseSpec np1 = new NPPhraseSpec("node");
				np1.setDeterminer("the");
				// The node phrase sits inside an "of" phrase that modifies "value". The
				// present-content clause added below attaches to the node, not to the value.
				PPPhraseSpec pp0 = new PPPhraseSpec("of", np1);
				np0.addModifier(pp0);

				String content1 = r1.getArg2();
				// "?" marks undefined content, here and in tEntity.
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

				// The future value is carried by a "to" phrase that modifies the infinitive
				// "change".
				PPPhraseSpec pp2 = new PPPhraseSpec("to", r2.getArg2());
				s1.addModifier(pp2);

				t1.addSpec(s0);
			}
		}

		return t1;
	}

	// point to x1 now, point to x2 in the future
	private TextSpec tPointsTo() {
		TextSpec t1 = new TextSpec();
		FRelationSet rs = present.search(FRelation.POINTS_TO, null, null);

		// Every present pointer is paired with every future pointer from the same source. For
		// example, p pointing to n1 now and to n2 later gives a progressive clause about n1,
		// joined by a comma to "we want it" plus an infinitive "point to" phrase for n2.
		for (FRelation r1 : rs) {
			for (FRelation r2 : future.search(FRelation.POINTS_TO, r1.getArg1(), null)) {
				SPhraseSpec s1 = new SPhraseSpec();
				s1 = new SPhraseSpec();
				s1.setHead("point to");
				s1.setTense(Tense.PRESENT);
				s1.setProgressive(true);
				s1.setSubject(tEntity(r1.getArg1()));
				s1.setComplement(tEntity(r1.getArg2()));

				SPhraseSpec s2 = new SPhraseSpec();
				s2.setSubject("we");
				s2.setHead("want");
				s2.setComplement("it");

				VPPhraseSpec s2b = new VPPhraseSpec();
				s2b.setHead("point to");
				s2b.setForm(Form.INFINITIVE);
				s2b.setComplement(tEntity(r2.getArg2()));
				s2.addModifier(s2b);

				CoordinateSPhraseSpec s3 = new CoordinateSPhraseSpec(s1, s2);
				s3.setConjunction(",");

				t1.addSpec(s3);
			}
		}

		return t1;
	}

	private NPPhraseSpec tEntity(String e) {
		NPPhraseSpec np = new NPPhraseSpec();

		// The variable type is tested before the node type, so an entity with both types is named
		// as a variable. Untyped entities keep their bare name. A node is named by its content,
		// taken from common, then future, then present. It is described as having undefined
		// content when that content is "?".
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
	 * items.length * Math.random() falls in [0, length), so the cast gives an evenly chosen index.
	 * With two items, 0.3 gives 0.6, which is index 0. At least one item is needed.
	 */
	private <T> T oneOf(T... items) {
		return items[(int) (items.length * Math.random())];
	}

}
