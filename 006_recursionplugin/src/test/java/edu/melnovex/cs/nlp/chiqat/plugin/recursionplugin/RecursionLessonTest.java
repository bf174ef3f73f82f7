/*
 * Drives the running recursion lesson through its UI as one script, with the LessonRun helpers
 * finding, clicking and waiting, and UI work wrapped in fx calls. Each test starts from the screen
 * the previous one left, so the Order values matter: the Yes pressed at the start of a task
 * answers the single prompt counted at the end of the test before. Checks read the feedback log
 * through messages(), the code rows from the first ListView found, and the graph from the rgNode
 * objects under the scene holding systemFeedback. After every test, any error recorded from the FX
 * thread must be absent.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import static edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.LessonRun.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems.rgProblem;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgGraphInfo;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgNode;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.input.MouseButton;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The recursion lesson's jobs in the order a student meets them, in the running program (see
 * LessonRun): Java lesson from the picker, problem 1 through all five tasks, Finish, Help, Exit
 * Lesson, then the Python lesson.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecursionLessonTest {

	@AfterEach
	void noErrorOnTheFxThread() {
		// The shared error is taken and cleared before asserting, so a failure is reported once,
		// by the test in which it happened, and not by every later test.
		Throwable e = s_FxError;
		s_FxError = null;
		assertNull(e, "exception on the FX thread");
	}

	private static ChoiceBox<?> box(String first) {
		// Boxes are told apart by their first item, a title such as "Select a Problem"; empty
		// boxes are skipped so get(0) cannot throw.
		return find(ChoiceBox.class, b -> b.getItems().size() > 0 && first.equals(String.valueOf(b.getItems().get(0))));
	}

	@SuppressWarnings("unchecked")
	private static ListView<String> codeArea() {
		// Any ListView matches, so the first one find returns is treated as the code area.
		return find(ListView.class, l -> true);
	}

	private static List<rgNode> graphNodes() {
		// Recomputed on every call, so nodes added, deleted or replaced by a task are seen.
		return all(rgGraphView.systemFeedback.getScene().getRoot(), rgNode.class, n -> true);
	}

	private static rgNode node(String text) {
		// Compares trimmed text exactly and returns the first match in scene order; no match
		// throws an AssertionError and fails the test.
		for (rgNode n : graphNodes())
			if (n.getText().trim().equals(text))
				return n;
		throw new AssertionError("no node " + text);
	}

	private static long promptCount() {
		// Counts the prompt offering the next task; a finished task shows exactly one, and No
		// removes it.
		return all(rgGraphView.systemFeedback.getScene().getRoot(), Text.class, t -> t.getText().startsWith("Press Yes")).size();
	}

	private static void press(String text) throws Exception {
		fx(() -> button(text).fire());
	}

	/** The Trace task: clicks the graph nodes in execution order. */
	private static void traceInOrder() throws Exception {
		// The clicks go down from v0 to v3, then each r id is followed by the v id one lower,
		// ending at v0.
		for (String id : new String[] { "v0", "v1", "v2", "v3", "r3", "v2", "r2", "v1", "r1", "v0" })
			fx(() -> click(graphNodes().stream().filter(n -> id.equals(n.getNameId())).findFirst().get(), MouseButton.PRIMARY, 1));
	}

	@Test
	@Order(1)
	void opensFromThePickerInJava() throws Exception {
		// Every later test depends on the lesson window opened here.
		openLesson("Java");
		assertTrue(messages().startsWith("> Welcome to ChiQat Recursion Module!"));
		// The box holds its title and then three problems.
		assertEquals(List.of("Select a Problem", "problem 1", "problem 2", "problem 3"), fx(() -> box("Select a Problem").getItems()));
	}

	@Test
	@Order(2)
	void loadsAProblem() throws Exception {
		fx(() -> choose(box("Select a Problem"), "problem 1"));
		// "> Problem 1 is loaded" is written and at once replaced by the Animation task's instructions
		assertTrue(messages().startsWith("> Animation: Please select a RGraph test case"));
		assertTrue(fx(() -> find(javafx.scene.control.TextArea.class, t -> t.getText().startsWith("Write a recursive method factorial(n)")) != null));
		// Row 6 holds the function header, which the animation test sees replaced by the call
		// text.
		assertEquals("  public static int factorial(int n) {", fx(() -> codeArea().getItems().get(6)));
		assertTrue(fx(() -> box("Select a Problem").isDisable())); // locked until Finish
		// Only Animation is enabled at first; the other task buttons stay locked until the task
		// before them is done.
		assertFalse(rgGraphView.animationRB.isDisable());
		assertTrue(rgGraphView.questionsRB.isDisable() && rgGraphView.traceRB.isDisable() && rgGraphView.validateRB.isDisable()
				&& rgGraphView.constructRB.isDisable());
	}

	@Test
	@Order(3)
	void animationPlaysStopsAndFinishes() throws Exception {
		fx(() -> choose(box("Select RGraph Test Case"), "Test Case 2"));
		press("Play Animation");
		// the call text goes into the function header row, the code rows are highlighted one by one
		waitFor("the code to follow the call", () -> "factorial(2)".equals(codeArea().getItems().get(6))
				&& List.of(6, 7, 9).contains(codeArea().getSelectionModel().getSelectedIndex()));
		// The node of the running call is styled springgreen.
		assertTrue(fx(() -> node("factorial(2)").getStyle().contains("springgreen")));
		// Stopping puts the header back into row 6, checked two lines below.
		press("Stop");
		assertTrue(messages().contains("> Animation Stopped"));
		assertTrue(fx(() -> codeArea().getItems().get(6).contains("factorial(int n)")));
		press("Play Animation");
		// A longer limit than elsewhere, because the whole animation has to play out.
		waitFor("the animation to finish", () -> messages().contains("> Animation Finished"), 90000);
		// The finished animation leaves exactly one prompt, which the next test answers with Yes.
		assertEquals(1, fx(RecursionLessonTest::promptCount));
	}

	@Test
	@Order(4)
	void questionsNextBackAndScoreReport() throws Exception {
		// Yes selects Questions and locks Animation.
		press("Yes");
		assertTrue(rgGraphView.questionsRB.isSelected() && rgGraphView.animationRB.isDisable());
		// Next with no answer chosen stays on the question and asks for an answer.
		press("Next");
		assertTrue(messages().endsWith("> Please select an answer !\n"));
		// The answers to the three questions of problem 1, matched against each RadioButton's user
		// data.
		String[] answers = { "n == 1", "3", "factorial(1)" };
		for (int i = 0; i < answers.length; i++) {
			String answer = answers[i];
			fx(() -> all(rgGraphView.QuestionsView, RadioButton.class, r -> answer.equals(r.getUserData())).get(0).fire());
			if (i == 1) { // Back returns to the answered first question
				press("Back");
				assertTrue(fx(() -> all(rgGraphView.QuestionsView, RadioButton.class, r -> r.isSelected()).get(0).getUserData().equals("n == 1")));
				press("Next");
			}
			// After the third answer Next is not pressed; it is expected to be disabled instead.
			if (i < 2)
				press("Next");
		}
		assertTrue(fx(() -> button("Next").isDisable()));
		press("Score Report");
		// The report window is found among all open windows by its title.
		Stage report = fx(() -> (Stage) Window.getWindows().stream().filter(w -> "Score Report".equals(((Stage) w).getTitle())).findFirst().get());
		assertTrue(fx(() -> all(report.getScene().getRoot(), javafx.scene.control.Label.class, l -> true).stream()
				.anyMatch(l -> l.getText().equals("You have answered 3 out of 3 correctly !!"))));
		fx(report::close);
		assertTrue(messages().contains("> Done on Answering questions task !"));
	}

	@Test
	@Order(5)
	void traceRightAndWrongClicksTwiceThenNo() throws Exception {
		press("Yes");
		assertTrue(rgGraphView.traceRB.isSelected());
		fx(() -> choose(box("Select RGraph Test Case"), "Test Case 1"));
		press("Trace");
		// A result node clicked first is out of order and draws the warning.
		fx(() -> click(node("3 * 2 = 6"), MouseButton.PRIMARY, 1));
		assertTrue(messages().endsWith("> It looks you are making a bad decsion !\n"));
		traceInOrder();
		assertTrue(messages().contains("> Tracing Done"));
		// tracing again before answering the prompt keeps one prompt and an open task bar
		press("Trace");
		traceInOrder();
		// split with -1 gives one part more than there are matches: three parts means "Tracing
		// Done" was written twice.
		waitFor("the second trace", () -> messages().split("Tracing Done", -1).length == 3);
		assertEquals(1, fx(RecursionLessonTest::promptCount));
		// The task bar stays enabled, so another trace can be started.
		assertFalse(fx(() -> rgGraphView.traceRB.getParent().isDisable()));
		// No keeps Trace selected and Validate locked; the trace is then done a third time to
		// bring back the prompt that the next test answers.
		press("No");
		assertEquals(0, fx(RecursionLessonTest::promptCount));
		assertTrue(rgGraphView.traceRB.isSelected() && rgGraphView.validateRB.isDisable());
		fx(() -> choose(box("Select RGraph Test Case"), "Test Case 1"));
		press("Trace");
		traceInOrder();
		waitFor("the prompt", () -> promptCount() == 1);
	}

	@Test
	@Order(6)
	void validatePartialThenFlawedGraph() throws Exception {
		press("Yes");
		assertTrue(rgGraphView.validateRB.isSelected());
		// Reference names of test case 3, keyed by vertex id, used further down to repair the
		// flawed graph.
		rgGraphInfo data = fx(() -> new rgProblem(1).getGraphInfo(3));
		Map<String, String> names = new HashMap<>();
		for (rgGraphInfo.rgVertex v : data.getVertices())
			names.put(v.getId(), v.getName());
		press("Load Partial RGragh ");
		// The partial graph shows two blank nodes for the student to fill.
		assertEquals(2, fx(() -> graphNodes().stream().filter(n -> n.getText().isEmpty()).count()));
		for (int i = 0; i < 3; i++)
			press("Validate RGragh");
		// Three presses give three failure messages; after them, Validate is disabled and Load
		// Flawed RGraph is enabled.
		assertEquals(3, messages().split("> Validation RGraph unSuccessful", -1).length - 1);
		assertTrue(fx(() -> button("Validate RGragh").isDisable() && !button("Load Flawed RGraph").isDisable()));
		press("Load Flawed RGraph");
		press("Validate RGragh");
		// Four failures in all: the three above plus the flawed graph as loaded.
		assertEquals(4, messages().split("> Validation RGraph unSuccessful", -1).length - 1);
		fx(() -> {
			// Every node whose text differs from its reference name is opened by a double-click
			// and given that name.
			for (rgNode n : graphNodes())
				if (!names.get(n.getNameId()).equals(n.getText())) {
					click(n, MouseButton.PRIMARY, 2); // double-click to edit the text
					n.setText(names.get(n.getNameId()));
				}
		});
		press("Validate RGragh");
		assertTrue(messages().contains("> Validation RGraph successful"));
		assertTrue(messages().contains("> Done on the Validation task !"));
		assertEquals(1, fx(RecursionLessonTest::promptCount));
	}

	@Test
	@Order(7)
	void constructInsertConnectDeleteValidate() throws Exception {
		// Yes selects the Construct task.
		press("Yes");
		assertTrue(rgGraphView.constructRB.isSelected());
		assertEquals(3, fx(() -> graphNodes().size())); // Start, the first call, the last result
		press("Validate RGragh");
		assertTrue(messages().contains("> Validation RGraph Unsuccessful"));
		// Each node is renamed right after insertion, so only one "Fill with your Own Text"
		// placeholder exists when node() looks it up.
		String[][] inserts = { { "Insert Function Node", "factorial(2)" }, { "Insert Function Node", "factorial(1)" },
				{ "Insert Result Node", "1" }, { "Insert Result Node", "2 * 1 = 2" }, { "Insert Result Node", "spare" } };
		for (String[] insert : inserts) {
			press(insert[0]);
			fx(() -> node("Fill with your Own Text").setText(insert[1]));
		}
		// a connection into "spare", then Delete: a plain click on a node afterwards adds no connection
		fx(() -> {
			// The menu item starts a connection from Start; the next plain click chooses its
			// target.
			menuItem(node("Start").getContextMenu(), "Insert connection from here").fire();
			click(node("spare"), MouseButton.PRIMARY, 1);
		});
		fx(() -> menuItem(node("spare").getContextMenu(), "Delete").fire());
		// Remembers the log length, so only messages written after the delete are checked.
		int iShown = messages().length();
		fx(() -> click(node("1"), MouseButton.PRIMARY, 1));
		assertFalse(messages().substring(iShown).contains("Connection added"));
		// Three starting nodes plus five inserted, minus the deleted "spare", gives 7.
		assertEquals(7, fx(() -> graphNodes().size()));
		// Nine edges, which is 3 * (7 - 1) / 2 as required in RecursionRulesTest, plus a last,
		// wrong one from factorial(1) to Start that is removed below.
		String[][] edges = { { "Start", "factorial(3)" }, { "factorial(3)", "factorial(2)" }, { "factorial(2)", "factorial(1)" },
				{ "factorial(1)", "1" }, { "1", "factorial(2)" }, { "factorial(2)", "2 * 1 = 2" }, { "2 * 1 = 2", "factorial(3)" },
				{ "factorial(3)", "3 * 2 = 6" }, { "3 * 2 = 6", "Start" }, { "factorial(1)", "Start" } };
		for (String[] e : edges)
			fx(() -> {
				menuItem(node(e[0]).getContextMenu(), "Insert connection from here").fire();
				click(node(e[1]), MouseButton.PRIMARY, 1);
			});
		assertTrue(messages().endsWith("> Connection added !\n"));
		// the last connection is wrong: right-click it and delete it
		fx(() -> {
			// Connection lines are found by simple class name, and the last one in scene order is
			// taken as the one just added.
			List<Node> lines = all(rgGraphView.systemFeedback.getScene().getRoot(), Node.class, n -> n.getClass().getSimpleName().equals("rgConnection"));
			click(lines.get(lines.size() - 1), MouseButton.SECONDARY, 1);
			// The right-click opens a ContextMenu window, found as the one showing.
			ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().get();
			menuItem(menu, "Delete Connection").fire();
			menu.hide();
		});
		press("Validate RGragh");
		assertTrue(messages().contains("> Validation Successful"));
		assertTrue(messages().contains("> Done on the RGraph Construction task !"));
		assertEquals(1, fx(RecursionLessonTest::promptCount));
	}

	private static MenuItem menuItem(ContextMenu menu, String text) {
		// get() fails the test when no item has that exact text.
		return menu.getItems().stream().filter(i -> text.equals(i.getText())).findFirst().get();
	}

	@Test
	@Order(8)
	void finishUnlocksTheProblemListAndClearsTheCode() throws Exception {
		press("Finish");
		// Finish unlocks the problem box.
		assertTrue(fx(() -> box("Select a Problem") != null && !box("Select a Problem").isDisable()));
		// Checks the rendered cells as well as the item list, so the code area must also look
		// empty on screen.
		waitFor("a blank Code Area", () -> codeArea().getItems().isEmpty()
				&& all(codeArea(), ListCell.class, c -> true).stream().allMatch(c -> all(c, Text.class, t -> !t.getText().isEmpty()).isEmpty()));
		fx(() -> choose(box("Select a Problem"), "problem 2"));
		assertTrue(fx(() -> codeArea().getItems().get(6).contains("sumTo(int n)")));
	}

	@Test
	@Order(9)
	void helpWindow() throws Exception {
		press("Help");
		WebView help = fx(() -> Window.getWindows().stream().map(w -> all(w.getScene().getRoot(), WebView.class, v -> true))
				.filter(l -> !l.isEmpty()).findFirst().get().get(0));
		// The page loads asynchronously, so the title is awaited rather than read at once.
		waitFor("the help page", () -> "Recursion help".equals(help.getEngine().getTitle()));
		fx(() -> ((Stage) help.getScene().getWindow()).close());
	}

	@Test
	@Order(10)
	void exitLesson() throws Exception {
		fx(() -> menu("Exit Lesson"));
		// After leaving, the graph view has no scene and the lesson picker, whose box starts with
		// "Recursion", is back.
		waitFor("the lesson picker", () -> rgGraphView.systemFeedback.getScene() == null && box("Recursion") != null);
	}

	@Test
	@Order(11)
	void opensFromThePickerInPython() throws Exception {
		openLesson("Python");
		fx(() -> choose(box("Select a Problem"), "problem 3"));
		// In the Python lesson, row 6 holds the def line of problem 3.
		assertEquals("def power(b, e):", fx(() -> codeArea().getItems().get(6)));
		assertTrue(fx(() -> find(javafx.scene.control.TextArea.class, t -> t.getText().startsWith("Write a recursive function power(b, e)")) != null));
	}
}
