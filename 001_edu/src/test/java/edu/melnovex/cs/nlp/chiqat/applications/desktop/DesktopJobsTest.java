/*
 * Drives one running desktop program through sign-up, login, the admin tools, the log browser and
 * the logger, checking what the screen shows and what the server records. All tests share the
 * program in s_Program, started once, and the OrderAnnotation orderer makes their order matter.
 * Tests 4 onward rely on the account created in test 3, and tests 6 to 10 rely on the admin logged
 * in by test 5. UI reads and actions are wrapped in OnFx, which returns a value, and RunFx;
 * WaitFor and short sleeps cover work that finishes later.
 */
package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import static edu.melnovex.cs.nlp.chiqat.applications.desktop.DeskKit.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.ActivityPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.CreateUserPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.ExplicitCheckBox;
import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.LoginPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.MessagePanel;
import edu.melnovex.cs.nlp.chiqat.plugin.adminplugin.AdminView;
import edu.melnovex.cs.nlp.chiqat.plugin.adminplugin.EditingCell;
import edu.melnovex.cs.nlp.chiqat.plugin.adminplugin.UserBrowserItem;
import edu.melnovex.cs.nlp.toolbox.CsvParser;
import edu.melnovex.cs.stubs.chiqatserver.ServerData;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The desktop jobs tried as a user would, in one running program against the server stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DesktopJobsTest
{
	/**
	 * Shared by every test, so windows and the logged-in user carry over from one test into the
	 * next.
	 */
	static Program s_Program;
	/**
	 * The address of the account made in test 3; test 4 looks up its mailed password by this key.
	 */
	static final String NEW_EMAIL = "nina@example.org";

	/**
	 * Runs once before any test, so no test gets a fresh program.
	 */
	@BeforeAll
	static void Start() throws Exception
	{
		s_Program = StartProgram(true);
	}

	static Node Root()
	{
		// Looked up anew on each call, so finds search whatever panel the primary scene shows at
		// that moment.
		return s_Program.m_PrimaryStage.getScene().getRoot();
	}

	static String Title() throws Exception
	{
		return OnFx(() -> s_Program.m_PrimaryStage.getTitle());
	}

	static List<String> ActionItems() throws Exception
	{
		// Only the texts of the Actions menu items are compared, so tests match on labels such as
		// Admin Center.
		return OnFx(() -> s_Program.m_ActionsMenu.getItems().stream().map(MenuItem::getText).toList());
	}

	@Test @Order(1)
	void StartShowsTitleTagLoginAndAsksServer() throws Exception
	{
		// Before login the title carries a bracketed tag of lowercase hex digits; its exact value
		// is checked in test 4, once a user is known.
		assertTrue(Title().matches("ChiQat \\[[0-9a-f]+\\]"), Title());
		assertTrue(OnFx(() -> Find(Root(), LoginPanel.class).size() == 1));
		assertEquals(List.of(), ActionItems());
		// s_Server.requests holds one "METHOD path -> status" string per request, so these two
		// checks show that the version check and the licence fetch both got status 200 at start.
		assertTrue(s_Server.requests.contains("POST /version.php -> 200"));
		assertTrue(s_Server.requests.contains("GET /licenses/licenses.xml -> 200"));
	}

	@Test @Order(2)
	void WrongPasswordShowsLoginError() throws Exception
	{
		Login(s_Program, "student@chiqat.example", "wrong");
		assertNotNull(OnFx(() -> ByText(Root(), Label.class, "Login Error - Ensure your user name and password are correct")));
		// A failed login must not reach the activity panel.
		assertTrue(OnFx(() -> Find(Root(), ActivityPanel.class).isEmpty()));
	}

	/** Opens the account form, fills it, shows the terms, answers research No and presses Create User. */
	static void SignUp(String email) throws Exception
	{
		// Clicking the label replaces the login view with the account form in the primary scene.
		RunFx(() -> Click(ByText(Root(), Label.class, "Click here to Create an Account")));
		RunFx(() -> {
			CreateUserPanel panel = Find(Root(), CreateUserPanel.class).get(0);
			List<TextField> fields = Find(panel, TextField.class);
			fields.get(0).setText("Nina");
			fields.get(1).setText("New");
			fields.get(2).setText(email);
			// The school chooser is the third ComboBox on the form; its items are
			// CreateUserPanel.ComboBoxItem objects, compared by m_Text.
			ComboBox<?> schools = Find(panel, ComboBox.class).get(2);
			assertEquals(List.of("Example University", "Example Community College", "Other"), schools.getItems().stream()
					.map(i -> ((CreateUserPanel.ComboBoxItem) i).m_Text).toList());
			schools.getSelectionModel().select(0);
			Button create = ByText(panel, Button.class, "Create User");
			// Create User stays disabled until the terms have been opened, so this pair of checks
			// shows that the terms click is what enables it.
			assertTrue(create.isDisabled());
			Click(ByText(panel, Label.class, "Click for Terms of Use"));
			assertFalse(create.isDisabled());
			List<ExplicitCheckBox> answers = Find(panel, ExplicitCheckBox.class);
			// The first ExplicitCheckBox is answered No and the second Yes; test 4 relies on the
			// No to find nothing written to the log.
			answers.get(0).m_NoBtn.fire();
			answers.get(1).m_YesBtn.fire();
			create.fire();
		});
	}

	@Test @Order(3)
	void CreateAccountShowsThanksAndKnownEmailGetsItsMessage() throws Exception
	{
		SignUp(NEW_EMAIL);
		assertTrue(OnFx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing()
				&& !Find(w.getScene().getRoot(), WebView.class).isEmpty())), "terms popup");
		// toList copies the windows first, because hiding a window changes the list that
		// Window.getWindows returns; every window except the primary stage, including the terms
		// popup, is closed.
		RunFx(() -> Window.getWindows().stream().filter(w -> w != s_Program.m_PrimaryStage).toList().forEach(Window::hide));
		assertNotNull(OnFx(() -> ByText(Root(), Label.class,
				"Thank you for registering, your username and password will be emailed to you shortly")));
		// The server keeps the password it would mail, and test 4 logs in with it.
		assertNotNull(s_Server.passwordSentTo(NEW_EMAIL));
		RunFx(() -> ByText(Find(Root(), MessagePanel.class).get(0), Button.class, "OK").fire());
		assertEquals(1, (int) OnFx(() -> Find(Root(), LoginPanel.class).size()));

		// The same address in another letter case counts as already used, so the second sign-up
		// shows the in-use message and no new account is made.
		SignUp("NINA@example.org");
		RunFx(() -> Window.getWindows().stream().filter(w -> w != s_Program.m_PrimaryStage).toList().forEach(Window::hide));
		assertNotNull(OnFx(() -> ByText(Root(), Label.class,
				"The email address is already in use. Please login on the introduction screen")));
	}

	@Test @Order(4)
	void LoginWithPrintedPasswordShowsLessonsAndTitle() throws Exception
	{
		Login(s_Program, NEW_EMAIL, s_Server.passwordSentTo(NEW_EMAIL));
		assertTrue(OnFx(() -> Find(Root(), ActivityPanel.class).size() == 1));
		int iId = s_Server.getData().users.get(2).id;
		// users.get(2) is the account made in test 3. The tag is the hex of its id plus today's
		// day of month: for id 3 on the 14th, 3 + 14 = 17, which prints as 11.
		assertEquals("ChiQat [" + Integer.toHexString(iId + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) + "]", Title());
		// An ordinary user has no Actions items.
		assertEquals(List.of(), ActionItems());

		// this user did not consent to research: nothing is stored
		Log("NotStored");
		// The log is written later, so the test waits before looking; without the wait this check
		// could pass before any write had happened.
		Thread.sleep(500);
		File log = new File(s_BinDir, "LogDir/CurrentLog.log");
		assertFalse(log.exists() && Files.readString(log.toPath()).contains("NotStored"));
	}

	static void Log(String type) throws Exception
	{
		LogMsg msg = new LogMsg();
		msg.m_MessageId = "Log";
		msg.m_MsgType = type;
		msg.m_Level = LogMsg.LogEntryLevel.Lel_Info;
		// Sends an info-level Log message of the given type through the plugin manager; tests 4
		// and 8 look for that type in the log file.
		s_Program.m_PluginManager.SendMessage(msg);
	}

	@Test @Order(5)
	void AdminSeesAdminItems() throws Exception
	{
		Login(s_Program, "admin@chiqat.example", "chiqat-admin");
		// The admin must have at least these three items; the full list is printed if the check
		// fails.
		assertTrue(ActionItems().containsAll(List.of("Admin Center", "View Log", "Debug Window")), ActionItems().toString());
	}

	@Test @Order(6)
	void AdminCenterListsEditsSavesImportsAndCloses() throws Exception
	{
		// a privilege bit other than the admin bit, which the table does not show
		s_Server.getData().users.get(1).privileges = 2;
		// The Admin Center opens as a separate stage, so it is found by its title.
		RunFx(() -> Item(Root(), "Actions", "Admin Center").fire());
		WaitFor("Admin Center", () -> StageTitled("Admin Center") != null);
		Stage stage = OnFx(() -> StageTitled("Admin Center"));
		TableView table = OnFx(() -> Find(stage.getScene().getRoot(), TableView.class).get(0));
		// One row per account: the admin, the student and the account from test 3.
		assertEquals(3, (int) OnFx(() -> table.getItems().size()));
		// the combo columns show their labels: the admin's "True", the student's "False" and WOE level "None"
		List<String> cells = OnFx(() -> Find(table, javafx.scene.control.TableCell.class).stream()
				.filter(c -> c.getTableColumn() != null).map(c -> c.getTableColumn().getText() + ":" + c.getText()).toList());
		assertTrue(cells.containsAll(List.of("Admin Privileges:True", "Admin Privileges:False", "WOE Enabled:None")), cells.toString());

		// edit the student's last name in its cell and press Enter, then File > Save
		RunFx(() -> table.edit(1, (javafx.scene.control.TableColumn) table.getColumns().get(3)));
		// table.edit does not produce an editing cell at once, so the test waits until an
		// EditingCell reports that it is editing.
		WaitFor("editing cell", () -> Find(table, EditingCell.class).stream().anyMatch(c -> c.isEditing()));
		RunFx(() -> {
			TextField field = (TextField) Find(table, EditingCell.class).stream().filter(c -> c.isEditing()).findFirst().get().getGraphic();
			field.setText("Studentson");
			// Pressing Enter in the cell's text field commits the edit into the row's
			// UserBrowserItem, as the next check shows.
			field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
		});
		assertEquals("Studentson", OnFx(() -> ((UserBrowserItem) table.getItems().get(1)).getLastName()));
		// A short pause lets the table leave edit mode before the check that no cell is still
		// editing.
		Thread.sleep(200);
		assertTrue(OnFx(() -> Find(table, EditingCell.class).stream().noneMatch(c -> c.isEditing())), "edit ended");
		RunFx(() -> Item(stage.getScene().getRoot(), "File", "Save").fire());
		assertEquals("Studentson", s_Server.getData().users.get(1).last_name);
		// The save keeps the privilege bit set above, even though the table never showed it.
		assertEquals(2, s_Server.getData().users.get(1).privileges);

		// import a CSV of e-mail and woe_access (the file chooser's choice handed on directly)
		File csv = File.createTempFile("woe", ".csv");
		Files.writeString(csv.toPath(), "email,woe_access\nstudent@chiqat.example,5\n");
		// ImportCsv is found with getDeclaredMethod and opened with setAccessible, then invoked
		// inside OnFx on the AdminView that is the stage's scene root.
		Method importCsv = AdminView.class.getDeclaredMethod("ImportCsv", CsvParser.class);
		importCsv.setAccessible(true);
		OnFx(() -> importCsv.invoke(stage.getScene().getRoot(), CsvParser.FromFile(csv.getPath())));
		ServerData.Account student = s_Server.getData().users.get(1);
		// The import sets woe_access from the CSV row matched by email, and the last name saved
		// earlier stays.
		assertEquals(5, student.woe_access);
		assertEquals("Studentson", student.last_name);

		// File > Close must hide the stage.
		RunFx(() -> Item(stage.getScene().getRoot(), "File", "Close").fire());
		assertFalse(OnFx(() -> stage.isShowing()));
	}

	@Test @Order(7)
	void LogBrowserShowsEntriesAndTestButtonAddsThree() throws Exception
	{
		RunFx(() -> Item(Root(), "Actions", "View Log").fire());
		WaitFor("Log Browser", () -> StageTitled("Log Browser") != null);
		Stage stage = OnFx(() -> StageTitled("Log Browser"));
		RunFx(() -> ByText(stage.getScene().getRoot(), Button.class, "Test Button").fire());
		// With limit -1, split keeps trailing empty parts, so exactly three occurrences of the
		// marker give four parts.
		WaitFor("three test lines", () -> Find(stage.getScene().getRoot(), TextArea.class).get(0).getText()
				.split("\\] - Test : ", -1).length == 4);
		RunFx(() -> Item(stage.getScene().getRoot(), "File", "Close").fire());
		assertFalse(OnFx(() -> stage.isShowing()));
	}

	@Test @Order(8)
	void LoggerStoresConsentingUsersEntriesAndUploadsEvery64() throws Exception
	{
		File log = new File(s_BinDir, "LogDir/CurrentLog.log");
		Log("Stored");
		// With the admin logged in, the entry is expected in CurrentLog.log, unlike the entry from
		// test 4.
		WaitFor("stored entry", () -> log.exists() && Files.readString(log.toPath()).contains("MsgType=\"Stored\""));
		for (int i = 0; i < 64; i++)
			Log("Bulk");
		// Sixty-four more entries are sent; the wait ends once LoggedLines counts an uploaded line
		// with msg_type Bulk.
		WaitFor("upload of 64 entries", () -> LoggedLines("\"msg_type\":\"Bulk\"") > 0);
		// The Stored entry must be uploaded exactly once and not repeated with a later batch.
		assertTrue(LoggedLines("\"msg_type\":\"Stored\"") == 1);
		// After an upload the log folder holds at least one file whose name starts with
		// PreviousLog-.
		assertTrue(new File(s_BinDir, "LogDir").list((d, n) -> n.startsWith("PreviousLog-")).length > 0);
	}

	@Test @Order(9)
	void MinimisingIsLogged() throws Exception
	{
		// Iconifying the primary stage should write an Application Window Minimized entry; the
		// stage is restored afterwards so that test 10 works on a normal window.
		RunFx(() -> s_Program.m_PrimaryStage.setIconified(true));
		File log = new File(s_BinDir, "LogDir/CurrentLog.log");
		WaitFor("minimise entry", () -> Files.readString(log.toPath()).contains("MsgType=\"Application Window Minimized\" "));
		RunFx(() -> s_Program.m_PrimaryStage.setIconified(false));
	}

	@Test @Order(10)
	void DebugWindowOpensForAdmin() throws Exception
	{
		// Only an admin has this item, so this test relies on the admin login from test 5.
		RunFx(() -> Item(Root(), "Actions", "Debug Window").fire());
		WaitFor("Debug Window", () -> StageTitled("Debug Window") != null);
		assertTrue(OnFx(() -> Find(StageTitled("Debug Window").getScene().getRoot(), Text.class).stream()
				.anyMatch(t -> t.getText().equals("Debug View"))));
	}
}
