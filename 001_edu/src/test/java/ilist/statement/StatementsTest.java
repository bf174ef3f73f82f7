/*
 * Parses single statements with SimpleParser and runs them on a StateSpace, checking the resulting
 * pointers, node labels and exact error texts. The helpers run, target and list build and inspect
 * a small linked list. Every test begins and ends in C++ code style, because some tests switch to
 * Java style and toString follows the current style. Loop is built by hand to test its turn cap,
 * its printing and its renaming.
 */
package ilist.statement;

import static org.junit.jupiter.api.Assertions.*;

import ilist.misc.Parameters;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Every kind of statement executed on a state space, with its error texts. */
public class StatementsTest {

    /**
     * One parser serves all tests; parse gives null for text it cannot read, and run asserts
     * non-null so such text fails the test instead of returning an error.
     */
    static final SimpleParser PARSER = new SimpleParser();

    /** Runs the statements in order; returns the first error, or null. */
    static String run(StateSpace s, String... statements) {
        for (String st : statements) {
            Statement parsed = PARSER.parse(st);
            assertNotNull(parsed, st);
            // Execution stops at the first failing statement, and the earlier ones keep their
            // effects on s.
            String error = parsed.execute(s);
            if (error != null)
                return error;
        }
        return null;
    }

    /** Label of what the variable points to. */
    static String target(StateSpace s, String var) {
        // findVariable gives the variable and findNext the node it points to; the labels seen here
        // include ? for undefined, / for null and # for deleted.
        return s.findNext(s.findVariable(var)).getLabel();
    }

    /** L -> 5 -> 7 -> null */
    static StateSpace list() {
        StateSpace s = new StateSpace();
        // Removing P leaves only the variable L, with 5 linked to 7 and 7 linked to null.
        assertNull(run(s, "Node *L = new Node;", "L->data = 5;", "Node *P = new Node;", "P->data = 7;", "P->next = NULL;",
                "L->next = P;", "remove P;"));
        return s;
    }

    @BeforeEach
    @AfterEach
    void cpp() {
        // Runs before and after each test, so a Java-style test cannot carry its style into the
        // next one.
        Parameters.setCodeStyleCpp();
    }

    @Test
    void declarationCreationAndData() {
        StateSpace s = new StateSpace();
        assertNull(run(s, "Node *P;"));
        // A declared pointer with no target shows ?.
        assertEquals("?", target(s, "P"));
        assertNull(run(s, "p = new Node;", "P->data = 7;"));
        assertEquals("7", target(s, "P"));
        // Variable names are read without regard to case, and string data is stored in uppercase.
        assertNull(run(s, "p.data = \"abc\";"));
        assertEquals("\"ABC\"", target(s, "P"));
        // The first node made in a fresh space has the id n1.
        assertEquals("n1", s.findNext(s.findVariable("P")).getId());
        assertEquals("Variable Q does not exist.", run(s, "q = new Node;"));
        assertEquals("Variable Q does not exist.", run(s, "Q->data = 1;"));
        assertNull(run(s, "Node *Q;"));
        // Once Q exists but points nowhere, the error moves from the variable to its node.
        assertEquals("I can't find the node pointed to by Q.", run(s, "Q->data = 1;"));
    }

    @Test
    void pointersBetweenVariablesAndNodes() {
        StateSpace s = list();
        assertNull(run(s, "Node *P;", "P = L;"));
        assertEquals("5", target(s, "P"));
        assertNull(run(s, "P = P->next;"));
        assertEquals("7", target(s, "P"));
        assertNull(run(s, "P->next = L;"));
        assertEquals("5", s.findNext(s.findNext(s.findVariable("P"))).getLabel());
        assertNull(run(s, "P->next = L->next;"));
        assertEquals("7", s.findNext(s.findNext(s.findVariable("P"))).getLabel());
        assertNull(run(s, "P->next = NULL;", "P->data = L->data;", "P = NULL;"));
        assertEquals("/", target(s, "P"));
        assertEquals("Variables A and B do not exist.", run(s, "A = B;"));
        assertEquals("Variable A does not exist.", run(s, "A = L;"));
        assertEquals("Variable B does not exist.", run(s, "L = B;"));
        // P was set to NULL above, so its next cannot be found.
        assertEquals("I can't find the next of the node pointed to by P.", run(s, "L = P->next;"));
        assertEquals("I can't find the node pointed to by P.", run(s, "P->next = L;"));
        assertEquals("I can't find the node pointed to by P.", run(s, "P->next = NULL;"));
        // the error of NextToNext names both variables with a space before "nor"
        assertEquals("I can't find neither the node pointed to by P nor the next of the node pointed to by P.",
                run(s, "P->next = P->next;"));
        assertEquals("Variables X and Y do not exist.", run(s, "X->data = Y->data;"));
    }

    @Test
    void deleteAndRemove() {
        StateSpace s = list();
        assertNull(run(s, "Node *T;", "T = L;", "L = L->next;", "delete T;"));
        // After delete, T points to a deleted node, shown as #, and that node moves from getNodes
        // to getDeletedNodes.
        assertEquals("#", target(s, "T"));
        assertEquals(1, s.getNodes().size());
        assertEquals(1, s.getDeletedNodes().size());
        assertEquals("I can't find the node pointed to by T.", run(s, "delete T;"));
        // remove drops the variable itself, even when it points to a deleted node.
        assertNull(run(s, "remove T;"));
        assertNull(s.findVariable("T"));
        assertEquals("Variable T does not exist.", run(s, "remove T;"));
    }

    @Test
    @Timeout(20)
    void loopRunsCapsAndPrints() {
        StateSpace s = list();
        Loop walk = new Loop(new ComparisonParser().parse("P->next != NULL"));
        walk.addToBody(PARSER.parse("P = P->next;"));
        assertNull(run(s, "Node *P;", "P = L;"));
        assertNull(walk.execute(s));
        assertEquals("7", target(s, "P"));
        // The C++ text prints the next field as link.
        assertEquals("while (P->link != NULL) {\n  P = P->link;\n}", walk.toString());
        // a clone renames the variables of the condition as well as of the body
        VariableMapping m = new VariableMapping();
        m.mapVariables("P", "Q");
        assertEquals("while (Q->link != NULL) {\n  Q = Q->link;\n}", walk.morphedClone(m).toString());
        // a loop that never ends is stopped and reported
        String error = PARSER.parse("while (L != NULL)").execute(s);
        assertTrue(error.contains("was still running after " + Loop.MAX_ITERATIONS + " turns"), error);
        // The condition is checked before each turn, so a missing variable produces the check
        // error.
        assertTrue(new Loop(new ComparisonParser().parse("Q != NULL")).execute(s).contains("Variable Q does not exist."));
    }

    @Test
    void textsInBothStylesAndQuotedConstantsCloneOnce() {
        Statement st = PARSER.parse("p->next = q->next");
        assertEquals("P->link = Q->link;", st.toString());
        Parameters.setCodeStyleJava();
        // toString follows the style current when it is called, so one parsed statement prints
        // both ways.
        assertEquals("P.link = Q.link;", st.toString());
        // In Java style a declaration with new prints as two lines.
        assertEquals("Node P;\nP = new Node();", PARSER.parse("node *p = new node").toString());
        Statement data = PARSER.parse("t.data = \"abc\";");
        VariableMapping m = new VariableMapping();
        m.mapVariables("T", "Q");
        // The quoted constant keeps a single pair of quotes after cloning.
        assertEquals("Q.data = \"ABC\";", data.morphedClone(m).toString());
    }

    @Test
    void simpleParserToolsPrintStatements() {
        assertEquals("Node *P;\nP = new Node;\n", out(() -> SimpleParser.main(new String[] { "node *p = new Node;" })));
        assertEquals("P->link = Q->link;\n", out(() -> SimpleParser.main(new String[] { "p->next = q->next" })));
        // Text the parser cannot read prints as null.
        assertEquals("null\n", out(() -> SimpleParser.main(new String[] { "p = p + 1" })));
        // SimpleParser07 does not read a declaration with an initializer, but it does read a plain
        // assignment of new.
        assertEquals("null\n", out(() -> SimpleParser07.main(new String[] { "node *p = new Node;" })));
        assertEquals("P = new Node;\n", out(() -> SimpleParser07.main(new String[] { "p = new node" })));
    }

    public static String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The stream flushes on each write, and the old System.out is restored even if r throws.
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        // Line ends become \n, so the expected texts match on any platform.
        return b.toString().replace("\r\n", "\n");
    }
}
