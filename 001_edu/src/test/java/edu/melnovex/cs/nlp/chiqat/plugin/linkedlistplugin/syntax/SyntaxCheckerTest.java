/*
 * Checks both syntax checkers, the factory that picks between them and the command-line tools
 * built on them. Each checker's check returns null for a statement that is correct over the
 * declared names P and Q, and a text diagnosis otherwise. The factory's choice follows the code
 * style held in Parameters, which is static state shared by every test here. The tools read a
 * statement and a name list from standard input and print their verdict.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import static org.junit.jupiter.api.Assertions.*;

import ilist.misc.Parameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The C++ and Java syntax checkers' diagnoses, their command-line tools and the checker of the lesson's language. */
public class SyntaxCheckerTest {

	/**
	 * The declared variable names passed to every check; "x" is not among them, which is what the
	 * undeclared-variable case relies on.
	 */
	static final ArrayList<String> PQ = new ArrayList<String>(List.of("P", "Q"));

	/**
	 * Resets the shared code style after every test, so the factory test's switch to Java cannot
	 * leak into other tests, whatever order JUnit runs them in.
	 */
	@AfterEach
	void cpp() {
		Parameters.setCodeStyleCpp();
	}

	@Test
	void cppDiagnoses() {
		SyntaxCheckerI c = new SyntaxCheckerCPP();
		assertNull(c.check("p->link = q;", PQ, 12));
		// A near-miss field name gets a spelling suggestion, while a field that is not close to
		// one gets the list of fields allowed after "->".
		assertTrue(c.check("p->lnk = q;", PQ, 12).contains("* Did you mean \"link\" instead of \"lnk\"?"));
		assertTrue(c.check("p->nxt = q;", PQ, 12).contains("\"data\" and \"link\" are the only things that can appear to the right of \"->\""));
		assertTrue(c.check("p->data = q;", PQ, 12).startsWith("OK, there are some problems with this input.\n"
				+ "You're trying to write a data assignment statement, right?"));
		assertTrue(c.check("x = q;", PQ, 12).contains("* Variable name x is undeclared!"));
		assertTrue(c.check("while (p != NULL) p = p->link;", PQ, 12).startsWith("Of course while loops are allowed in C++ programs"));
		assertEquals("There's a syntax error here, and I can't figure out what you were trying to do.", c.check(";", PQ, 12));
	}

	@Test
	void javaDiagnosesSpeakJava() {
		SyntaxCheckerI c = new SyntaxCheckerJava();
		assertNull(c.check("p.link = q;", PQ, 12));
		// The Java checker rejects C++ pointer syntax with one exact line, so these cases use
		// assertEquals rather than contains.
		assertEquals("-> is not allowed in Java programming language", c.check("p->link = q;", PQ, 12));
		assertEquals("* is not allowed in Java programming language", c.check("Node *x = new Node;", PQ, 12));
		assertTrue(c.check("p.lnk = q;", PQ, 12).contains("* Did you mean \"link\" instead of \"lnk\"?"));
		assertTrue(c.check("while (p != null) p = p.link;", PQ, 12).startsWith("Of course while loops are allowed in Java programs"));
		assertTrue(c.check("delete 5;", PQ, 12).contains("* You're using a number like it's a Node pointer object."));
		assertEquals("There's a syntax error here, and I can't figure out what you were trying to do.", c.check(" ", PQ, 12));
		// A declaration with lower-case "node" must be diagnosed in Java terms; the message is
		// shown on failure so the wrong wording is visible.
		String decl = c.check("node x = q;", PQ, 12);
		assertFalse(decl.contains("Node *"), decl);
	}

	@Test
	void factoryFollowsTheLessonLanguage() {
		Parameters.setCodeStyleCpp();
		assertTrue(SyntaxCheckerFactory.getInstance() instanceof SyntaxCheckerCPP);
		Parameters.setCodeStyleJava();
		assertTrue(SyntaxCheckerFactory.getInstance() instanceof SyntaxCheckerJava);
		// Repeated calls under one style return the same object; the final switch back to C++
		// shows the instance is chosen again when the style changes.
		assertSame(SyntaxCheckerFactory.getInstance(), SyntaxCheckerFactory.getInstance());
		Parameters.setCodeStyleCpp();
		assertTrue(SyntaxCheckerFactory.getInstance() instanceof SyntaxCheckerCPP);
	}

	@Test
	void commandLineToolsReadStatementAndNames() throws Exception {
		// Standard input holds the statement on its first line and the names, separated by "|", on
		// its second; a passing check prints "OK".
		assertEquals("OK\n", tool(true, "p->link = q;\np|q\n"));
		assertTrue(tool(true, "p->lnk = q;\np|q\n").contains("Did you mean \"link\" instead of \"lnk\"?"));
		assertEquals("OK\n", tool(false, "p.link = q;\np|q\n"));
		assertEquals("-> is not allowed in Java programming language\n", tool(false, "p->link = q;\np|q\n"));
	}

	/**
	 * Swaps System.in and System.out for in-memory UTF-8 streams, runs the chosen main and
	 * restores both in finally, so a throwing main cannot leave the process's streams redirected
	 * for later tests.
	 */
	static String tool(boolean cpp, String stdin) throws Exception {
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(stdin.getBytes("UTF-8")));
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			if (cpp)
				SyntaxCheckerCPP.main(new String[0]);
			else
				SyntaxCheckerJava.main(new String[0]);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		return b.toString("UTF-8");
	}
}
