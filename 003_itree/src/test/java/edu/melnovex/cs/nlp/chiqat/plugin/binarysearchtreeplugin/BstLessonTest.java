/*
 * Drives the binary search tree lesson end to end through its JavaFX user interface. The tests run
 * in @Order order and share state: each one builds on the open view, the chosen problem and the
 * tree that the test before it left behind. Start boots JavaFX, a local ChiQatServerStub and the
 * plugin manager, then logs a user in. The Host shows every view a plugin asks for and records
 * every host message. Helpers run queries on the FX thread through OnFx, poll with WaitFor, and
 * find controls by walking the scene graph with All.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import edu.melnovex.cs.nlp.chiqat.applications.desktop.SystemConfig;
import edu.melnovex.cs.nlp.chiqat.framework.IPluginClientHost;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginManager;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.FeedbackPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.stubs.chiqatserver.ChiQatServerStub;

import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The binary search tree lesson as a user meets it: the plugin is loaded by the plugin manager
 * from the blueprint, the shipped admin logs in on the server stand-in, the lesson is opened from
 * the lesson picker, and every job is done through the lesson's buttons and menus.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BstLessonTest
{
	/**
	 * Created in Start and shut down in Stop; every test and helper reaches the plugins through
	 * it.
	 */
	static PluginManager s_Manager = null;
	static ChiQatServerStub s_Server = null;
	/**
	 * Every message sent to the host, in arrival order. Reads and writes lock on the list itself,
	 * as the Exit Lesson test does when it scans for CloseView from the FX thread.
	 */
	static List<Message> s_HostMsgs = new ArrayList<Message>();
	/**
	 * Every view shown, in order. OpenFromPicker takes the newest entry as the lesson view.
	 */
	static List<PluginViewFx> s_Views = new ArrayList<PluginViewFx>();
	/**
	 * The lesson view that the helpers search. It is null until OpenFromPicker sets it, so a
	 * helper that touches it only works after a test has opened the lesson.
	 */
	static BinarySearchTreeView s_View = null;

	/**
	 * JUnit creates this directory once for the class. It holds the server's state and log files
	 * and is also the second argument to PluginManager.Create.
	 */
	@TempDir
	static Path s_Dir;

	/** Shows the views the plugins ask for, as the desktop host does. */
	static class Host implements IPluginClientHost
	{
		@Override
		public void OnPluginMessage(Message msg)
		{
			// Host messages can arrive while the FX thread scans this list, so both sides lock on
			// it.
			synchronized (s_HostMsgs)
			{
				s_HostMsgs.add(msg);
			}
			if (msg.m_MessageId.equals("ShowView"))
			{
				ShowViewMsg show = (ShowViewMsg)msg;
				// The view is created and shown on the FX thread. The first definition matching
				// the instance and view type is used, and get(0) throws if none exists.
				Platform.runLater(() -> Show(s_Manager.FindViewDefinition(show.m_PluginInstanceId, show.m_ViewTypeId).get(0).CreateView(show.m_ViewId)));
			}
		}
	}

	/**
	 * The view is added to s_Views before its window opens, and OnViewShown is called only after
	 * stage.show.
	 */
	static void Show(PluginViewFx view)
	{
		s_Views.add(view);
		Stage stage = new Stage();
		stage.setScene(new Scene(view, 900, 650));
		stage.show();
		view.OnViewShown();
	}

	@BeforeAll
	static void Start() throws Exception
	{
		try
		{
			// startup throws IllegalStateException when the FX runtime is already running, for
			// instance when another test class in this JVM started it; that case is ignored.
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e)
		{
		}
		// Keeps the FX runtime alive when lesson windows close, as happens after Exit Lesson.
		Platform.setImplicitExit(false);
		// The stub keeps its state in state.json and its request log in server.log, and the last
		// test reads that log.
		s_Server = new ChiQatServerStub(s_Dir.resolve("state.json").toFile(), s_Dir.resolve("server.log").toFile()).start(0);
		// Both properties point the client code at the stub: one at its full URL, the other at its
		// host and port.
		System.setProperty("chiqat.server.url", s_Server.getUrl());
		System.setProperty("itree.server.base", "http://127.0.0.1:" + s_Server.getPort());
		// the setting is read once; another test class in this JVM may have read it already
		Parameters.setServerBase(System.getProperty("itree.server.base"));
		SystemConfig cfg = new SystemConfig();
		// Three instances: the lesson picker (its argument names the lesson's plugin, view and
		// languages), the lesson plugin and the WOE plugin. The count is checked right after the
		// manager is created.
		assertTrue(cfg.FromString("<configuration><BluePrint>"
				+ "<Nodes NodeId=\"1\" PluginInstanceId=\"ActivityController\" PluginTypeId=\"ActivityControllerPlugin\">"
				+ "<PluginArguments Key=\"Binary Search Trees\" Value=\"Plugin=BinarySearchTreePlugin&amp;View=BinarySearchTreeView&amp;Languages=C++,Java\"/></Nodes>"
				+ "<Nodes NodeId=\"2\" PluginInstanceId=\"BinarySearchTreePlugin\" PluginTypeId=\"BinarySearchTreePlugin\"/>"
				+ "<Nodes NodeId=\"3\" PluginInstanceId=\"WoePlugin\" PluginTypeId=\"WoePlugin\"/>"
				+ "</BluePrint></configuration>"));
		// no BinarySearchTreePlugin.jar in the plugin folder: the loader's parent has the classes
		s_Manager = PluginManager.Create(Path.of("../Bin").toAbsolutePath().normalize().toString(), s_Dir.toString(), cfg.X_BluePrint);
		s_Manager.SetClientHost(new Host());
		assertEquals(3, s_Manager.GetAllPluginInstances().size());
		// Authenticates the shipped admin account against the stub; the login message then hands
		// that user to every plugin.
		User user = User.getAuthenticatedUser(new ChiQatServerCom(), "admin@chiqat.example", "chiqat-admin");
		UserLoginMessage login = new UserLoginMessage();
		login.m_MessageId = "UserLoggedIn";
		login.m_User = user;
		s_Manager.SendMessage(login);
		// Setup does not continue until every plugin instance reports a logged-in user.
		WaitFor("log-in reaches the lesson", () -> s_Manager.GetAllPluginInstances().stream().allMatch(p -> p.GetLoggedInUser() != null));
	}

	@AfterAll
	static void Stop()
	{
		s_Manager.Shutdown();
		s_Server.stop();
	}

	/**
	 * Runs c on the FX thread and returns its result. When the caller is already on that thread, c
	 * is called directly, because queueing the task and then blocking on it would wait on itself
	 * until the 20-second timeout.
	 */
	static <T> T OnFx(Callable<T> c) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(c);
		if (Platform.isFxApplicationThread())
			return c.call();
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Polls cond on the FX thread every 50 ms for up to 15 seconds. On timeout, the failure
	 * message adds the tutor's current text whenever a lesson view is open.
	 */
	static void WaitFor(String what, Callable<Boolean> cond) throws Exception
	{
		long lEndMs = System.currentTimeMillis() + 15000;
		while (!OnFx(cond))
		{
			if (System.currentTimeMillis() > lEndMs)
				fail("timed out waiting for: " + what + (s_View == null ? "" : "; the tutor says: " + OnFx(() -> Tutor())));
			Thread.sleep(50);
		}
	}

	static Stream<Node> All(Node root)
	{
		// Depth-first, parent before children, through getChildrenUnmodifiable. Popups such as
		// context menus are separate windows and are never reached, which is why Menu searches
		// Window.getWindows instead.
		Stream<Node> kids = root instanceof Parent ? ((Parent)root).getChildrenUnmodifiable().stream().flatMap(BstLessonTest::All) : Stream.empty();
		return Stream.concat(Stream.of(root), kids);
	}

	static <T> T Find(Node root, Class<T> type)
	{
		// Returns the first node of the type in All's order. get throws NoSuchElementException
		// when there is none, which fails the test.
		return type.cast(All(root).filter(type::isInstance).findFirst().get());
	}

	static String Tutor()
	{
		// The tutor's text is the first TextArea inside the lesson's FeedbackPanel.
		return Find(Find(s_View, FeedbackPanel.class), TextArea.class).getText();
	}

	/** Presses a button of the lesson, found by its id or its text. */
	static void Press(String idOrText) throws Exception
	{
		// The lookup is a Callable, so it is redone on every poll and again before firing. A
		// button disabled while a modal tutor message waits is waited on until it is enabled.
		Callable<Button> button = () -> All(s_View).filter(n -> n instanceof Button && (idOrText.equals(n.getId()) || idOrText.equals(((Button)n).getText())))
				.map(n -> (Button)n).findFirst().get();
		WaitFor(idOrText + " enabled", () -> !button.call().isDisabled());
		OnFx(() -> { button.call().fire(); return null; });
	}

	/** The OK of a modal tutor message. */
	static void PressOk() throws Exception
	{
		// Waits until any Button in the feedback panel is visible, then fires the one labelled OK.
		WaitFor("OK button", () -> All(Find(s_View, FeedbackPanel.class)).anyMatch(n -> n instanceof Button && n.isVisible()));
		OnFx(() -> {
			All(Find(s_View, FeedbackPanel.class)).filter(n -> n instanceof Button && ((Button)n).getText().equals("OK")).map(n -> (Button)n).findFirst().get().fire();
			return null;
		});
	}

	static List<MenuItem> Menu() throws Exception
	{
		// Items are collected from every showing ContextMenu window, not from the lesson's scene.
		return OnFx(() -> Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
				.flatMap(w -> ((ContextMenu)w).getItems().stream()).collect(Collectors.toList()));
	}

	static void ChooseProblem(String id) throws Exception
	{
		Press("problems");
		// Problem items carry ids of the form setProblem: followed by the id, for example
		// setProblem:1.
		MenuItem item = Menu().stream().filter(i -> ("setProblem:" + id).equals(i.getId())).findFirst().get();
		OnFx(() -> {
			item.fire();
			// Every ContextMenu window is hidden so that the next Menu call does not also collect
			// this menu's items. The window list is copied first because hiding a window changes
			// it.
			new ArrayList<Window>(Window.getWindows()).stream().filter(w -> w instanceof ContextMenu).forEach(Window::hide);
			return null;
		});
		// Either greeting is accepted, since the tutor says Restarting for a problem that was
		// opened before.
		WaitFor("problem " + id, () -> Tutor().startsWith("Starting problem " + id) || Tutor().startsWith("Restarting problem " + id));
	}

	static TextField LineField()
	{
		return All(s_View).filter(n -> n instanceof TextField && "executeLine".equals(n.getId())).map(n -> (TextField)n).findFirst().get();
	}

	static void Line(String... commands) throws Exception
	{
		// Commands are entered one at a time: each is typed into the single-line field and the
		// Execute button is pressed once.
		for (String command : commands)
		{
			OnFx(() -> { LineField().setText(command); return null; });
			Press("Execute");
		}
	}

	static TextArea Editor() throws Exception
	{
		// The code editor is the TextArea set as the content of the ScrollPane inside the
		// CommandPanelEditor.
		return OnFx(() -> (TextArea)Find(Find(s_View, CommandPanelEditor.class), ScrollPane.class).getContent());
	}

	static BinarySearchTreeModel Shown() throws Exception
	{
		return OnFx(() -> s_View.m_Model);
	}

	/** The label of the node a variable points to in scenario i of the shown model. */
	static String Target(int i, String variable) throws Exception
	{
		// Finds the variable in scenario i, follows its pointer with findNext and returns that
		// node's label. For example, after q->data = 5, Target(0, "Q") gives 5.
		StateSpace s = Shown().getStateSpaces().get(i);
		return s.findNext(s.findVariable(variable)).getLabel();
	}

	static String Sequence() throws Exception
	{
		// The operation panel's centre TextArea lists the recorded statements, one per line, in
		// the form the lesson prints them.
		return OnFx(() -> ((TextArea)Find(s_View, OperationPanel.class).getCenter()).getText());
	}

	static void OpenFromPicker(String language) throws Exception
	{
		// The picker view and then the lesson view are both appended to s_Views. The lesson counts
		// as open once the list has grown by more than one and its newest entry is a
		// BinarySearchTreeView.
		int iViews = s_Views.size();
		PluginViewFx picker = OnFx(() -> {
			PluginViewFx v = s_Manager.FindViewDefinition("ActivityController", "ActivityPage").get(0).CreateView("Default");
			Show(v);
			return v;
		});
		OnFx(() -> {
			// The first ChoiceBox is the lesson and the second is the language.
			List<ChoiceBox<?>> boxes = All(picker).filter(n -> n instanceof ChoiceBox).map(n -> (ChoiceBox<?>)n).collect(Collectors.toList());
			Select(boxes.get(0), "Binary Search Trees");
			Select(boxes.get(1), language);
			All(picker).filter(n -> n instanceof Button && ((Button)n).getText().equals("Login")).map(n -> (Button)n).findFirst().get().fire();
			return null;
		});
		WaitFor("the lesson opens", () -> s_Views.size() > iViews + 1 && s_Views.get(s_Views.size() - 1) instanceof BinarySearchTreeView);
		s_View = (BinarySearchTreeView)s_Views.get(s_Views.size() - 1);
		WaitFor("welcome", () -> Tutor().startsWith("Welcome"));
	}

	static <T> void Select(ChoiceBox<T> box, String text)
	{
		// Items are matched by toString; get throws if no item has that text.
		box.getSelectionModel().select(box.getItems().stream().filter(i -> i.toString().equals(text)).findFirst().get());
	}

	@Test
	@Order(1)
	void OpenFromPickerInCppChooseProblemExecuteStatements() throws Exception
	{
		OpenFromPicker("C++");
		ChooseProblem("1");
		// Every ListPanel must show ROOT, 8 and 10, the starting tree of problem 1.
		assertTrue(OnFx(() -> All(s_View).filter(n -> n instanceof ListPanel).map(n -> (ListPanel)n)
				.allMatch(p -> p.ContainsNodeText("ROOT") && p.ContainsNodeText("8") && p.ContainsNodeText("10"))));
		Line("Node *q;", "q = new Node;", "q->data = 5;");
		// The lesson prints variable names upper-cased, so q appears as Q.
		WaitFor("sequence", () -> Sequence().equals("Node *Q;\nQ = new Node;\nQ->data = 5;\n"));
		assertEquals("5", Target(0, "Q"));
		// an execution error and a command that is not understood give modal tutor messages
		Line("p->left = q;");
		// p was never declared, so the link fails and the message names P.
		WaitFor("execution error", () -> Tutor().contains("I'm sorry, I can't do that.") && Tutor().contains("P"));
		PressOk();
		Line("q = ;");
		// the linked-list lesson's syntax checker gives the hint
		WaitFor("parse error", () -> Tutor().startsWith("OK, there are some problems with this input."));
		PressOk();
		// Neither rejected line was recorded: the sequence still holds only the three statements.
		assertEquals(3, Shown().getOperationSequence().size());
	}

	@Test
	@Order(2)
	void TemplatesUndoRedo() throws Exception
	{
		Press("templates");
		List<MenuItem> templates = Menu();
		// The template menu has 14 items. Firing one fills the line field but does not execute it.
		assertEquals(14, templates.size());
		MenuItem newNode = templates.stream().filter(i -> i.getText().equals("? = new Node;")).findFirst().get();
		OnFx(() -> { newNode.fire(); return null; });
		assertEquals("? = new Node;", OnFx(() -> LineField().getText()));
		Press("undo");
		// Undo drops only the last statement, so Q's node is back to the unset label ?; redo
		// replays q->data = 5.
		WaitFor("undone", () -> Sequence().equals("Node *Q;\nQ = new Node;\n"));
		assertEquals("?", Target(0, "Q"));
		Press("redo");
		WaitFor("redone", () -> Sequence().endsWith("Q->data = 5;\n"));
		assertEquals("5", Target(0, "Q"));
	}

	@Test
	@Order(3)
	void SubmitWrongThenRightIsStoredOnTheStandIn() throws Exception
	{
		Press("done");
		WaitFor("wrong", () -> Tutor().startsWith("Uhm, there is a problem") && Tutor().contains("The tree ROOT has incorrect values."));
		PressOk();
		// After the first Done is reported wrong, these five statements hang Q to the right of
		// ROOT's left child and then remove both variables, and the next Done succeeds.
		Line("Node *p;", "p = root->left;", "p->right = q;", "remove p;", "remove q;");
		Press("done");
		WaitFor("right", () -> Tutor().startsWith("Good job!"));
		// The success is stored on the stub as lesson 110, problem 1, state 2.
		WaitFor("stored", () -> s_Server.getData().problem_states.stream().anyMatch(s -> s.lesson_id == 110 && s.problem_id == 1 && s.state == 2));
	}

	@Test
	@Order(4)
	void Restart() throws Exception
	{
		Press("restart");
		WaitFor("restarted", () -> Tutor().startsWith("Restarting problem 1."));
		assertEquals(0, Shown().getOperationSequence().size());
		// After the restart no statements remain and scenario 0 holds a single variable.
		assertEquals(1, Shown().getStateSpaces().get(0).getVariables().size());
		// the line keeps a played statement, so Play after its last step plays it again; Play on
		// an empty line does nothing
		Line("Node *p;");
		OnFx(() -> { LineField().setText("p = root->left;"); return null; });
		Press("play");
		Press("play");
		assertEquals("Node *P;\nP = ROOT->left;\nP = ROOT->left;\n", Sequence());
		// P points to ROOT's left child, labelled 3.
		assertEquals("3", Target(0, "P"));
		OnFx(() -> { LineField().setText(""); return null; });
		Press("play");
		// The play on an empty line added nothing, so the three entries remain.
		assertEquals(3, Shown().getOperationSequence().size());
	}

	@Test
	@Order(5)
	void EditorProgramWithWhileAndUndoKeepsTheProgram() throws Exception
	{
		ChooseProblem("3");
		String program = "min = root;\nwhile (min->left != NULL) {\n  min = min->left;\n}";
		OnFx(() -> { Editor().setText(program); return null; });
		Press("executeBlock");
		// The whole editor block is recorded as a single operation.
		WaitFor("run", () -> Shown().getOperationSequence().size() == 1);
		// The loop ends at the leftmost node: 3 in scenario 0 and 4 in scenario 1.
		assertEquals("3", Target(0, "MIN"));
		assertEquals("4", Target(1, "MIN"));
		Press("undo");
		WaitFor("undone", () -> Shown().getOperationSequence().size() == 0);
		// Undo removes the run but leaves the program in the editor, so it can be executed again.
		assertEquals(program, Editor().getText());
		Press("executeBlock");
		Press("done");
		WaitFor("right", () -> Tutor().startsWith("Good job!"));
	}

	@Test
	@Order(6)
	void PlayStepByStep() throws Exception
	{
		ChooseProblem("4");
		String program = "Node *n = new Node(6);\nif (root->data > 6) { root->left = n; }\nif (root->data < 6) { root->right = n; }\nremove n;";
		OnFx(() -> { Editor().setText(program); return null; });
		// each press shows the next step: declare n, create, link, remove n, first in scenario 1,
		// then in scenario 2; the last press shows the result
		List<String> steps = new ArrayList<String>();
		for (int i = 0; i < 8; i++)
		{
			Press("play");
			StateSpace s1 = Shown().getStateSpaces().get(0), s2 = Shown().getStateSpaces().get(1);
			// Each entry is: the variable count in scenario 1, its node count, L or - for whether
			// its first node has a left child, and the node count in scenario 2. For example, 22L1
			// means two variables, two nodes, a left link and one node. A step that only adds a
			// variable in scenario 2 leaves the entry unchanged, as at the fifth press.
			steps.add(s1.getVariables().size() + "" + s1.getNodes().size() + (s1.findNextLeft(s1.getNodes().get(0)) == null ? "-" : "L") + s2.getNodes().size());
		}
		assertEquals(List.of("21-1", "22-1", "22L1", "12L1", "12L1", "12L2", "12L2", "12L2"), steps);
		StateSpace s1 = Shown().getStateSpaces().get(0), s2 = Shown().getStateSpaces().get(1);
		// 6 goes to the left of the first node in scenario 1 and to its right in scenario 2, so
		// the two roots compare differently with 6.
		assertEquals("6", s1.findNextLeft(s1.getNodes().get(0)).getLabel());
		assertEquals("6", s2.findNextRight(s2.getNodes().get(0)).getLabel());
		Press("undo");
		WaitFor("undone", () -> Shown().getOperationSequence().size() == 0);
		assertEquals(program, Editor().getText());
		Press("executeBlock");
		Press("done");
		WaitFor("right", () -> Tutor().startsWith("Good job!"));
	}

	@Test
	@Order(7)
	void FunctionImplementation() throws Exception
	{
		ChooseProblem("5");
		OnFx(() -> { Editor().setText("if (t->data > value && t->left != NULL) { insert(t->left, value); }\n"
				+ "if (t->data > value && t->left == NULL) { t->left = new Node; t->left->data = value; }"); return null; });
		Press("executeBlock");
		// The first body, which sets t->left->data directly, is not understood. The second builds
		// each new node in a local n before linking it.
		WaitFor("body not understood", () -> Tutor().contains("I can't understand the body of insert."));
		PressOk();
		OnFx(() -> { Editor().setText("if (t->data > value && t->left != NULL) { insert(t->left, value); }\n"
				+ "if (t->data > value && t->left == NULL) { Node *n = new Node(value); t->left = n; }\n"
				+ "if (t->data < value && t->right != NULL) { insert(t->right, value); }\n"
				+ "if (t->data < value && t->right == NULL) { Node *n = new Node(value); t->right = n; }"); return null; });
		Press("executeBlock");
		// The block is recorded as one call of insert on ROOT with 5.
		WaitFor("called", () -> Sequence().equals("insert( ROOT , 5 );\n"));
		Press("done");
		WaitFor("right", () -> Tutor().startsWith("Good job!"));
	}

	@Test
	@Order(8)
	void ExampleAndTutorialThroughTheWoePlugin() throws Exception
	{
		ChooseProblem("1");
		Press("example");
		WaitFor("example", () -> Tutor().startsWith("Example: insert 12"));
		for (String next : new String[] { "First a new node", "P walks", "Finally" })
		{
			PressOk();
			WaitFor(next, () -> Tutor().startsWith(next));
		}
		StateSpace s = Shown().getStateSpaces().get(0);
		// When the example finishes, 12 hangs to the right of the third node in scenario 0.
		assertEquals("12", s.findNextRight(s.getNodes().get(2)).getLabel());
		PressOk();
		PluginMenuItemDefinition tutorial = s_View.m_MenuItemDefs.stream().filter(d -> d.m_Text.endsWith("Tutorial")).findFirst().get();
		// The Tutorial menu entry is triggered by sending its messages straight to the manager.
		s_Manager.SendMessage(tutorial.m_Messages);
		WaitFor("tutorial", () -> Tutor().startsWith("Welcome to the binary search tree lesson"));
		assertEquals("8", Target(0, "ROOT"));
		PressOk();
		WaitFor("step 2", () -> Tutor().startsWith("ROOT points to the root node"));
	}

	@Test
	@Order(9)
	void ExitLessonAndOpenInJava() throws Exception
	{
		// Keeps the old view, because OpenFromPicker replaces s_View.
		BinarySearchTreeView view = s_View;
		PluginMenuItemDefinition exit = view.m_MenuItemDefs.stream().filter(d -> d.m_Text.endsWith("Exit Lesson")).findFirst().get();
		s_Manager.SendMessage(exit.m_Messages);
		WaitFor("the view is closed", () -> {
			synchronized (s_HostMsgs)
			{
				// A CloseView message carries the closed view's id in m_StringData.
				return s_HostMsgs.stream().anyMatch(m -> m.m_MessageId.equals("CloseView") && view.GetViewId().equals(m.m_StringData));
			}
		});
		OpenFromPicker("Java");
		ChooseProblem("2");
		// In Java the lesson uses dots and null, and names are still upper-cased.
		Line("Node p;", "p = root.left;", "root.left = null;");
		WaitFor("Java style", () -> Sequence().equals("Node P;\nP = ROOT.left;\nROOT.left = null;\n"));
		Line("delete p;", "remove p;");
		Press("done");
		WaitFor("right in both scenarios", () -> Tutor().startsWith("Good job!"));
		// after the C++ lesson, the syntax checker speaks Java
		Line("p.rght = null;");
		// p.rght names no field, and the hint must refer to the dot and never to ->.
		WaitFor("Java hint", () -> Tutor().contains("to the right of \".\""));
		assertTrue(!Tutor().contains("->"), Tutor());
	}

	@Test
	@Order(10)
	void LogEntriesReachTheStandIn() throws Exception
	{
		Path log = s_Dir.resolve("server.log");
		// Polls until the log holds the entry for a statement from the Java test, then checks that
		// earlier kinds of entries are present too.
		WaitFor("log entries", () -> Files.exists(log) && Files.readString(log).contains("\"type\":\"executed command\",\"data\":\"ROOT.left = null;\""));
		String entries = Files.readString(log);
		// Log requests reach the stub under the list lesson's log.php path.
		assertTrue(entries.contains("\"path\":\"/ilist-1.0/server/log.php\""));
		assertTrue(entries.contains("\"type\":\"login\""));
		assertTrue(entries.contains("\"type\":\"parse failed\""));
	}
}
