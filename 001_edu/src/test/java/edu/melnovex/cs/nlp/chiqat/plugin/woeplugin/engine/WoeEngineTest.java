/*
 * Plays small WOE files through the playback engine and records every non-log message the engine
 * posts. Load writes the XML built from Step and Act fragments into a temporary file, with root
 * step 1, and loads it into an engine bound to plugin "Help" and controller "Ctrl". Play runs on
 * another thread, so each test polls the recorder with WaitFor before comparing the whole message
 * list. The tests cover action order, input-driven transitions, the two global time-outs and Stop.
 * A round trip of a shipped walk-through through Save and Load is also checked.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.ActionDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WoeEngineTest
{
	@TempDir
	Path m_Dir;

	/** Plugin instance that keeps what the engine posts (log entries left out). */
	static class Recorder extends BasePluginInstance
	{
		/**
		 * Written by the engine's thread in PostMessage and read by the test thread; both access
		 * paths synchronize on the recorder.
		 */
		List<String> m_Posted = new ArrayList<String>();

		Recorder()
		{
			m_User = new User(1);
		}

		@Override
		public boolean Init(PluginConnector connector, List<KeyValuePair> config, BluePrintNode node, AppDataStore appDataStore)
		{
			// Init does nothing, so the recorder needs no connector, configuration or data store.
			return true;
		}

		@Override
		public synchronized boolean PostMessage(Message msg)
		{
			if (msg.m_MessageId.equals("Log"))
				return true;
			// every other message goes to the playback plugin and controller
			String dest = "Help".equals(msg.m_DestPlugin) && "Ctrl".equals(msg.m_DestControllerId) ? "" : "WRONG DEST ";
			// Entries read "Id" or "Id:data" when string data is present, e.g. a tutor message
			// with data "b" becomes "OnTutorMessage:b".
			m_Posted.add(dest + msg.m_MessageId + (msg.m_StringData == null || msg.m_StringData.isEmpty() ? "" : ":" + msg.m_StringData));
			return true;
		}

		synchronized List<String> Posted()
		{
			// Returns a copy, so callers can search or compare it while the engine keeps posting.
			return new ArrayList<String>(m_Posted);
		}

		void WaitFor(String entry) throws InterruptedException
		{
			// Polls up to 200 times, 25 ms apart (about five seconds), then fails showing
			// everything posted so far.
			for (int i = 0; i < 200 && !Posted().contains(entry); i++)
				Thread.sleep(25);
			if (!Posted().contains(entry))
				fail("not posted: " + entry + " in " + Posted());
		}
	}

	WoeEngine Load(Recorder rec, String body) throws Exception
	{
		Path file = m_Dir.resolve("t.woe");
		// RootStep="1" makes every playback here start at the step with Id 1.
		Files.writeString(file, "<?xml version=\"1.0\"?><configuration Name=\"t\" RootStep=\"1\">" + body + "</configuration>");
		WoeEngine engine = new WoeEngine("Help", "Ctrl", rec);
		assertTrue(engine.LoadWoe(file.toString()));
		return engine;
	}

	static String Step(int iId, String actions, String transitions)
	{
		// Actions come before transitions inside each step, in the order given.
		return "<Steps Id=\"" + iId + "\" Name=\"s" + iId + "\">" + actions + transitions + "</Steps>";
	}

	static String Act(String type, String data)
	{
		return "<Actions ActionType=\"" + type + "\" DataStr=\"" + data + "\"/>";
	}

	@Test
	void PlaysActionsInOrderWaitsAndFollowsTheMatchingInput() throws Exception
	{
		Recorder rec = new Recorder();
		// Step 1 branches on input 5 to step 2 and input 7 to step 3; step 3 moves to step 2 after
		// a 10 ms pause, and step 2 has no transitions.
		WoeEngine engine = Load(rec,
				Step(1, Act("SetScratchText", "a") + Act("TutorMessage", "b"),
						"<Transitions DestId=\"2\" InputValue=\"5\" StimulusId=\"0\"/><Transitions DestId=\"3\" InputValue=\"7\" StimulusId=\"0\"/>")
				+ Step(2, Act("ClearScratch", "two"), "")
				+ Step(3, Act("ClearScratch", "three"), "<Transitions DestId=\"2\" PauseDuration=\"10\"/>"));
		assertTrue(engine.Play());
		rec.WaitFor("OnTutorMessage:b");
		// The extra 300 ms checks that nothing more is posted while step 1 waits for input.
		Thread.sleep(300);
		assertEquals(List.of("OnExampleStarted:exitable=1", "SetScratchText:a", "OnTutorMessage:b"), rec.Posted());

		// Input 7 picks step 3, whose pause transition leads on to step 2, so "three" is posted
		// before "two" and step 2 ends the example.
		engine.OnStudentResponse(7);
		rec.WaitFor("OnExampleFinished");
		assertEquals(List.of("OnExampleStarted:exitable=1", "SetScratchText:a", "OnTutorMessage:b",
				"ClearScratch:three", "ClearScratch:two", "OnExampleFinished"), rec.Posted());
	}

	@Test
	void TimeOutsCountFromThePlaybackStart() throws Exception
	{
		Recorder rec = new Recorder();
		// Two global events: a 60 s step time-out leading to step 9 and a 1 s whole-example
		// time-out leading to step 8.
		WoeEngine engine = Load(rec,
				"<GlobalEvents Id=\"1\" Type=\"StepTimeOut\" NumValue=\"60\" DestId=\"9\"/>"
				+ "<GlobalEvents Id=\"2\" Type=\"WoeTimeOut\" NumValue=\"1\" DestId=\"8\"/>"
				+ Step(1, Act("ClearScratch", "one"), "<Transitions DestId=\"2\" StimulusId=\"0\"/>")
				+ Step(2, Act("ClearScratch", "two"), "")
				+ Step(8, Act("ClearScratch", "whole"), "")
				+ Step(9, Act("ClearScratch", "step"), ""));
		engine.Play();
		rec.WaitFor("ClearScratch:one");
		// Waiting 1.2 s lets the 1 s example timer expire while step 1 awaits the answer, so the
		// response leads to step 8 instead of step 2.
		Thread.sleep(1200);
		engine.OnStudentResponse(-1);
		rec.WaitFor("OnExampleFinished");
		// the 60 s step time-out never fires; the 1 s whole-example time-out redirects the second step
		assertEquals(List.of("OnExampleStarted:exitable=1", "ClearScratch:one", "ClearScratch:whole", "OnExampleFinished"), rec.Posted());

		// a 1 s step time-out counts the wait for the student's answer and redirects the next step
		Recorder recStep = new Recorder();
		// Same flow with only a 1 s step time-out: the wait for the answer counts toward it, so
		// step 9 replaces step 2.
		WoeEngine stepEngine = Load(recStep, "<GlobalEvents Id=\"1\" Type=\"StepTimeOut\" NumValue=\"1\" DestId=\"9\"/>"
				+ Step(1, Act("ClearScratch", "one"), "<Transitions DestId=\"2\" StimulusId=\"0\"/>")
				+ Step(2, Act("ClearScratch", "two"), "")
				+ Step(9, Act("ClearScratch", "step"), ""));
		stepEngine.Play();
		recStep.WaitFor("ClearScratch:one");
		Thread.sleep(1200);
		stepEngine.OnStudentResponse(-1);
		recStep.WaitFor("OnExampleFinished");
		assertEquals(List.of("OnExampleStarted:exitable=1", "ClearScratch:one", "ClearScratch:step", "OnExampleFinished"), recStep.Posted());
	}

	@Test
	void StopEndsTheLoopAndThePlayerIsADaemon() throws Exception
	{
		Recorder rec = new Recorder();
		// Step 1 loops to itself every 20 ms, posting "ClearScratch:tick" until the engine is
		// stopped.
		WoeEngine engine = Load(rec, Step(1, Act("ClearScratch", "tick"), "<Transitions DestId=\"1\" PauseDuration=\"20\"/>"));
		engine.Play();
		rec.WaitFor("ClearScratch:tick");
		// Every thread named "EngineExecutor" must be a daemon, so a playback still running does
		// not keep the JVM alive.
		boolean bDaemon = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("EngineExecutor")).allMatch(Thread::isDaemon);
		assertTrue(bDaemon);
		assertTrue(engine.Stop());
		// After 100 ms for the loop to notice Stop, the count must not grow during another 300 ms;
		// fewer than 40 entries bounds how many ticks ran.
		Thread.sleep(100);
		int iCount = rec.Posted().size();
		Thread.sleep(300);
		assertEquals(iCount, rec.Posted().size());
		assertTrue(rec.Posted().size() < 40, rec.Posted().toString());
	}

	@Test
	void SavedAndLoadedAgainIsEqual() throws Exception
	{
		WoeDefinition def = new WoeDefinition();
		// The relative path resolves against the working directory; the shipped walk-through is
		// expected to have seven steps rooted at step 1.
		assertTrue(def.Load("../Bin/Resources/Help/ChiQatTutorial/WalkThrough.woe"));
		assertEquals(7, def.X_Steps.size());
		assertEquals(1, def.X_RootStep);
		assertEquals(ActionDefinition.ActionType.HighlightUiComponent, def.GetStep(1).X_Actions.get(0).X_ActionType);
		// The data string keeps "%26" as written in the file.
		assertEquals("page=0&line=1&text=Notes %26 hints appear here.", def.GetStep(4).X_Actions.get(2).X_DataStr);

		String path = m_Dir.resolve("copy.woe").toString();
		assertTrue(def.Save(path));
		WoeDefinition copy = new WoeDefinition();
		assertTrue(copy.Load(path));
		// The whole definitions are compared through toString, and step 6's 500 ms pause must also
		// survive the round trip.
		assertEquals(def.toString(), copy.toString());
		assertEquals(500, copy.GetStep(6).X_Transitions.get(0).X_PauseDuration);
	}
}
