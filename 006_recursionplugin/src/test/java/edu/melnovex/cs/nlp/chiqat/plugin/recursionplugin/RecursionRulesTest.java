/*
 * Checks the lesson's data and logic directly, without going through the screens: the problem
 * files in both languages, the token lexer, graph equality, the student model's task order, and
 * two edge cases. The JavaFX toolkit is started first because questions, graphs and radio buttons
 * are JavaFX objects, and work on them runs through fx. Tests that change static fields of
 * rgGraphView restore them in finally blocks, because the lesson tests read the same fields.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import static edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.LessonRun.fx;
import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems.rgProblem;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems.rgQuestion;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgGraphInfo;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgRecursionGraph;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.studnetmodel.Tasks;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.studnetmodel.rgStudentModel;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities.rgLexer;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities.rgSolutionListView;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.scene.control.RadioButton;
import javafx.util.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The lesson's rules: the problem data of both languages, graph validation, the task order. */
class RecursionRulesTest {

	@BeforeAll
	static void program() throws Exception {
		LessonRun.start(); // the JavaFX toolkit, started by the program itself
	}

	private static rgProblem problem(String language, int id) {
		// The problem is built while codeStylelanguage holds the wanted language; the old value
		// comes back even if construction throws.
		String old = rgGraphView.codeStylelanguage;
		rgGraphView.codeStylelanguage = language;
		try {
			return new rgProblem(id);
		} finally {
			rgGraphView.codeStylelanguage = old;
		}
	}

	@Test
	void problemsLoadInBothLanguages() throws Exception {
		for (String language : new String[] { "java", "Python" })
			for (int id = 1; id <= 3; id++) {
				rgProblem p = problem(language, id);
				String where = language + " problem " + id;
				assertFalse(p.getProblem().isBlank(), where);
				// Splits on LF or CRLF and keeps trailing empty rows, so the row indices stay the
				// same as the code area's.
				String[] rows = p.getSolution().split("\\r?\\n", -1);
				List<rgQuestion> questions = fx(p::getQuestions);
				assertFalse(questions.isEmpty(), where);
				for (rgQuestion q : questions) {
					Set<String> options = new HashSet<>();
					fx(() -> q.getGroup().getToggles().forEach(t -> options.add((String) t.getUserData())));
					// Each question's answer must be the user data of one of its own toggles.
					assertTrue(options.contains(q.getAnswer()), where + ": " + q.getQuestionString());
				}
				for (int g = 1; g <= 5; g++) {
					List<rgGraphInfo.rgVertex> vs = p.getGraphInfo(g).getVertices();
					assertEquals("Start", vs.get(0).getName(), where);
					// row 6 is the function header that the animation replaces with the call text
					String function = vs.get(1).getName().substring(0, vs.get(1).getName().indexOf('('));
					assertTrue(rows[6].contains(function + "("), where + ": " + rows[6]);
					Set<String> ids = new HashSet<>();
					for (int i = 0; i < vs.size(); i++) {
						rgGraphInfo.rgVertex v = vs.get(i);
						assertTrue(ids.add(v.getId()), where + " duplicate id " + v.getId());
						assertTrue(v.getShape().equals("Ellipse") || v.getShape().equals("Box"), where);
						// Start has no code rows; every other vertex lists space-separated row
						// indices that must fall inside the solution.
						if (i > 0)
							for (String row : v.getCodeAnimationIndecies().split(" "))
								assertTrue(Integer.parseInt(row) < rows.length, where);
					}
					for (rgGraphInfo.rgEdge e : p.getGraphInfo(g).getEdges())
						assertTrue(ids.contains(e.getSource()) && ids.contains(e.getTarget()), where);
					// Integer arithmetic: 7 vertices need 3 * 6 / 2 = 9 edges.
					assertEquals(3 * (vs.size() - 1) / 2, p.getGraphInfo(g).getEdges().size(), where);
				}
				assertEquals("Box", p.getGraphInfo(5).getVertices().get(p.getGraphInfo(5).getVertices().size() - 1).getShape());
			}
	}

	@Test
	void lexerComparesTokensIgnoringSpacesAndCase() {
		// Tokens are compared, so spacing and letter case do not matter, but the extra ";" token
		// does.
		assertTrue(new rgLexer("2 * 1 = 2").isEqual(new rgLexer("2*1=   2")));
		assertTrue(new rgLexer("Factorial(2)").isEqual(new rgLexer("factorial( 2 )")));
		assertFalse(new rgLexer("factorial(2)").isEqual(new rgLexer("factorial(3)")));
		assertFalse(new rgLexer("factorial(2)").isEqual(new rgLexer("factorial(2);")));
		assertEquals("[ATOM<sum_to>, LPAREN, ATOM<3>, RPAREN]", new rgLexer("sum_to(3)").getTokens().toString());
	}

	@Test
	void graphValidationComparesNodeTextsByTokens() throws Exception {
		rgGraphInfo info = problem("java", 1).getGraphInfo(1);
		rgRecursionGraph reference = fx(() -> new rgRecursionGraph(info, null));
		for (rgGraphInfo.rgVertex v : info.getVertices())
			v.setName(v.getName().toUpperCase().replace(" ", ""));
		assertTrue(fx(() -> new rgRecursionGraph(info, null).isEqual(reference)));
		info.getVertices().get(2).setName("FACTORIAL(1)");
		assertFalse(fx(() -> new rgRecursionGraph(info, null).isEqual(reference)));
	}

	@Test
	void studentModelGoesThroughTheTasksInOrder() throws Exception {
		RadioButton[] old = { rgGraphView.animationRB, rgGraphView.questionsRB, rgGraphView.traceRB, rgGraphView.validateRB, rgGraphView.constructRB };
		try {
			fx(() -> {
				RadioButton[] rb = new RadioButton[5];
				for (int i = 0; i < 5; i++)
					rb[i] = new RadioButton();
				rgGraphView.animationRB = rb[0];
				rgGraphView.questionsRB = rb[1];
				rgGraphView.traceRB = rb[2];
				rgGraphView.validateRB = rb[3];
				rgGraphView.constructRB = rb[4];
				rgStudentModel model = new rgStudentModel();
				// Constructing appears twice: nextTask after the last task stays on Constructing.
				Tasks[] order = { Tasks.Animation, Tasks.Questions, Tasks.Tracing, Tasks.Validating, Tasks.Constructing, Tasks.Constructing };
				for (int step = 0; step < order.length; step++) {
					assertEquals(order[step], model.getCurrentTask());
					for (int i = 0; i < 5; i++) // only the current task can be chosen
						assertEquals(i != Math.min(step, 4), rb[i].isDisable(), "step " + step + " button " + i);
					model.nextTask();
				}
			});
		} finally {
			rgGraphView.animationRB = old[0];
			rgGraphView.questionsRB = old[1];
			rgGraphView.traceRB = old[2];
			rgGraphView.validateRB = old[3];
			rgGraphView.constructRB = old[4];
		}
	}

	@Test
	void codeAnimationWithoutRowsResumesTheGraphAnimation() throws Exception {
		// AnimateCode with an empty row list must leave the outer transition running; the status
		// is read before stop so the 5-second pause ends with the test.
		assertEquals(Animation.Status.RUNNING, fx(() -> {
			SequentialTransition outer = new SequentialTransition(new PauseTransition(Duration.seconds(5)));
			outer.play();
			new rgRecursionGraph(null).AnimateCode(new rgSolutionListView("a\nb"), outer, new ArrayList<Integer>());
			Animation.Status status = outer.getStatus();
			outer.stop();
			return status;
		}));
	}

	@Test
	void lexerMainPrintsTheTokens() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is captured and restored in finally even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			rgLexer.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Expected output: the sample line, one kind-and-text line per token, then false.
		assertEquals(List.of(" _this $is a #test (4);\"", "ATOM _this", "ATOM $is", "PLUS +", "ATOM a", "ATOM test", "LPAREN (",
				"ATOM 5", "RPAREN )", "SEMICOLON ;", "OTHER \"", "false"), out.toString().lines().toList());
	}
}
