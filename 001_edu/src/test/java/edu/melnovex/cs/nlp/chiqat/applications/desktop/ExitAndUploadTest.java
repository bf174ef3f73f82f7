/*
 * Drives the program end to end against the shared ChiQatServerStub and checks what reaches the
 * stub's log file. The first test logs in, then, in one FX task, runs the main stage's
 * close-request handler and stop(), and polls until one log-out and one exit entry have arrived.
 * The second feeds LogUploadTool a folder path and a Y answer through System.in, twice. It expects
 * the one left-over entry to be uploaded once and a .sent file to exist beside the log.
 */
package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import static edu.melnovex.cs.nlp.chiqat.applications.desktop.DeskKit.*;
import static org.junit.jupiter.api.Assertions.*;

import edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin.ActivityPanel;
import edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin.LogUploadTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/**
 * Closing the window (logged and uploaded at exit; this ends JavaFX in this JVM) and the
 * LogUploadTool for left-over log folders.
 */
public class ExitAndUploadTest
{
	@Test
	void ClosingTheWindowIsLoggedAndUploadedAtExit() throws Exception
	{
		Program p = StartProgram(true);
		Login(p, "student@chiqat.example", "chiqat-student");
		// The close is fired only after the picker shows, so the log-in has finished; the last
		// assertion expects exactly one log-in entry.
		WaitFor("lesson picker", () -> Find(p.m_PrimaryStage.getScene().getRoot(), ActivityPanel.class).size() == 1);
		OnFx(() -> {
			// Both calls run in one runnable on the FX thread, so no other FX event can run
			// between the handler and stop().
			p.m_PrimaryStage.getOnCloseRequest().handle(new WindowEvent(p.m_PrimaryStage, WindowEvent.WINDOW_CLOSE_REQUEST));
			// what the launcher does after Platform.exit()
			p.stop();
			return null;
		});
		// The entries are polled for, for up to 20 s. Requiring == 1 also fails if an entry is
		// uploaded twice.
		Poll("exit entries uploaded", () -> LoggedLines("\"msg_type\":\"User Logged Out\"") == 1
				&& LoggedLines("\"msg_type\":\"Application Exit\"") == 1);
		assertEquals(1, LoggedLines("\"msg_type\":\"User logged in\""));
	}

	@Test
	void LogUploadToolSendsLeftOverFolders() throws Exception
	{
		Server();
		File root = Files.createTempDirectory("logs").toFile();
		File dir = new File(root, "userlog-2");
		dir.mkdirs();
		File log = new File(dir, "CurrentLog-100.log");
		Files.writeString(log.toPath(), "<configuration><Entries Arg1=\"left over\" Arg2=\"\" Arg3=\"\" ClientVersion=\"197376\""
				+ " Debug=\"false\" EntryNum=\"1\" Level=\"Info\" MsgType=\"Offline\" SessionId=\"s-1\" TimeStamp=\"1\" UserId=\"2\"/></configuration>");
		// The real System.in is kept and restored in finally so later code does not read the
		// scripted input.
		InputStream in = System.in;
		// a second run leaves the sent file alone
		for (int iRun = 0; iRun < 2; iRun++)
		{
			// A fresh stream is built for each run because the first run consumes its input: the
			// folder path, then a Y line.
			System.setIn(new ByteArrayInputStream((root.getPath() + "\nY\n").getBytes()));
			try
			{
				LogUploadTool.main(new String[0]);
			}
			finally
			{
				System.setIn(in);
			}
		}
		// One matching line after two runs shows the second run did not send the entry again.
		Poll("left-over entry uploaded", () -> LoggedLines("\"arg1\":\"left over\"") == 1);
		assertTrue(new File(dir, "CurrentLog-100.log.sent").exists());
	}
}
