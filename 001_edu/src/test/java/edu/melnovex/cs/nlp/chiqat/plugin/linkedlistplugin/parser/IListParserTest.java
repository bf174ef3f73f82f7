/*
 * Tests IListParser, which turns program text into statement blocks whose toString is the
 * normalised code. In that form, keywords and names are capitalised, next prints as link, dot
 * access as ->, and a loop's single statement is wrapped in braces. parsed uses the
 * initParser/Start pair, which throws ParseException on bad input, while parse returns null. One
 * test also runs a parsed block on a StateSpace.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser;

import static org.junit.jupiter.api.Assertions.*;

import ilist.misc.Parameters;
import ilist.model.StateSpace;
import ilist.statement.Block;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The program parser of the editor interface and of the problems' solutions. */
public class IListParserTest {

	@BeforeEach
	void cpp() {
		// The code style is held statically in Parameters, so it is reset to C++ before each test;
		// another style would change the printed forms.
		Parameters.setCodeStyleCpp();
	}

	static String parsed(String program) throws ParseException {
		// initParser must run before Start, which parses the text given here.
		IListParser.initParser(program);
		return IListParser.Start().toString();
	}

	@Test
	void statementsSeparatedBySemicolonsLinesAndComments() throws ParseException {
		assertEquals("Node *T;\nT = new Node;\nT->data = 3;\nL = T;",
				parsed("node *t = new node; t->data = 3\n\n// put it in front\nl = t;"));
		assertEquals("P->data = \"AB\";", parsed("p.data = \"ab\";"));
		assertEquals(0, IListParser.parse("  // nothing\n").size());
	}

	@Test
	void loopsWithBracesOneStatementAndConditions() throws ParseException {
		assertEquals("while (P->link != NULL) {\n  P = P->link;\n}\nQ = P;",
				parsed("while (p->next != NULL) {\n p = p->next;\n}\nq = p;"));
		assertEquals("while (P != NULL && P->data != 5) {\n  P = P->link;\n}",
				parsed("while (p != null && p.data != 5) p = p.next;"));
		// Redundant parentheses are dropped, and && is printed without brackets inside ||.
		assertEquals("while (P == NULL || Q == NULL && P != Q) {\n}", parsed("while ((p == NULL) || (q == NULL && p != q)) { }"));
	}

	@Test
	void nestedLoopsAndBlocks() throws ParseException {
		String text = parsed("while (p != NULL) { { q = p; } while (q->next != NULL) q = q->next; p = NULL; }");
		assertEquals("while (P != NULL) {\n  Q = P;\n  while (Q->link != NULL) {\n    Q = Q->link;\n  }\n  P = NULL;\n}", text);
		StateSpace s = new StateSpace();
		Block b = IListParser.parse("Node *L = new Node; Node *P = new Node; L->next = P; P->next = NULL;\n"
				+ "Node *Q; P = L;\n" + text);
		assertNull(b.execute(s));
		// The loop ends with P = NULL, so P's target has the label "/", while Q is left on the
		// second node, n2.
		assertEquals("/", s.findNext(s.findVariable("P")).getLabel());
		assertEquals("n2", s.findNext(s.findVariable("Q")).getId());
	}

	@Test
	void errorsNameTheLine() {
		for (String bad : new String[] { "p = p + 1;", "while (p != NULL) { p = p->next;", "}", "while p != NULL p = q;",
				"while (p >= q) p = q;", "while (p != NULL)", "if (p != NULL) p = q;" })
			assertNull(IListParser.parse(bad), bad);
		try {
			parsed("p = new node;\np = p + 1;");
			fail();
		} catch (ParseException e) {
			// The error counts lines from 1 and quotes the statement without its semicolon.
			assertEquals("Line 2: I can't understand \"p = p + 1\".", e.getMessage());
		}
	}
}
