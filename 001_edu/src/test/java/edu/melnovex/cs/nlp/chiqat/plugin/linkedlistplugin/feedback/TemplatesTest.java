/*
 * Checks the English sentences the feedback template classes produce for one step between two
 * linked-list states. after runs statements on a new StateSpace built from a given one; P7 holds
 * variable P pointing to a node with data 7 and a NULL next. texts compares the before and after
 * states with FStateComparator. It then realises the reactive, proactive-question and
 * proactive-feedback templates from the comparator's two sets, common part and entity types, one
 * sentence group per line.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import static org.junit.jupiter.api.Assertions.*;
import static ilist.statement.StatementsTest.out;

import ilist.model.StateSpace;
import ilist.statement.SimpleParser;


import org.junit.jupiter.api.Test;

import simplenlg.realiser.Realiser;

/** The sentences the feedback templates realise (through the simplenlg.realiser stand-in) and their tools. */
public class TemplatesTest {

	/**
	 * One realiser is shared by every test.
	 */
	static final Realiser R = new Realiser();

	static StateSpace after(StateSpace s, String... statements) {
		s = new StateSpace(s);
		for (String st : statements)
			assertNull(new SimpleParser().parse(st).execute(s), st);
		return s;
	}

	/** Reactive, question and forecast texts of the step from a to b, one per line. */
	static String texts(StateSpace a, StateSpace b) {
		FStateComparator fc = new FStateComparator(a, b);
		return R.realise(new ReactiveTemplates(fc.getSet1(), fc.getSet2(), fc.getCommon(), fc.getEntityTypes()).generate()) + "\n"
				+ R.realise(new ProactiveQuestionTemplates(fc.getSet1(), fc.getSet2(), fc.getCommon(), fc.getEntityTypes()).generate()) + "\n"
				+ R.realise(new ProactiveFeedbackTemplates(fc.getSet1(), fc.getSet2(), fc.getCommon(), fc.getEntityTypes()).generate());
	}

	/**
	 * Built once when the class loads and reused as the start state by every test.
	 */
	static final StateSpace P7 = after(new StateSpace(), "Node *P = new Node;", "P->data = 7;", "P->next = NULL;");

	@Test
	void declarationsAndCreation() {
		assertEquals("You have declared a new variable Q and a new variable R.\n"
				+ "We want to declare a new variable Q and a new variable R.\n"
				+ "You will declare a new variable Q and a new variable R.", texts(P7, after(P7, "Node *Q;", "Node *R;")));
		// Only the first two lines are checked here.
		assertTrue(texts(P7, after(P7, "Node *Q = new Node;")).startsWith(
				"You have declared a new variable Q. You have created a new node.\nWe want to declare a new variable Q. We want to create a new node."));
	}

	@Test
	void deletionAndDataChange() {
		// The (variable|pointer) alternatives accept either noun, and the trailing (.|\n)* ignores
		// the rest of the text.
		assertTrue(texts(P7, after(P7, "delete P;")).matches("You have deleted the node that was pointed by (variable|pointer) P and that contained 7\\. "
				+ "(Variable|Pointer) P was pointing to node 7, now it points to garbage\\.\n"
				+ "We want to delete the node that is pointed by (variable|pointer) P and that contains 7\\.(.|\n)*"));
		assertEquals("The node that contained 7 now contains 9.\nWe want to change the value of the node that contains 7 to 9.\n"
				+ "The node that contains 7 will contain 9.", texts(P7, after(P7, "P->data = 9;")));
		StateSpace q = after(P7, "Node *Q = new Node;");
		// The string "ab" is reported as "AB", as the parser also prints it.
		assertEquals("The node with undefined content now contains \"AB\".\n"
				+ "We want to change the value of the node with undefined content to \"AB\".\n"
				+ "The node with undefined content will contain \"AB\".", texts(q, after(q, "Q->data = \"ab\";")));
	}

	@Test
	void pointingAndAbandoning() {
		// Split into the three lines texts joins: index 0 is the reactive line, 1 the question and
		// 2 the forecast.
		String[] t = texts(P7, after(P7, "P = NULL;")).split("\n");
		assertTrue(t[0].matches("(Variable|Pointer) P was pointing to node 7, now it points to null\\. "
				+ "Node 7 was being targeted by (variable|pointer) P but now it is abandoned\\."), t[0]);
		assertTrue(t[1].matches("(Variable|Pointer) P is pointing to node 7, we want it to point to null\\."), t[1]);
		assertTrue(t[2].matches("(Variable|Pointer) P is pointing now to node 7, then it will point to null\\. "
				+ "Node 7 is being now targeted by (variable|pointer) P but it will be abandoned\\."), t[2]);
	}

	@Test
	void templateToolsPrintTheirSentences() {
		// out captures what main prints. The timing values vary between runs, so they are matched
		// with \d+.
		String rt = out(() -> ReactiveTemplates.main(new String[0]));
		assertTrue(rt.matches("init: \\d+\nspec: \\d+\nrealize: \\d+\n"
				+ "(Y was being targeted by X but now it is abandoned\\. ?){3}\n"), rt);
		assertEquals("We want to declare a new variable T.\n", out(() -> ProactiveQuestionTemplates.main(new String[0])));
	}
}
