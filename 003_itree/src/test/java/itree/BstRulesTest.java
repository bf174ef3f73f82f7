/*
 * Tests the binary search tree lesson end to end: statements run one by one on a state space with
 * their error texts, programs submitted to the Evaluator with its feedback, the ITreeParser
 * program parser in both code styles, user functions called with node and data arguments, and the
 * command-line mains. Run and Submit uppercase each line before passing it to SimpleParser. Submit
 * also marks the model final and evaluates it as a submission would. Tests that switch to Java
 * style are reset to C++ before and after each test.
 */
package itree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints.Evaluator;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ITreeParser;

import itree.misc.ExponentialSmoother;
import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.MultiModel;
import itree.model.StateSpace;
import itree.model.VariableMapping;
import itree.problem.Problem;
import itree.problem.ProblemSet;
import itree.statement.Block;
import itree.statement.SimpleParser;
import itree.statement.SimpleParser07;
import itree.statement.Statement;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the lesson: each statement kind on a state space with its error texts, the
 * evaluator's constraints, the program parser, function calls with node and data arguments, and
 * the command-line tools.
 */
public class BstRulesTest
{
	/** C++ is the default style; tests that change it leave the default behind. */
	@BeforeEach
	@AfterEach
	void CppStyle()
	{
		Parameters.setCodeStyleCpp();
	}

	/** Runs line statements in order on one space; returns each one's error (null = done). */
	static List<String> Run(BinarySearchTreeModel model, StateSpace s, String... lines)
	{
		// Every line runs and each result is kept, so one list holds all outcomes in order; a
		// failing line does not stop the ones after it.
		Vector<String> errors = new Vector<String>();
		for (String line : lines)
		{
			// Lines are uppercased first, so the parser sees NODE, ROOT and so on.
			Statement st = new SimpleParser().parse(line.toUpperCase());
			// A line that does not parse is recorded as PARSE and is not executed.
			errors.add(st == null ? "PARSE" : st.execute(model, s));
		}
		return errors;
	}

	static String Data(StateSpace s, String variable)
	{
		GNode n = s.findNext(s.findVariable(variable));
		// Null when findNext finds no node for the variable.
		return n == null ? null : n.getLabel();
	}

	@Test
	void EachStatementKindOnAStateSpace()
	{
		BinarySearchTreeModel model = new BinarySearchTreeModel();
		StateSpace s = model.getStateSpaces().get(0);
		List<String> errors = Run(model, s, "Node *root;", "root = new Node;", "root->data = 8;", "Node *p = new Node;",
				"p->data = 3;", "root->left = p;", "p = new Node;", "p->data = 10;", "root->right = p;", "p = root->left;",
				"Node *q;", "q = root->right;", "q->right = null;", "p->data = q->data;", "q = p;", "q->left = root->right;",
				"root->right = null;", "remove q;");
		assertTrue(errors.stream().allMatch(e -> e == null), errors.toString());
		// Variable names are stored in uppercase.
		GNode root = s.findNext(s.findVariable("ROOT"));
		assertEquals("8", root.getLabel());
		// p moves to root's left (3) and takes q's data 10, so root's left shows 10. That node's
		// left was then set to the old right child (10), and root's right was cleared to nNull.
		assertEquals("10", Data(s, "P"));
		assertEquals("10", s.findNextLeft(root).getLabel());
		assertEquals("10", s.findNextLeft(s.findNextLeft(root)).getLabel());
		assertEquals(StateSpace.nNull, s.findNextRight(root));
		assertNull(s.findVariable("Q"));

		// Expected in order: p has no right; delete p succeeds; q was removed; x was never
		// declared; root is declared twice; p now points to a deleted node, so neither its data
		// nor its left can be found; x is still missing; the last two lines do not parse.
		assertEquals(Arrays.asList("I can't find the right of the node pointed to by P.", null, "Variable Q does not exist.",
				"Variable X does not exist.", "Variable ROOT already exists.", "I can't find the node pointed to by P.",
				"I can't find the left of the node pointed to by P.", "Variable X does not exist.", "PARSE", "PARSE"),
				Run(model, s, "root->right = p->right;", "delete p;", "q->data = 1;", "p = x;", "Node *root;", "p->data = 4;",
						"p = p->left;", "delete x;", "delete root->left;", "root->right->left = p;"));
		// the deleted node's parent pointer now leads to garbage
		assertTrue(s.getGraph().containsEdge(root, StateSpace.nGarbage));
		// Only the node deleted by delete p counts as deleted.
		assertEquals(1, s.getDeletedNodes().size());
		// a one-line while has no body: a condition that stays true is stopped, not run for ever
		assertEquals("the loop\nwhile (ROOT != NULL) ...\ndid not stop after 1000 rounds, so I stopped it.",
				Run(model, s, "while (root != null)").get(0));
	}

	/** Runs line statements on a problem, then evaluates as Submit does. */
	static List<String> Submit(String problem, String... lines)
	{
		// A fresh MultiModel per call, so submissions share no state.
		MultiModel mm = new MultiModel();
		mm.setProblem(ProblemSet.getInstance().get(problem));
		for (String line : lines)
			assertNull(mm.execute(new SimpleParser().parse(line.toUpperCase()), true), line);
		mm.getCurrentModel().setFinal(true);
		boolean bRight = Evaluator.getInstance().evaluate(mm.getCurrentModel());
		// evaluate's verdict must match the feedback: true exactly when no message is given.
		assertEquals(bRight, Evaluator.getInstance().feedback().isEmpty());
		return Evaluator.getInstance().feedback();
	}

	@Test
	void EvaluatorConstraints()
	{
		// Problem 1 accepts a new node with data 5 hung as the right child of root's left; each
		// following case makes that solution wrong in one way.
		assertEquals(List.of(), Submit("1", "Node *q;", "q = new Node;", "q->data = 5;", "Node *p;", "p = root->left;", "p->right = q;", "remove p;", "remove q;"));
		assertEquals(List.of("The tree ROOT has incorrect values.", "You have lost one or more nodes."),
				Submit("1", "Node *q;", "q = new Node;", "q->data = 5;", "remove q;"));
		assertEquals(List.of("The tree ROOT is not a binary search tree.", "The tree ROOT has incorrect values."),
				Submit("1", "Node *q;", "q = new Node;", "q->data = 5;", "Node *p;", "p = root->right;", "p->left = q;", "remove p;", "remove q;"));
		// A node without data leaves an undefined pointer, and that message is the third in the
		// feedback.
		assertEquals("The tree ROOT terminates with an undefined pointer.",
				Submit("1", "Node *q;", "q = new Node;", "Node *p;", "p = root->left;", "p->right = q;", "remove p;", "remove q;").get(2));
		assertEquals(List.of("The tree ROOT has a loop."),
				Submit("1", "Node *q;", "q = new Node;", "q->data = 5;", "Node *p;", "p = root->left;", "p->right = q;", "q->left = root;", "remove p;", "remove q;"));
		assertEquals(List.of("The tree ROOT has incorrect values.", "The tree ROOT ends with garbage."),
				Submit("1", "Node *p;", "p = root->left;", "delete p;", "remove p;"));
		// Problem 2 is checked in two scenarios; the messages come back joined line by line and
		// are trimmed of surrounding white space.
		assertEquals("In scenario #1, One or more nodes should have been deleted.\nIn scenario #2, One or more nodes should have been deleted.",
				Submit("2", "Node *p;", "p = root->left;", "root->left = null;", "remove p;").get(0).trim());
		// Problem 3 takes a single assignment, and only scenario 2 finds MIN pointing wrong.
		assertEquals(List.of("In scenario #2, Variable MIN points to something wrong."), Submit("3", "min = root->left;"));
	}

	/**
	 * One line of each statement kind, written exactly as toString prints it, so parsing and
	 * printing must give the same text back.
	 */
	static final String PROGRAM_CPP = "Node *P;\nP = new Node;\nP->data = 5;\nNode *Q;\nQ = new Node(7);\nP->left = Q;\nP->right = NULL;\n"
			+ "Q->data = P->data;\nQ = P->left;\nP->left = Q->right;\nP->right = Q->left;\nQ = NULL;\nQ = P;\n"
			+ "if (P->data>3 && P->left == NULL || P->right != Q) {\n  P->right = P->right;\n}\n"
			+ "while (Q->left != NULL) {\n  Q = Q->left;\n}\nf( P , 3 , Q->left );\ndelete Q;\nremove Q;";

	@Test
	void ProgramParserReadsWhatItWritesInBothStyles()
	{
		Block b = ITreeParser.parse(PROGRAM_CPP);
		assertEquals(PROGRAM_CPP, b.toString());
		Parameters.setCodeStyleJava();
		String java = b.toString();
		// The Java text differs only in pointer declarations, arrows, null, and the parentheses
		// added to a bare new Node.
		assertEquals(PROGRAM_CPP.replace("Node *", "Node ").replace("->", ".").replace("NULL", "null").replace("new Node;", "new Node();"), java);
		assertEquals(java, ITreeParser.parse(java).toString());
		// case, comments and <= are read; else, a chain of fields and an unknown field are not
		assertEquals("Node P;\nwhile (P.data<3 || P.data == 3) {\n  P = P.right;\n}",
				ITreeParser.parse("node *p; // a pointer\n WHILE (p.data <= 3) /* walk */ p = p.right;").toString());
		// a clone renames the variables of the conditions as well as of the bodies
		VariableMapping m = new VariableMapping();
		m.mapVariables("P", "Q");
		assertEquals("Node Q;\nif (Q != null) {\n  Q = Q.left;\n}\nwhile (Q.data<3 || Q.data == 3) {\n  Q = Q.right;\n}",
				ITreeParser.parse("node *p; if (p != null) { p = p.left; } while (p.data <= 3) p = p.right;").morphedClone(m).toString());
		// Each of these is rejected with null: an else branch, a chain of fields, the next field,
		// an empty right side, and a comparison of two data fields.
		for (String bad : new String[] { "if (p == q) { } else { }", "p->left->data = 3;", "p->next = q;", "p = ;", "if (p.data == q.data) {}" })
			assertNull(ITreeParser.parse(bad), bad);
	}

	/**
	 * A problem in XML form with two functions, insert and setdata, the editor command, and empty
	 * solution code.
	 */
	static final String PROBLEM = "<number>9</number><commands>editor</commands><scenario><statement>Node *root;</statement>"
			+ "<statement>root = new Node;</statement><statement>root->data = 8;</statement></scenario>"
			+ "<function>insert(Node t, int value)</function><function>setdata(Node *n, int data)</function>"
			+ "<function-call>insert(root, 5);</function-call><solution><code></code><root>ROOT</root></solution>";

	/**
	 * Recursive insert: it goes left or right by comparing data with value and makes a new node
	 * where that child is NULL. An equal value matches no branch and is not inserted.
	 */
	static final String INSERT = "if (t->data > value && t->left != NULL) { insert(t->left, value); }\n"
			+ "if (t->data > value && t->left == NULL) { Node *n = new Node(value); t->left = n; }\n"
			+ "if (t->data < value && t->right != NULL) { insert(t->right, value); }\n"
			+ "if (t->data < value && t->right == NULL) { Node *n = new Node(value); t->right = n; }";

	static String InOrder(StateSpace s, GNode n)
	{
		// Recursion stops at null and at any node whose getType is not 4; each visited label is
		// preceded by a space, so a root 8 with left child 5 gives " 5 8".
		if (n == null || n.getType() != 4)
			return "";
		return InOrder(s, s.findNextLeft(n)) + " " + n.getLabel() + InOrder(s, s.findNextRight(n));
	}

	@Test
	void FunctionCallsWithNodeAndDataArguments()
	{
		Problem problem = new Problem(PROBLEM);
		// Functions in the problem make it a function implementation.
		assertTrue(problem.isFunctionImplementation());
		problem.setFunctionBody(INSERT);
		problem.getFunction("setdata").setBodyStatements("n->data = data;");
		MultiModel mm = new MultiModel();
		mm.setProblem(problem);
		for (String call : new String[] { "insert(root, 5);", "insert(root, 3);", "insert(root, 4);", "insert(root, 12);", "insert(root, 10);" })
			assertNull(mm.execute(ITreeParser.parse(call), true), call);
		StateSpace s = mm.getCurrentModel().getStateSpaces().get(0);
		assertEquals(" 3 4 5 8 10 12", InOrder(s, s.findNext(s.findVariable("ROOT"))));
		// Locals of the function bodies, such as n, do not remain as variables after the calls.
		assertEquals(List.of("ROOT"), s.variableList());
		// a caller's local still points to a node whose data the callee changed
		assertNull(mm.execute(ITreeParser.parse("Node *p = root->left;\nsetdata(root->left, 6);\nsetdata(p, 7);"), true));
		s = mm.getCurrentModel().getStateSpaces().get(0);
		assertEquals("7", s.findNext(s.findVariable("P")).getLabel());
		// the body's errors reach the student
		problem.setFunctionBody("t->left->data = value;");
		// A body that cannot be parsed is reported with the function's name and is not run.
		assertTrue(mm.execute(ITreeParser.parse("insert(root, 1);"), true).endsWith("but I can't understand the body of insert.\n"));
		problem.setFunctionBody("Node *x;\nx->data = value;");
		// Errors raised while the body runs reach the caller's message.
		assertTrue(mm.execute(ITreeParser.parse("insert(root, 1);"), true).contains("I can't find the node pointed to by X."));
		// A call to a function the problem does not define is reported.
		assertTrue(mm.execute(ITreeParser.parse("search(root);"), true).contains("search is undefined Function!"));
	}

	@Test
	void BlankModelsAndNewNodeWithData()
	{
		MultiModel mm = new MultiModel();
		// Reset(2) gives the current model two state spaces.
		mm.Reset(2);
		assertEquals(2, mm.getCurrentModel().getStateSpaces().size());
		// new Node(v) gets its data and no undefined pointer, so such solutions can be right
		mm.setProblem(ProblemSet.getInstance().get("4"));
		assertNull(mm.execute(ITreeParser.parse("Node *n = new Node(6);\nif (root->data > 6) { root->left = n; }\n"
				+ "if (root->data < 6) { root->right = n; }\nremove n;"), true));
		// Problem 4 accepts a node placed left or right by comparing with root's data.
		assertTrue(Evaluator.getInstance().evaluate(mm.getCurrentModel()));
		Problem p4 = mm.getProblem();
		// No edge in any state space of the ideal solution ends at nUndefined.
		for (StateSpace s : p4.getIdealSolution().getStateSpaces())
			assertTrue(s.getGraph().edgeSet().stream().noneMatch(e -> s.getGraph().getEdgeTarget(e) == StateSpace.nUndefined));
	}

	static String Out(Runnable r)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			r.run();
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void CommandLineTools()
	{
		// With no arguments, SimpleParser.main parses a built-in statement.
		assertEquals("X->left = Y->right;\n", Out(() -> SimpleParser.main(new String[0])));
		assertEquals("P = new Node;\nnull\n", Out(() -> {
			SimpleParser07.main(new String[] { "p = new Node;" });
			// SimpleParser07 cannot read the second line, so it prints null.
			SimpleParser07.main(new String[] { "a->left = b;" });
		}));
		String[] lines = Out(() -> ExponentialSmoother.main(new String[0])).split("\n");
		// The printed values fit y moving halfway to x at each step, starting from 0. Ten steps
		// with x = 100 go from 50 to 99.90234375 (100 minus 100/1024), and ten steps with x = 0
		// halve that down to about 0.0976.
		assertEquals(20, lines.length);
		assertEquals("i = 1, x = 100.0, y = 50.0", lines[0]);
		assertEquals("i = 10, x = 100.0, y = 99.90234375", lines[9]);
		assertEquals("i = 20, x = 0.0, y = 0.09756088256835938", lines[19]);
	}
}
