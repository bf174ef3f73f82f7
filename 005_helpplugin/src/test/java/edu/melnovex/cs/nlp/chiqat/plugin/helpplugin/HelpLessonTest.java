/*
 * Drives the help lesson through its JavaFX interface: opening it from the lesson picker's link,
 * stepping the walkthrough with OK, using the Problems menu and Exit Lesson, and playing an edited
 * WOE file from the WOE editor into the open lesson. Start boots JavaFX and a plugin manager whose
 * blueprint holds the picker, the help plugin and the WOE plugin. It then logs in a locally built
 * User with an empty problem-state list. The Host shows each requested view and records each host
 * message. Helpers run queries on the FX thread through OnFx, poll with WaitFor and walk the scene
 * graph with All.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.helpplugin;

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
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.ControlPanel;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.FeedbackPanel;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.ScratchPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.WoeEngine;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.ProblemState;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The help lesson as a student meets it: the lesson picker's link, the walkthrough, the Problems
 * menu and Exit Lesson; and the WOE editor's Play WOE into the open lesson.
 */
public class HelpLessonTest
{
	/**
	 * Created in Start and shut down in Stop.
	 */
	static PluginManager s_Manager = null;
	/**
	 * Every host message in arrival order, guarded by locking on the list itself.
	 */
	static List<Message> s_HostMsgs = new ArrayList<Message>();
	/**
	 * Every view shown, in order; the newest entry is taken as the view just opened.
	 */
	static List<PluginViewFx> s_Views = new ArrayList<PluginViewFx>();
	/**
	 * Built locally rather than through a server log-in. The Problems test reads its problem
	 * states back.
	 */
	static User s_User = new User(5);

	@TempDir
	static Path s_Dir;

	/** Shows the views the plugins ask for, as the desktop host does. */
	static class Host implements IPluginClientHost
	{
		/**
		 * Appends under the lock, and hands ShowView requests to the FX thread, where the first
		 * matching view definition creates the view.
		 */
		@Override
		public void OnPluginMessage(Message msg)
		{
			synchronized (s_HostMsgs)
			{
				s_HostMsgs.add(msg);
			}
			if (msg.m_MessageId.equals("ShowView"))
			{
				ShowViewMsg show = (ShowViewMsg)msg;
				Platform.runLater(() -> Show(s_Manager.FindViewDefinition(show.m_PluginInstanceId, show.m_ViewTypeId).get(0).CreateView(show.m_ViewId)));
			}
		}
	}

	/**
	 * Records the view, shows it in its own 900 by 650 window, then calls OnViewShown.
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
			// startup throws IllegalStateException when the FX runtime is already running in this
			// JVM; that case is ignored.
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e)
		{
		}
		// Keeps the FX runtime alive when a lesson window closes after Exit Lesson.
		Platform.setImplicitExit(false);
		// nothing listens there: the version check fails at once and stays on this machine
		System.setProperty("chiqat.server.url", "http://127.0.0.1:9/chiqat/server");
		SystemConfig cfg = new SystemConfig();
		assertTrue(cfg.FromString("<configuration><BluePrint>"
				+ "<Nodes NodeId=\"1\" PluginInstanceId=\"ActivityController\" PluginTypeId=\"ActivityControllerPlugin\">"
				+ "<PluginArguments Key=\"Recursion\" Value=\"Plugin=RecursionPlugin&amp;View=RecursionPage&amp;Languages=Java,Python\"/></Nodes>"
				+ "<Nodes NodeId=\"2\" PluginInstanceId=\"HelpPlugin\" PluginTypeId=\"HelpPlugin\"/>"
				+ "<Nodes NodeId=\"3\" PluginInstanceId=\"WoePlugin\" PluginTypeId=\"WoePlugin\"/>"
				+ "</BluePrint></configuration>"));
		s_Manager = PluginManager.Create(Path.of("../Bin").toAbsolutePath().normalize().toString(), s_Dir.toString(), cfg.X_BluePrint);
		s_Manager.SetClientHost(new Host());
		assertEquals(3, s_Manager.GetAllPluginInstances().size());
		// The list starts empty, so the state found after choosing problem 2 can only come from
		// that choice.
		s_User.m_ProblemStates = new ArrayList<ProblemState>();
		UserLoginMessage login = new UserLoginMessage();
		login.m_MessageId = "UserLoggedIn";
		login.m_User = s_User;
		s_Manager.SendMessage(login);
		// Only the help plugin's log-in is awaited, because the tests depend on that one.
		WaitFor("log-in reaches the help lesson", () -> Plugin("HelpPlugin").GetLoggedInUser() != null);
	}

	@AfterAll
	static void Stop()
	{
		s_Manager.Shutdown();
	}

	/**
	 * get throws if no instance has that id.
	 */
	static BasePluginInstance Plugin(String id)
	{
		return s_Manager.GetAllPluginInstances().stream().filter(p -> p.GetInstanceId().equals(id)).findFirst().get();
	}

	/**
	 * This version always queues on the FX thread, so calling it from that thread would block
	 * until the 20-second timeout.
	 */
	static <T> T OnFx(Callable<T> c) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(c);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Polls cond on the FX thread every 50 ms and fails after 15 seconds.
	 */
	static void WaitFor(String what, Callable<Boolean> cond) throws Exception
	{
		long lEndMs = System.currentTimeMillis() + 15000;
		while (!OnFx(cond))
		{
			if (System.currentTimeMillis() > lEndMs)
				fail("timed out waiting for: " + what);
			Thread.sleep(50);
		}
	}

	static Stream<Node> All(Node root)
	{
		// Depth-first, parent before children; popup windows such as context menus are not
		// reached.
		Stream<Node> kids = root instanceof Parent ? ((Parent)root).getChildrenUnmodifiable().stream().flatMap(HelpLessonTest::All) : Stream.empty();
		return Stream.concat(Stream.of(root), kids);
	}

	static <T> T Find(Node root, Class<T> type)
	{
		// Returns the first node of the type in All's order; get throws when there is none.
		return type.cast(All(root).filter(type::isInstance).findFirst().get());
	}

	static boolean Highlighted(Node n)
	{
		// A node counts as highlighted when its effect is a ColorAdjust with brightness above
		// 0.05. For example, 0.3 counts and 0 does not.
		return n.getEffect() instanceof ColorAdjust && ((ColorAdjust)n.getEffect()).getBrightness() > 0.05;
	}

	static String Tutor(UiOverviewView view)
	{
		// The tutor's text is the first TextArea in the view's FeedbackPanel.
		return Find(Find(view, FeedbackPanel.class), TextArea.class).getText();
	}

	static void PressOk(UiOverviewView view) throws Exception
	{
		OnFx(() -> {
			// Fires OK without waiting; every caller has already waited for the tutor text that
			// comes with the button.
			All(Find(view, FeedbackPanel.class)).filter(n -> n instanceof Button && ((Button)n).getText().equals("OK")).map(n -> (Button)n).findFirst().get().fire();
			return null;
		});
	}

	static UiOverviewView OpenHelpFromLessonPicker() throws Exception
	{
		int iViews = s_Views.size();
		PluginViewFx picker = OnFx(() -> {
			PluginViewFx v = s_Manager.FindViewDefinition("ActivityController", "ActivityPage").get(0).CreateView("Default");
			Show(v);
			return v;
		});
		OnFx(() -> {
			// The link is a Label and has no fire method, so a synthetic MOUSE_CLICKED event is
			// fired with the primary button and a click count of 1.
			Label link = All(picker).filter(n -> n instanceof Label && ((Label)n).getText().startsWith("Click here to Learn")).map(n -> (Label)n).findFirst().get();
			assertTrue(link.getScene() != null, "the link is on the page");
			Event.fireEvent(link, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, false, false, true, null));
			return null;
		});
		// Both the picker and the overview view are appended to s_Views, so the list must grow by
		// more than one.
		WaitFor("the overview lesson opens", () -> s_Views.size() > iViews + 1 && s_Views.get(s_Views.size() - 1) instanceof UiOverviewView);
		return (UiOverviewView)s_Views.get(s_Views.size() - 1);
	}

	@Test
	void HelpLinkOpensTheLessonAndTheWalkthroughPlays() throws Exception
	{
		UiOverviewView view = OpenHelpFromLessonPicker();

		// Each walkthrough step is checked by its tutor text and by the highlight moving to the
		// part it describes.
		WaitFor("welcome", () -> Tutor(view).startsWith("Welcome") && Highlighted(Find(view, FeedbackPanel.class)));
		PressOk(view);
		// The step also puts an image in the pane, and the test checks its width: 400 here and 190
		// for the narrow pane.
		WaitFor("primary pane image", () -> Tutor(view).startsWith("The large pane") && Highlighted(view.m_PrimaryPanel)
				&& view.m_PrimaryPanel.getChildren().get(0) instanceof ImageView
				&& ((ImageView)view.m_PrimaryPanel.getChildren().get(0)).getImage().getWidth() == 400);
		PressOk(view);
		WaitFor("secondary pane image", () -> Tutor(view).startsWith("The narrow pane") && Highlighted(view.m_SecondaryPanel)
				&& ((ImageView)view.m_SecondaryPanel.getChildren().get(0)).getImage().getWidth() == 190);
		PressOk(view);
		// Any WebView in the view may hold the scratch text; its document stays null until loading
		// finishes, so null is skipped.
		WaitFor("scratch text", () -> Highlighted(Find(view, ScratchPanel.class)) && All(view).filter(n -> n instanceof WebView)
				.map(n -> ((WebView)n).getEngine().getDocument()).anyMatch(d -> d != null
				&& d.getDocumentElement().getTextContent().contains("This is the scratch pad.Notes & hints appear here.")));
		PressOk(view);
		WaitFor("control pane", () -> Tutor(view).startsWith("The control pane") && Highlighted(Find(view, ControlPanel.class)));
		PressOk(view);
		WaitFor("the end", () -> Tutor(view).startsWith("That is the end"));
		PressOk(view);

		// Problems menu: choose problem 2
		Button problems = OnFx(() -> All(view).filter(n -> n instanceof Button && ((Button)n).getText().equals("Problems")).map(n -> (Button)n).findFirst().get());
		// The Problems button stays disabled until the walkthrough ends.
		WaitFor("input back on", () -> !problems.isDisabled());
		OnFx(() -> { problems.fire(); return null; });
		// Context menus are separate windows, so their items are read from every showing
		// ContextMenu window.
		List<String> items = OnFx(() -> Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
				.flatMap(w -> ((ContextMenu)w).getItems().stream()).map(MenuItem::getText).collect(Collectors.toList()));
		assertEquals(List.of("Problem 1", "Problem 2", "Problem 3", "Problem 4"), items);
		OnFx(() -> {
			Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
				.flatMap(w -> ((ContextMenu)w).getItems().stream()).filter(i -> i.getText().equals("Problem 2")).findFirst().get().fire();
			return null;
		});
		// Choosing the item marks problem 2 as in progress on the local user.
		assertEquals(ProblemState.State_InProgress, s_User.GetProblemState(10, 2));

		// Actions > Exit Lesson
		PluginMenuItemDefinition exit = view.m_MenuItemDefs.stream().filter(d -> d.m_Text.endsWith("Exit Lesson")).findFirst().get();
		s_Manager.SendMessage(exit.m_Messages);
		// The test ends once a CloseView carrying this view's id has reached the host.
		WaitFor("the view is closed", () -> {
			synchronized (s_HostMsgs)
			{
				return s_HostMsgs.stream().anyMatch(m -> m.m_MessageId.equals("CloseView") && view.GetViewId().equals(m.m_StringData));
			}
		});
	}

	@Test
	void EditorPlaysItsWoeInTheOpenHelpLesson() throws Exception
	{
		UiOverviewView view = OpenHelpFromLessonPicker();
		WaitFor("welcome", () -> Tutor(view).startsWith("Welcome"));

		// the admin opens the editor from Actions; it edits the help lesson's engine
		BasePluginInstance woe = Plugin("WoePlugin");
		int iViews = s_Views.size();
		// The WOE plugin's first menu item opens the editor; its messages are sent straight to the
		// manager.
		s_Manager.SendMessage(woe.m_MenuItemDefs.get(0).m_Messages);
		WaitFor("editor", () -> s_Views.size() > iViews);
		PluginViewFx editor = s_Views.get(s_Views.size() - 1);
		// Goes through the WOE plugin's PluginInstance to reach the engine it keeps for the help
		// plugin's UiOverviewController.
		WoeEngine engine = ((edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.PluginInstance)woe).GetWoeEngine("HelpPlugin", "UiOverviewController");
		// Loads the shipped walkthrough, replaces the text of the second action in step 1, and
		// saves the edited definition in the temp directory.
		assertTrue(engine.LoadWoe("../Bin/Resources/Help/ChiQatTutorial/WalkThrough.woe"));
		engine.GetDefinition().GetStep(1).X_Actions.get(1).X_DataStr = "An edited example. Press OK.";
		assertTrue(engine.SaveWoe(s_Dir.resolve("edited.woe").toString()));

		// Tools > Play WOE
		OnFx(() -> {
			// Play WOE is found by its item id, PlayItem, across every menu of the editor's
			// MenuBar.
			Find(editor, MenuBar.class).getMenus().stream().flatMap(m -> m.getItems().stream())
				.filter(i -> "PlayItem".equals(i.getId())).findFirst().get().fire();
			return null;
		});
		WaitFor("the edited example plays", () -> Tutor(view).startsWith("An edited example"));
		PressOk(view);
		// After the edited step, OK moves the lesson on to the walkthrough's next step.
		WaitFor("OK advances it", () -> Tutor(view).startsWith("The large pane"));
	}
}
