/*
 * Runs its tests in @Order sequence against one program started in @BeforeAll, so each test begins
 * in the state the previous one left. The first opens the lesson in C++, the second chooses
 * problem 1, and so on up to Exit Lesson and the reopening in Java. Start adds a new account to
 * the stub server's data, logs in and waits until the lesson controller holds the user. The
 * helpers find widgets by type and label in the main stage's scene graph and run reads and actions
 * on the FX thread. They then wait for the tutor's text to start with an expected phrase before
 * the next step.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import static edu.melnovex.cs.nlp.chiqat.applications.desktop.DeskKit.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.applications.desktop.Program;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginManager;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.FeedbackPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;
import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.ActivityPanel;
import edu.melnovex.cs.stubs.chiqatserver.ChiQatServerStub;
import edu.melnovex.cs.stubs.chiqatserver.ServerData;

import java.lang.reflect.Field;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The linked-list lesson's jobs tried as a user would, in one running program against the server stand-in:
 * open from the picker (C++, then Java), problems, command line, editor, Templates, Undo/Redo, Restart,
 * Submit, the tutor's comments and questions, Example and Tutorial through the WOE plugin, Exit Lesson.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LinkedListLessonTest {

	/**
	 * Shared by every test method, set once in Start and never reset between tests.
	 */
	static Program s_Program;
	static Stage s_Main;
	static ServerData.Account s_User;

	@BeforeAll
	static void Start() throws Exception {
		ChiQatServerStub server = Server();
		// The account is added while holding the stub's monitor, the same lock as any other code
		// that synchronizes on the stub.
		synchronized (server) {
			ServerData data = server.getData();
			s_User = new ServerData.Account();
			// Takes the next free id and advances the counter, so an account added later gets
			// another id.
			s_User.id = data.next_user_id++;
			s_User.email = "lena@example.org";
			s_User.password_sha256 = ChiQatServerStub.sha256("ll-pass");
			s_User.first_name = "Lena";
			s_User.woe_access = 1;
			data.users.add(s_User);
		}
		s_Program = StartProgram(true);
		// Takes the first showing Stage whose title has the expected prefix. String.valueOf turns
		// a null title into "null", so an untitled stage is skipped and does not throw.
		s_Main = OnFx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()
				&& String.valueOf(((Stage) w).getTitle()).startsWith("ChiQat")).findFirst().get());
		Login(s_Program, "lena@example.org", "ll-pass");
		// Waits for the log-in to lead to the picker.
		WaitFor("lesson picker", () -> !Find(Root(), ActivityPanel.class).isEmpty());
		// a user picks a lesson well after the log-in message has reached the lesson plugin
		WaitFor("log-in reaches the lesson", () -> Controller().GetUser() != null);
	}

	static LinkedListController Controller() throws Exception {
		// getDeclaredField with setAccessible reaches the field whatever its access modifier.
		Field f = Program.class.getDeclaredField("m_PluginManager");
		f.setAccessible(true);
		// Returns the controller of the first plugin instance of this package's PluginInstance
		// type. get() throws NoSuchElementException if that plugin is not loaded.
		return ((PluginManager) f.get(s_Program)).GetAllPluginInstances().stream().filter(p -> p instanceof PluginInstance)
				.map(p -> ((PluginInstance) p).m_Controller).findFirst().get();
	}

	/**
	 * Reads the scene root on each call, so the helpers follow a root that is replaced.
	 */
	static Node Root() {
		return s_Main.getScene().getRoot();
	}

	/**
	 * get(0) throws when no visible lesson view exists, so this is only for tests where the lesson
	 * is open.
	 */
	static LinkedListView View() {
		return Find(Root(), LinkedListView.class).get(0);
	}

	static FeedbackPanel Tutor() {
		return Find(Root(), FeedbackPanel.class).get(0);
	}

	/**
	 * Passing false includes hidden nodes, so the tutor's text is read even while its TextArea is
	 * not visible.
	 */
	static String Feedback() throws Exception {
		return OnFx(() -> Find(Tutor(), TextArea.class, false).get(0).getText());
	}

	static void WaitFeedback(String start) throws Exception {
		WaitFor("tutor says " + start, () -> {
			// Checks for an empty list instead of calling Tutor(). A thrown exception would end
			// the wait with an error, while false keeps polling until the panel appears.
			List<FeedbackPanel> tutor = Find(Root(), FeedbackPanel.class);
			return !tutor.isEmpty() && Find(tutor.get(0), TextArea.class, false).get(0).getText().startsWith(start);
		});
	}

	static void Ok() throws Exception {
		// ByText gives null if no visible OK button is in the tutor panel, and the fire then
		// throws.
		RunFx(() -> ByText(Tutor(), Button.class, "OK").fire());
	}

	static String Operations() throws Exception {
		// strip() drops surrounding whitespace, so an empty history compares equal to "".
		return OnFx(() -> Find(Find(Root(), OperationPanel.class).get(0), TextArea.class).get(0).getText().strip());
	}

	static void Press(String button) throws Exception {
		// If no visible button has the label, ByText returns null and the condition throws. That
		// ends the wait with an error instead of polling on.
		WaitFor(button + " enabled", () -> !ByText(Root(), Button.class, button).isDisabled());
		RunFx(() -> ByText(Root(), Button.class, button).fire());
	}

	/** Types a statement on the command line and presses Execute. */
	static void Cmd(String statement) throws Exception {
		// The first visible TextFieldEx is taken as the command line.
		RunFx(() -> Find(Root(), TextFieldEx.class).get(0).setText(statement));
		Press("Execute");
	}

	/** Writes a program in the editor and presses Execute. */
	static void Write(String program) throws Exception {
		RunFx(() -> Find(Root(), TextAreaEx.class).get(0).setText(program));
		Press("Execute");
	}

	/** Items of the context menu on show (problems, templates); the menu is hidden. */
	static List<MenuItem> Menu() throws Exception {
		// Menus are found as showing ContextMenu windows, not in the scene graph.
		WaitFor("menu", () -> Window.getWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing()));
		return OnFx(() -> {
			ContextMenu m = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().get();
			// The menu is hidden before the items are returned; the immutable copy of its items
			// can still be fired afterwards.
			m.hide();
			return List.copyOf(m.getItems());
		});
	}

	static MenuItem Pick(List<MenuItem> items, String text) {
		// Needs an exact text match; get() throws if no item has it.
		return items.stream().filter(i -> i.getText().equals(text)).findFirst().get();
	}

	static void ChooseProblem(String id) throws Exception {
		Press("Problems");
		// The item text "Problem " + id is the form ChooseAProblem asserts, e.g. "Problem 2".
		MenuItem item = Pick(Menu(), "Problem " + id);
		RunFx(item::fire);
		// For example, ChooseProblem("2") waits for "Starting problem 2.".
		WaitFeedback("Starting problem " + id + ".");
	}

	static void OpenLesson(String language) throws Exception {
		RunFx(() -> {
			// In scene-graph order, the first ChoiceBox picks the lesson and the second the
			// language. The boxes are raw types, so items are matched by toString.
			List<ChoiceBox> boxes = Find(Root(), ChoiceBox.class);
			boxes.get(0).getSelectionModel().select(boxes.get(0).getItems().stream()
					.filter(i -> i.toString().equals("Linked Lists")).findFirst().get());
			boxes.get(1).getSelectionModel().select(boxes.get(1).getItems().stream()
					.filter(i -> i.toString().equals(language)).findFirst().get());
			// The picker's Login button opens the chosen lesson.
			ByText(Root(), Button.class, "Login").fire();
		});
		WaitFor("lesson", () -> !Find(Root(), LinkedListView.class).isEmpty());
		WaitFeedback("Welcome to the world of Linked Lists.");
	}

	/** Waits for the tutor's question and answers it with the choice of that text. */
	static void Answer(String choice) throws Exception {
		// Two radio buttons mark the tutor's question. The asserted text fits only the state built
		// in tests 5 and 7, where node 3 is not yet linked.
		WaitFor("question", () -> Find(Tutor(), RadioButton.class).size() == 2);
		assertTrue(Feedback().startsWith("Let's see what we can do now...\nNode 3 is pointing to undefined, we want it to point to node 5."),
				Feedback());
		RunFx(() -> ByText(Tutor(), RadioButton.class, choice).setSelected(true));
		Ok();
		WaitFeedback("Your answer was: " + choice);
	}

	@Test @Order(1)
	void OpenTheLessonInCpp() throws Exception {
		OpenLesson("C++");
		// One drawing panel is expected for a problem with a single scenario.
		assertEquals(1, (int) OnFx(() -> Find(Root(), ListPanel.class).size()));
	}

	@Test @Order(2)
	void ChooseAProblem() throws Exception {
		Press("Problems");
		List<MenuItem> items = Menu();
		assertEquals(List.of("Problem 1", "Problem 2", "Problem 3", "Problem 4"), items.stream().map(MenuItem::getText).toList());
		// Index 1 is "Problem 2", disabled until problem 1 is solved.
		assertTrue(items.get(1).isDisable(), "problem 2 opens after problem 1");
		ChooseProblem("1");
		// Each text must appear as a node in problem 1's drawing.
		for (String text : new String[] { "L", "5", "7" })
			assertTrue(OnFx(() -> Find(Root(), ListPanel.class).get(0).ContainsNodeText(text)), text);
	}

	@Test @Order(3)
	void ExecuteStatementsOnTheCommandLine() throws Exception {
		Cmd("node *t;");
		// The history shows the normalised statement: "node *t;" is recorded as "Node *T;".
		assertEquals("Node *T;", Operations());
		Press("Undo");
		assertEquals("", Operations());
		// the tutor's reactive comment on a known state, here after a hesitation (the undo)
		Cmd("node *t;");
		WaitFeedback("Good move!\nYou have declared a new variable T.");
		// Q was never declared, so the statement is refused with an explanation that must be
		// dismissed with OK.
		Cmd("q = t;");
		WaitFeedback("You want to execute:");
		assertEquals("You want to execute:\nQ = T;\nI'm sorry, I can't do that.\n\nVariable Q does not exist.\n", Feedback());
		Ok();
		Cmd("t->lnk = l;");
		WaitFeedback("OK, there are some problems with this input.");
		assertTrue(Feedback().contains("* Did you mean \"link\" instead of \"lnk\"?"), Feedback());
		Ok();
		// Neither refused statement entered the history; only the declaration remains.
		assertEquals("Node *T;", Operations());
	}

	@Test @Order(4)
	void Templates() throws Exception {
		Press("Templates");
		List<MenuItem> items = Menu();
		// In the C++ style there are twelve templates, and ? marks a gap to fill in.
		assertEquals(12, items.size());
		assertEquals("Node *?;", items.get(0).getText());
		RunFx(Pick(items, "?->link = ?;")::fire);
		// Picking a template puts its text on the command line unchanged; it is not executed.
		assertEquals("?->link = ?;", OnFx(() -> Find(Root(), TextFieldEx.class).get(0).getText()));
	}

	@Test @Order(5)
	void ProactiveQuestionAnsweredWrong() throws Exception {
		// These two steps leave node 3 with an undefined link, which brings up the tutor's
		// question; "L = T;" is the wrong choice.
		Cmd("t = new node;");
		Cmd("t->data = 3;");
		Answer("L = T;");
		assertTrue(Feedback().contains("Uhmm... This is probably not a good idea."), Feedback());
		Ok();
	}

	@Test @Order(6)
	void UndoRedoAndSubmitARightSolution() throws Exception {
		// "next" is accepted and recorded as "link", as the assertion below shows.
		Cmd("t->next = l;");
		Cmd("l = t;");
		assertTrue(Operations().endsWith("T->link = L;\nL = T;"), Operations());
		Press("Undo");
		assertTrue(Operations().endsWith("T->link = L;"), Operations());
		Press("Redo");
		assertTrue(Operations().endsWith("L = T;"), Operations());
		Press("Submit");
		WaitFeedback("Good job!\nYou have solved problem 1.");
		// Polls the stub's data for a problem_states record with this user's id, problem 1,
		// lesson_id 20 and state 2.
		Poll("progress on the server", () -> s_Server.getData().problem_states.stream()
				.anyMatch(s -> s.user_id == s_User.id && s.problem_id == 1 && s.lesson_id == 20 && s.state == 2));
	}

	@Test @Order(7)
	void RestartAndAnswerTheQuestionRight() throws Exception {
		// Restart empties the history, so the statements below rebuild the state for the same
		// question, typed in canonical form.
		Press("Restart");
		WaitFeedback("Restarting problem 1.");
		assertEquals("", Operations());
		Cmd("Node *T;");
		Cmd("T = new Node;");
		Cmd("T->data = 3;");
		Answer("T->link = L;");
		assertTrue(Feedback().endsWith("That sounds right! I suggest you to try it now."), Feedback());
		Ok();
	}

	@Test @Order(8)
	void RunAProgramInTheEditorAndSubmitAWrongOne() throws Exception {
		ChooseProblem("2");
		// Two drawing panels, matching the two scenarios of problem 2.
		assertEquals(2, (int) OnFx(() -> Find(Root(), ListPanel.class).size()));
		Write("while (L != NULL) {\n}\n");
		WaitFeedback("You want to execute:");
		// The empty loop never ends, and the tutor stops it after 1000 turns.
		assertTrue(Feedback().contains("was still running after 1000 turns, so I stopped it."), Feedback());
		Ok();
		// Without a delete, both scenarios fail the same constraint, giving one line each.
		Write("Node *T;\nT = L;\nL = L->next;");
		Press("Submit");
		WaitFeedback("Uhm");
		assertEquals("Uhm, there is a problem with this solution.\nIn scenario #1, One or more nodes should have been deleted.\n"
				+ "In scenario #2, One or more nodes should have been deleted.\n", Feedback());
		Ok();
		// Undo takes back the wrong program; the history assertion below shows only the rewritten
		// one.
		Press("Undo");
		Write("Node *T;\nT = L;\nL = L->next;\ndelete T;");
		assertEquals("Node *T;\nT = L;\nL = L->link;\ndelete T;", Operations());
		Press("Submit");
		WaitFeedback("Good job!\nYou have solved problem 2.");
	}

	@Test @Order(10)
	void ExamplePlaysThroughTheWoePlugin() throws Exception {
		// Problem 1 is chosen again here. Each OK advances the example one step, and the last step
		// leaves its statements in the history.
		ChooseProblem("1");
		Press("Example 1");
		WaitFeedback("Here is a list L with one node.");
		// the example's SetBackgroundImage action reaches the drawing panel
		assertTrue(OnFx(() -> Find(Root(), ListPanel.class).get(0).getStyle()).contains("/Resources/LinkedList/StandardBackground.png"));
		Ok();
		WaitFeedback("First we make a new node");
		Ok();
		WaitFeedback("Before moving L");
		Ok();
		WaitFeedback("Now L points to the new node");
		assertEquals("Node *T;\nT = new Node;\nT->data = 3;\nT->link = L;\nL = T;", Operations());
		Ok();
	}

	@Test @Order(11)
	void TutorialPlaysThroughTheWoePlugin() throws Exception {
		// The tutorial greets the user by the account's first_name.
		RunFx(() -> Item(Root(), "Actions", "Tutorial").fire());
		WaitFeedback("Hello Lena! In this lesson you build linked lists");
		Ok();
		WaitFeedback("Each statement you type");
		assertEquals("Node *P;\nP = new Node;\nP->data = 7;", Operations());
		Ok();
		WaitFeedback("Arrows are pointers.");
		Ok();
		WaitFeedback("Problems can also show a worked example");
		Ok();
	}

	@Test @Order(12)
	void ExitLesson() throws Exception {
		RunFx(() -> Item(Root(), "Actions", "Exit Lesson").fire());
		// Waits until the picker is back and the lesson view is gone.
		WaitFor("lesson picker", () -> !Find(Root(), ActivityPanel.class).isEmpty() && Find(Root(), LinkedListView.class).isEmpty());
	}

	@Test @Order(13)
	void OpenTheLessonInJava() throws Exception {
		// In the Java style, templates use Java syntax, and a declaration with an initialiser is
		// split into two recorded statements.
		OpenLesson("Java");
		ChooseProblem("3");
		Press("Templates");
		assertEquals("Node ?;", Menu().get(0).getText());
		Cmd("Node t = new Node();");
		assertEquals("Node T;\nT = new Node();", Operations());
		// the Java checker explains a statement the parser cannot read
		Cmd("t->lnk = l;");
		// The Java checker refuses the C++ arrow with its own message.
		WaitFeedback("-> is not allowed in Java programming language");
		Ok();
		RunFx(() -> Item(Root(), "Actions", "Exit Lesson").fire());
		WaitFor("lesson picker", () -> !Find(Root(), ActivityPanel.class).isEmpty());
	}
}
