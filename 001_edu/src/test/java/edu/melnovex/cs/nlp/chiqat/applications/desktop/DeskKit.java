package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.javafx.application.ParametersImpl;

import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.LoginPanel;
import edu.melnovex.cs.stubs.chiqatserver.ChiQatServerStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Shared pieces of the desktop tests: one server stand-in per JVM on a free port of 127.0.0.1 (the
 * program is pointed at it), a bin dir made of the shipped Bin/Config and Bin/Resources, the
 * program started on the FX thread, and scene-graph look-ups.
 */
public class DeskKit
{
	/**
	 * Created once per JVM by Server() and shared by every test class, so account, version and log
	 * state carry over between classes.
	 */
	public static ChiQatServerStub s_Server = null;
	public static File s_BinDir = null;

	/**
	 * Synchronized and lazy, so only the first call builds the stub, the temp dir and the bin dir.
	 * LoggedLines and the tests that read s_Server or s_BinDir directly need this called first.
	 */
	public static synchronized ChiQatServerStub Server() throws Exception
	{
		if (s_Server == null)
		{
			File dir = Files.createTempDirectory("chiqat-test").toFile();
			// Port 0 lets the stub take any free port. The real URL is then published through the
			// system property, which the program reads.
			s_Server = new ChiQatServerStub(new File(dir, "state.json"), new File(dir, "entries.log")).start(0);
			System.setProperty("chiqat.server.url", s_Server.getUrl());
			s_BinDir = new File(dir, "Bin");
			new File(s_BinDir, "Config").mkdirs();
			new File(s_BinDir, "Plugins").mkdirs();
			// The copy and the link are resolved against the working directory, so the tests must
			// run from a directory whose parent holds Bin. Plugins stays empty.
			Files.copy(new File("../Bin/Config/ChiQatCfg.xml").toPath(), new File(s_BinDir, "Config/ChiQatCfg.xml").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			Files.createSymbolicLink(new File(s_BinDir, "Resources").toPath(), new File("../Bin/Resources").getAbsoluteFile().toPath());
		}
		return s_Server;
	}

	public static void StartFx()
	{
		try
		{
			// Platform.startup throws IllegalStateException once the toolkit is running, so a
			// second call from another class is ignored.
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e)
		{
			// already running
		}
		// Without this, hiding the last window would end the FX toolkit for the remaining tests of
		// the JVM.
		Platform.setImplicitExit(false);
	}

	/** Starts the program as Bootstrap would, with the bin dir as its argument; returns at once. */
	public static Program StartProgram(boolean bWait) throws Exception
	{
		Server();
		StartFx();
		Program p = new Program();
		String[] args = { s_BinDir.getPath() };
		// Registers Parameters as Application.launch would, so getParameters() inside start() sees
		// the bin dir.
		ParametersImpl.registerParameters(p, new ParametersImpl(args));
		Program.CommandLineArgs = args;
		Platform.runLater(() -> p.start(new Stage()));
		// Pass false when a dialog is expected before the main window; waiting for the window
		// would then time out.
		if (bWait)
			WaitFor("main window", () -> p.m_PrimaryStage != null && p.m_PrimaryStage.isShowing());
		return p;
	}

	/** Types the log-in into the program's login panel (shown or not) and presses Login. */
	public static void Login(Program p, String email, String password) throws Exception
	{
		RunFx(() -> {
			// Searches hidden nodes too. PasswordField is a TextField, so the email box must come
			// first in scene order for get(0) to pick it.
			LoginPanel panel = Find(p.m_PrimaryStage.getScene().getRoot(), LoginPanel.class, false).get(0);
			PasswordField pwd = Find(panel, PasswordField.class, false).get(0);
			Find(panel, TextField.class, false).get(0).setText(email);
			pwd.setText(password);
			Find(panel, Button.class, false).stream().filter(b -> b.getText().equals("Login")).findFirst().get().fire();
		});
	}

	public static void Click(Node node)
	{
		// Some labels react to clicks only, not to fire(). This is a primary-button single click
		// at 0,0, flagged still-since-press, with no pick result.
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null));
	}

	/**
	 * Must not be called on the FX thread. The task would queue behind the blocked caller and time
	 * out after 30 s. Exceptions from c come back wrapped in ExecutionException.
	 */
	public static <T> T OnFx(Callable<T> c) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(c);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	public static void RunFx(Runnable r) throws Exception
	{
		OnFx(() -> { r.run(); return null; });
	}

	public static void WaitFor(String what, Callable<Boolean> cond) throws Exception
	{
		// Each check is a separate FX round trip. One stuck check can block for up to 30 s, past
		// the 20 s deadline.
		Poll(what, () -> OnFx(cond));
	}

	/** Waits up to 20 s for the condition, checked on the calling thread. */
	public static void Poll(String what, Callable<Boolean> cond) throws Exception
	{
		long lEndMs = System.currentTimeMillis() + 20000;
		while (!cond.call())
		{
			if (System.currentTimeMillis() > lEndMs)
				fail("timed out waiting for: " + what);
			Thread.sleep(50);
		}
	}

	/** Every node of the type under root whose ancestors are all visible, in scene-graph order. */
	public static <T> List<T> Find(Node root, Class<T> type)
	{
		return Find(root, type, true);
	}

	public static <T> List<T> Find(Node root, Class<T> type, boolean bVisibleOnly)
	{
		List<T> found = new ArrayList<T>();
		// An invisible node cuts off its whole subtree when bVisibleOnly is set.
		if (root == null || (bVisibleOnly && !root.isVisible()))
			return found;
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Parent)
			for (Node n : ((Parent) root).getChildrenUnmodifiable())
				found.addAll(Find(n, type, bVisibleOnly));
		return found;
	}

	public static <T extends Labeled> T ByText(Node root, Class<T> type, String text)
	{
		for (T t : Find(root, type))
			if (text.equals(t.getText()))
				return t;
		return null;
	}

	public static Stage StageTitled(String title)
	{
		for (Window w : Window.getWindows())
			if (w instanceof Stage && title.equals(((Stage) w).getTitle()) && w.isShowing())
				return (Stage) w;
		return null;
	}

	/**
	 * Looks only at visible menu bars and at the direct items of each menu. Returns null when
	 * nothing matches.
	 */
	public static MenuItem Item(Node root, String menu, String text)
	{
		for (MenuBar bar : Find(root, MenuBar.class))
			for (Menu m : bar.getMenus())
				for (MenuItem i : m.getItems())
					if (m.getText().equals(menu) && i.getText().equals(text))
						return i;
		return null;
	}

	/** Lines of the stand-in's log file that contain the text. */
	public static long LoggedLines(String text) throws Exception
	{
		File f = s_Server.getLogFile();
		// Returns 0 until the stub has written its log file.
		return f.exists() ? Files.readAllLines(f.toPath()).stream().filter(l -> l.contains(text)).count() : 0;
	}
}
