/*
 * Checks, one test at a time, the framework pieces the desktop relies on. The tests cover the
 * plugin manager built from the shipped config, message routing by destination, admin-only menu
 * items, a local user without a server, XmlConfig round trips, the server version handshake, and a
 * start through Bootstrap in a separate JVM. LoadShippedConfig is the shared setup for the plugin
 * tests.
 */
package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import static edu.melnovex.cs.nlp.chiqat.applications.desktop.DeskKit.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginManager;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginController;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom.InitResult;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.ProblemState;
import edu.melnovex.cs.nlp.toolbox.XmlConfig;
import edu.melnovex.cs.stubs.chiqatserver.ChiQatServerStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the desktop jobs rest on: the shipped config, plugin creation, message routing,
 * admin-only menu items, the version handshake, and a start through Bootstrap.
 */
public class FrameworkRulesTest
{
	/**
	 * Path of the shipped configuration, relative to the folder the tests run in.
	 */
	static final String CFG = "../Bin/Config/ChiQatCfg.xml";

	/**
	 * Starts the server and JavaFX and loads the config, then builds the plugin manager inside
	 * OnFx from the blueprint, using s_BinDir as the bin folder and its Plugins subfolder as the
	 * plugin folder.
	 */
	static PluginManager LoadShippedConfig() throws Exception
	{
		Server();
		StartFx();
		SystemConfig cfg = new SystemConfig();
		assertTrue(cfg.Load(CFG));
		String bin = s_BinDir.getPath();
		return OnFx(() -> PluginManager.Create(bin, bin + "/Plugins", cfg.X_BluePrint));
	}

	@Test
	void ShippedConfigCreatesEveryBuiltPlugin() throws Exception
	{
		PluginManager pm = LoadShippedConfig();
		List<String> ids = new ArrayList<String>();
		for (BluePrintNode node : pm.getBluePrint().X_Nodes)
		{
			ids.add(node.X_PluginInstanceId);
			// A type id maps to a lowercase package, so a type id Foo needs the class
			// plugin.foo.PluginInstance under the base package; an instance must exist exactly
			// when that class can be loaded.
			String cls = "edu.melnovex.cs.nlp.chiqat.plugin." + node.X_PluginTypeId.toLowerCase() + ".PluginInstance";
			boolean bBuilt = true;
			try
			{
				Class.forName(cls);
			}
			catch (ClassNotFoundException e)
			{
				bBuilt = false;
			}
			assertEquals(bBuilt, node.m_Instance != null, node.X_PluginInstanceId);
		}
		assertEquals(List.of("ActivityController", "LinkedListPlugin", "BinarySearchTreePlugin", "RecursionPlugin",
				"HelpPlugin", "WoePlugin", "LoggerPlugin", "AdminPlugin", "DebugPlugin"), ids);
		assertEquals("ActivityPage", pm.GetDefaultView().m_ViewTypeId);
		// The first node, the activity controller, carries three arguments whose value contains
		// Languages=.
		assertEquals(3, pm.getBluePrint().X_Nodes.get(0).X_PluginArguments.stream().filter(a -> a.X_Value.contains("Languages=")).count());
	}

	@Test
	void RouterDeliversBroadcastByIdAndToHost() throws Exception
	{
		PluginManager pm = LoadShippedConfig();
		// Synchronized lists, since deliveries may be recorded from threads other than the test's.
		List<String> host = Collections.synchronizedList(new ArrayList<String>());
		List<String> plugin = Collections.synchronizedList(new ArrayList<String>());
		pm.SetClientHost(msg -> host.add(msg.m_MessageId));
		BasePluginInstance debug = pm.GetAllPluginInstances().stream().filter(i -> i.GetInstanceId().equals("DebugPlugin")).findFirst().get();
		// A recording controller is registered on the debug plugin so that the ids of the messages
		// it receives can be compared.
		debug.RegisterController(new PluginController(debug, "Recorder")
		{
			@Override
			public void OnMessage(Message msg)
			{
				plugin.add(msg.m_MessageId);
			}
		});
		Message all = new Message("ToAll");
		all.m_DestPlugin = "";
		Message byId = new Message("ToDebug");
		// The lowercase id still reaches DebugPlugin, so destination ids are matched without
		// regard to case.
		byId.m_DestPlugin = "debugplugin";
		Message toHost = new Message("ToHost");
		toHost.m_DestPlugin = "host";
		// An empty destination reaches both the plugins and the host, while "host" reaches only
		// the host.
		assertTrue(pm.SendMessage(all) && pm.SendMessage(byId) && pm.SendMessage(toHost));
		Message nobody = new Message("ToNobody");
		nobody.m_DestPlugin = "NoSuchPlugin";
		// SendMessage returns false when no plugin has the destination id.
		assertFalse(pm.SendMessage(nobody));
		Poll("plugin messages", () -> plugin.size() >= 2);
		// The extra wait gives any wrong delivery time to arrive before the exact lists are
		// compared.
		Thread.sleep(300);
		assertEquals(List.of("ToAll", "ToDebug"), plugin);
		assertEquals(List.of("ToAll", "ToHost"), host);
	}

	@Test
	void AdminOnlyMenuItemsShowForAdminsOnly() throws Exception
	{
		Program p = StartProgram(true);
		ChiQatServerCom com = new ChiQatServerCom();
		PluginMenuItemDefinition def = new PluginMenuItemDefinition();
		def.m_Text = "File|Secret";
		def.m_bAdminOnly = true;
		def.m_Messages = new ArrayList<Message>();
		User student = User.getAuthenticatedUser(com, "student@chiqat.example", "chiqat-student");
		User admin = User.getAuthenticatedUser(com, "admin@chiqat.example", "chiqat-admin");
		assertTrue(admin.IsAdmin() && !student.IsAdmin());
		// The order null, student, admin, student checks that an item added while the admin was
		// set does not remain once a student is set again.
		for (User user : new User[] { null, student, admin, student })
		{
			boolean bShown = OnFx(() -> {
				p.m_User = user;
				p.AddMenuItem(def);
				// Only the text after the bar, Secret, is looked for in the Actions menu.
				return p.m_ActionsMenu.getItems().stream().anyMatch(i -> i.getText().equals("Secret"));
			});
			assertEquals(user == admin, bShown);
		}
	}

	@Test
	void LocalUserKeepsProblemStatesWithoutServer()
	{
		// A local user with no server connection still records a started problem as in progress.
		User user = User.getLocalUser(null, 7, "local", null);
		user.OnStartingProblem(null, 1, 2);
		assertEquals(ProblemState.State_InProgress, user.GetProblemState(1, 2));
	}

	public static class ProxiedSettings
	{
		public String CFG_Name = "";
		public int CFG_Size = 0;
	}

	@Test
	void XmlConfigWritesAndReadsItsProxysFields()
	{
		ProxiedSettings from = new ProxiedSettings();
		from.CFG_Name = "lesson";
		from.CFG_Size = 5;
		ProxiedSettings to = new ProxiedSettings();
		// Writes one object's CFG_ fields to text and reads them into a fresh object; FromString
		// returns true when the read succeeds.
		assertTrue(new XmlConfig(to).FromString(new XmlConfig(from).toString()));
		assertEquals("lesson", to.CFG_Name);
		assertEquals(5, to.CFG_Size);
	}

	@Test
	void InitReportsTheVersionHandshake() throws Exception
	{
		ChiQatServerStub server = Server();
		// With the server's default versions the handshake succeeds.
		assertEquals(InitResult.S_OK, new ChiQatServerCom().Init());
		server.latestClientVersion = "0.3.4";
		// A latest version newer than the client's is only a notice, while a higher minimum makes
		// the update required.
		assertEquals(InitResult.S_NewVersionAvailable, new ChiQatServerCom().Init());
		server.minClientVersion = "0.3.4";
		assertEquals(InitResult.E_NewVersionRequired, new ChiQatServerCom().Init());
		server.minClientVersion = server.latestClientVersion = "0.3.3";
		server.serverVersion = "0.0.0";
		// 0.3.3 triggers neither version result, so the server version 0.0.0 alone decides this
		// one.
		assertEquals(InitResult.E_IncompatibleWithServer, new ChiQatServerCom().Init());
		server.serverVersion = "0.1.0";
		// Nothing answers on port 1 of localhost; the finally restores the URL so later tests
		// reach the test server again.
		System.setProperty("chiqat.server.url", "http://127.0.0.1:1/chiqat/server");
		try
		{
			assertEquals(InitResult.S_ServerNotAvailable, new ChiQatServerCom().Init());
		}
		finally
		{
			System.setProperty("chiqat.server.url", server.getUrl());
		}
	}

	@Test
	void BootstrapStartsTheProgramAgainstTheServer() throws Exception
	{
		ChiQatServerStub server = Server();
		// Requests made before the start are skipped, so only the new process's licence fetch
		// counts.
		int iBefore = server.requests.size();
		File out = File.createTempFile("bootstrap", ".out");
		// The child JVM uses the test's own java binary and classpath, gets the server URL as a
		// system property and s_BinDir as Bootstrap's argument, and sends all its output to a temp
		// file.
		Process proc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dchiqat.server.url=" + server.getUrl(), Bootstrap.class.getName(), s_BinDir.getPath())
				.redirectErrorStream(true).redirectOutput(out).start();
		try
		{
			Poll("licences fetched by the login view", () -> server.requests.subList(iBefore, server.requests.size())
					.contains("GET /licenses/licenses.xml -> 200"));
			assertTrue(proc.isAlive());
		}
		finally
		{
			// The child process is ended in every case, so it does not outlive the test.
			proc.destroy();
		}
		String text = java.nio.file.Files.readString(out.toPath());
		// The output must contain the bootstrap line and neither of the two error texts.
		assertTrue(text.contains("In bootstrap") && !text.contains("Invalid config") && !text.contains("Can't get plugins"), text);
	}
}
