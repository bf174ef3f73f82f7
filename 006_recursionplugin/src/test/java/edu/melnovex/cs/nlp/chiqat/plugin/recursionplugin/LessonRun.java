package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import edu.melnovex.cs.nlp.chiqat.applications.desktop.Program;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;
import edu.melnovex.cs.stubs.chiqatserver.ChiQatServerStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs the desktop program once per test JVM as a student uses it: the tutoring-server stand-in on
 * 127.0.0.1, a configuration with the lesson picker and the recursion plugin (loaded by the
 * program's SystemBluePrint, from the class path when Plugins/RecursionPlugin.jar is absent), the
 * shipped student log-in, then the lesson from the picker.
 */
final class LessonRun {

	static final String CONFIG = "<configuration AppDataDir=\"\" PluginDir=\"Plugins\"><BluePrint>"
			+ "<Nodes NodeId=\"1\" PluginInstanceId=\"ActivityController\" PluginTypeId=\"ActivityControllerPlugin\">"
			+ "<PluginArguments Key=\"Recursion\" Value=\"Plugin=RecursionPlugin&amp;View=RecursionPage&amp;Languages=Java,Python\"/>"
			+ "</Nodes><Nodes NodeId=\"2\" PluginInstanceId=\"RecursionPlugin\" PluginTypeId=\"RecursionPlugin\"/>"
			+ "</BluePrint></configuration>";

	/** First exception thrown on the FX thread (in an event handler, an animation, ...). */
	static volatile Throwable s_FxError;
	private static Stage s_Main;

	static synchronized Stage start() throws Exception {
		// Later calls reuse the running program, so Program.main runs at most once per JVM.
		if (s_Main != null)
			return s_Main;
		Path dir = Files.createTempDirectory("recursion-run");
		ChiQatServerStub stub = new ChiQatServerStub(dir.resolve("server.json").toFile(), dir.resolve("server.log").toFile()).start(0);
		// Set before the program thread starts, so the program finds the server URL whenever it
		// reads the property.
		System.setProperty("chiqat.server.url", stub.getUrl());
		Files.createDirectories(dir.resolve("Plugins"));
		Files.createDirectories(dir.resolve("Config"));
		Files.writeString(dir.resolve("Config/ChiQatCfg.xml"), CONFIG);
		// A daemon thread lets this method return, and lets the JVM exit after the tests without
		// closing the program.
		Thread program = new Thread(() -> Program.main(new String[] { dir.toString() }), "program");
		program.setDaemon(true);
		program.start();
		waitFor("the main window", () -> mainStage() != null);
		// Window state is read on the FX thread; the wait above only shows that the window exists.
		s_Main = fx(LessonRun::mainStage);
		// Installed on the FX thread itself. Only the first error is kept, and the @AfterEach
		// check in RecursionLessonTest reads and clears it.
		fx(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			if (s_FxError == null)
				s_FxError = e;
		}));
		// log in with the shipped student
		waitFor("the log-in page", () -> find(PasswordField.class, n -> true) != null);
		fx(() -> {
			// The first visible text field that is not a password field takes the user name.
			find(TextField.class, n -> !(n instanceof PasswordField)).setText("student@chiqat.example");
			find(PasswordField.class, n -> true).setText("chiqat-student");
			button("Login").fire();
		});
		waitFor("the lesson picker", () -> picker(0) != null);
		// the lesson plugin gets "UserLoggedIn" through its own receiver thread; a lesson view built
		// before that has no user (ControlPanel throws), so give it the moment a person takes to read
		Thread.sleep(1000);
		return s_Main;
	}

	private static Stage mainStage() {
		for (Window w : Window.getWindows())
			if (w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().startsWith("ChiQat"))
				return (Stage) w;
		return null;
	}

	/** Picks the recursion lesson and the language in the picker and presses its Login button. */
	static void openLesson(String language) throws Exception {
		start();
		// Remembered so the wait below needs a newly built feedback area, not one left from an
		// earlier lesson.
		Object old = rgGraphView.systemFeedback;
		waitFor("the lesson picker", () -> picker(1) != null);
		fx(() -> {
			choose(picker(0), "Recursion");
			choose(picker(1), language);
			button("Login").fire();
		});
		// The scene check makes sure the new view is the one shown in the main window, not just
		// built.
		waitFor("the recursion lesson", () -> rgGraphView.systemFeedback != old && rgGraphView.systemFeedback != null
				&& rgGraphView.systemFeedback.getScene() == s_Main.getScene());
		// "CreateLesson" (the language) reaches the plugin through its receiver thread, the view is
		// shown at once: a person reads the page before choosing a problem
		waitFor("the language", () -> language.equalsIgnoreCase(rgGraphView.codeStylelanguage));
	}

	/** The picker's Lesson (0) or Options (1) box. */
	private static ChoiceBox<?> picker(int i) {
		// Boxes whose first item starts with "Select" belong to the lesson page. The rest come in
		// scene order, Lesson first, then Options.
		List<ChoiceBox> boxes = all(s_Main.getScene().getRoot(), ChoiceBox.class, b -> b.getItems().size() > 0
				&& !String.valueOf(b.getItems().get(0)).startsWith("Select"));
		return boxes.size() > i ? boxes.get(i) : null;
	}

	static void choose(ChoiceBox<?> box, String text) {
		for (int i = 0; i < box.getItems().size(); i++)
			if (String.valueOf(box.getItems().get(i)).equals(text)) {
				box.getSelectionModel().select(i);
				return;
			}
		throw new AssertionError("no choice " + text + " in " + box.getItems());
	}

	/** Fires a menu item of the main window's Actions menu. */
	static void menu(String text) {
		// Only the first menu of each bar is searched.
		for (MenuBar bar : all(s_Main.getScene().getRoot(), MenuBar.class, b -> true))
			for (MenuItem item : bar.getMenus().get(0).getItems())
				if (text.equals(item.getText())) {
					item.fire();
					return;
				}
		throw new AssertionError("no menu item " + text);
	}

	static <T> T fx(Callable<T> c) throws Exception {
		// On the FX thread already: queueing a task and waiting for it there would block the
		// thread that has to run it.
		if (Platform.isFxApplicationThread())
			return c.call();
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		// After 20 seconds this throws TimeoutException, so a stuck FX thread fails the test
		// instead of hanging it.
		return task.get(20, TimeUnit.SECONDS);
	}

	static void fx(Runnable r) throws Exception {
		fx(() -> {
			r.run();
			return null;
		});
	}

	static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		waitFor(what, cond, 30000);
	}

	static void waitFor(String what, Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Each check runs on the FX thread, and a condition that is already true returns before
		// any sleep.
		while (!Boolean.TRUE.equals(fx(cond))) {
			// The deadline is checked only after a false result, so even a short wait makes at
			// least one check.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	static <T> List<T> all(Node root, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		collect(root, type, filter, found);
		return found;
	}

	private static <T> void collect(Node n, Class<T> type, Predicate<T> filter, List<T> found) {
		if (type.isInstance(n) && filter.test(type.cast(n)))
			found.add(type.cast(n));
		if (n instanceof Parent)
			for (Node c : ((Parent) n).getChildrenUnmodifiable())
				collect(c, type, filter, found);
	}

	/** First matching node that the user can see (it and all its parents visible) in the main window. */
	static <T extends Node> T find(Class<T> type, Predicate<T> filter) {
		for (T n : all(s_Main.getScene().getRoot(), type, filter)) {
			Node p = n;
			// Walks up until an invisible node or past the root. Null means every level was
			// visible.
			while (p != null && p.isVisible())
				p = p.getParent();
			if (p == null)
				return n;
		}
		return null;
	}

	static Button button(String text) {
		Button b = find(Button.class, n -> text.equals(n.getText()));
		if (b == null)
			throw new AssertionError("no button " + text);
		return b;
	}

	/** A mouse click as the user makes it: press, release and click on the node's centre. */
	static void click(Node n, MouseButton button, int count) {
		// The event uses local coordinates of the centre. Screen coordinates fall back to 0 when
		// the node is in no shown window.
		double x = n.getBoundsInLocal().getWidth() / 2, y = n.getBoundsInLocal().getHeight() / 2;
		javafx.geometry.Point2D s = n.localToScreen(x, y);
		double sx = s == null ? 0 : s.getX(), sy = s == null ? 0 : s.getY();
		// The button-down flags are true only on the press, as they would be after a real release.
		boolean primary = button == MouseButton.PRIMARY, secondary = button == MouseButton.SECONDARY;
		for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED))
			Event.fireEvent(n, new MouseEvent(type, x, y, sx, sy, button, count, false, false, false, false,
					primary && type == MouseEvent.MOUSE_PRESSED, false, secondary && type == MouseEvent.MOUSE_PRESSED,
					false, false, true, null));
	}

	static String messages() {
		return rgGraphView.systemFeedback.getText();
	}
}
