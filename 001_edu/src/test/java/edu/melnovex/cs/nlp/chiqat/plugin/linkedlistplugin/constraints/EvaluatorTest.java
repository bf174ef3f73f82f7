/*
 * Checks the constraint evaluator directly on the shipped problem set, with no UI. submit runs a
 * program on a problem's scenarios through a MultiModel, marks the current model final and
 * evaluates it. It then returns the feedback list. The tests expect an empty list for right
 * solutions written with any variable names. Wrong ones must give specific constraint messages in
 * a fixed order.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser.IListParser;

import ilist.model.LinkedListModel;
import ilist.model.MultiModel;
import ilist.problem.Problem;
import ilist.problem.ProblemSet;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The evaluator's constraints on right and wrong solutions of the shipped problems. */
public class EvaluatorTest {

    /** Runs the program on the problem's scenarios and submits; returns the messages (empty = solved). */
    static List<String> submit(String problemId, String program) {
        MultiModel mm = new MultiModel();
        mm.setProblem(ProblemSet.getInstance().get(problemId));
        // A non-null result from execute fails the test, so only programs that run through are
        // evaluated.
        assertNull(mm.execute(IListParser.parse(program), true, -1));
        LinkedListModel model = mm.getCurrentModel();
        model.setFinal(true);
        boolean solved = Evaluator.getInstance().evaluate(model);
        // The singleton's feedback is copied, so a later evaluation cannot change the returned
        // list.
        List<String> feedback = List.copyOf(Evaluator.getInstance().feedback());
        // Holds the rule that a solved model has no messages and an unsolved one has at least one.
        assertEquals(solved, feedback.isEmpty());
        return feedback;
    }

    @Test
    void shippedProblemsLoad() {
        int n = 0;
        for (Problem p : ProblemSet.getInstance()) {
            n++;
            // Each shipped problem's ideal solution has exactly one operation sequence; the
            // problem id labels a failure.
            assertEquals(1, p.getIdealSolution().getOperationSequence().size(), p.getId());
        }
        assertEquals(4, n);
        assertEquals("editor", ProblemSet.getInstance().get("2").getCommandInterface());
        assertEquals(2, ProblemSet.getInstance().get("2").getScenarios().size());
        assertEquals("Problem1.woe", ProblemSet.getInstance().get("1").GetWoePath());
    }

    @Test
    void rightSolutionsAreSolvedWhateverTheNames() {
        // The names q, N and P differ between solutions, so the evaluator must judge the list's
        // shape and not the variable names.
        assertEquals(List.of(), submit("1", "node *q = new node; q->data = 3; q->next = l; l = q;"));
        assertEquals(List.of(), submit("2", "Node *T; T = L; L = L->next; delete T;"));
        assertEquals(List.of(), submit("3", "Node *N = new Node; N->data = 4; N->next = L->next; L->next = N;"));
        assertEquals(List.of(), submit("4", "Node *P; P = L; while (P->next != NULL) P = P->next;\n"
                + "Node *T = new Node; P->next = T; T->data = 8; T->next = NULL;"));
    }

    @Test
    void wrongSolutionsGetTheConstraintMessages() {
        // For example, a new node holding 4 put in front without linking gives three messages:
        // wrong values, an undefined end pointer and lost nodes.
        assertEquals(List.of("The list L has incorrect values.", "The list L terminates with an undefined pointer.",
                "You have lost one or more nodes."), submit("1", "node *t = new node; t->data = 4; l = t;"));
        assertEquals(List.of("The list L has incorrect values.", "The list L has a loop."),
                submit("1", "node *t = new node; t->data = 3; t->next = l; l = t; node *p; p = l->next; p = p->next; p->next = l;"));
        assertEquals(List.of("The list L has incorrect values.", "The list L ends with garbage.", "You have lost one or more nodes."),
                submit("1", "node *t = new node; t->data = 3; t->next = l; l = t; node *p; p = l->next; delete p;"));
        // In problem 2 the two scenarios' messages come as one string, each prefixed "In scenario
        // #n," and separated by a newline.
        assertEquals(List.of("In scenario #1, One or more nodes should have been deleted.\n"
                + "In scenario #2, One or more nodes should have been deleted."), submit("2", "Node *T; T = L; L = L->next;"));
        List<String> two = submit("2", "L = NULL;");
        // Only containment is checked, so further messages for "L = NULL;" do not fail the test.
        assertTrue(two.contains("In scenario #1, The list L has incorrect values."), two.toString());
        assertTrue(two.contains("In scenario #1, Variable L points to something wrong."), two.toString());
    }
}
