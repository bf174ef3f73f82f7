/*
 * Base controller for a lesson plugin that turns framework messages into calls on its lesson view,
 * its user record and the activity log. OnMessage switches on the message id: view-directed ids
 * parse their query-string payload and forward it to m_View, and the others drive lesson
 * lifecycle, tutor feedback and the current user. The hook methods (OnRestart, OnSubmit, Undo,
 * Redo and the rest) write one log entry each and can be overridden by a concrete lesson. m_User
 * comes from a UserLoggedIn message or SetUser and must be set before OnSetProblem. m_View must be
 * set by the subclass, because several cases dereference it without a null check.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.CreateLessonMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginController;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public abstract class LessonController extends PluginController 
													implements EventHandler<ActionEvent>, IInputInterface
{
	/**
	 * Nothing in this class assigns the view, so a subclass sets it; CloseLesson and the example
	 * start and finish cases call it directly.
	 */
	protected LessonView m_View = null;
	/**
	 * Set by the UserLoggedIn message or SetUser; OnSetProblem and the view's first-use check
	 * dereference it.
	 */
	protected User m_User = null;

	public LessonController(BasePluginInstance inst, String controllerId) {
		super(inst, controllerId);
	}

	public LessonView GetView() { return m_View; }
	
	/**
	 * Identifies this lesson on the user record, both when a problem starts and in the view's
	 * first-use check.
	 */
	public abstract int GetLessonId();

	public void CloseLesson() {
		m_View.Close();
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Lesson Stopped",false);
	}

	public void OnRestart() { 
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Problem Restarted",false); 
	}
	
	public void OnSubmit() { 
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Solution Submitted",false); 
	}
	
	public void OnExample() { 
	}
	
	public void OnTutorial() {
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Starting Lesson Tutorial",false); 
	}
	
	public void OnSetProblem(String problemId) {
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Problem Started",false,problemId); 
		// problemId must be a decimal integer string, for example "3" becomes 3; anything else
		// throws NumberFormatException after the log entry has already been written.
		m_User.OnStartingProblem(m_PluginInstance.GetServerComs(), GetLessonId(), Integer.parseInt(problemId));
	}
	
	@Override
	public void EnableInput(boolean bEnable) {}
	@Override
	public void EnableInput(boolean bEnable, int iDelayMs) {}

	@Override
	public void OnMessage(Message msg) {
		// Ids not listed here are ignored.
		switch (msg.m_MessageId) {
		// These five ids share one path: the payload is parsed once, and the same id is then
		// switched on again to pick the view call.
		case "HighlightUiComponent":
		case "StopNodeHighlight":
		case "StartNodeHighlight":
		case "SetScratchText":
		case "ClearScratch":
			LessonView llv = GetView();
			if (llv != null) {
				// The payload becomes a key/value map; each case below reads its own keys ('name',
				// 'id', 'pulse', 'page' and so on).
				Map<String, String> args = MiscFuncs.ParseQueryString(msg.m_StringData);
				switch (msg.m_MessageId) {
				case "HighlightUiComponent":
					String componentName = args.get("name");
					if (componentName != null && componentName != "")
						llv.HighlightUiComponent(componentName);
					break;
				case "StopNodeHighlight":
					{
						String nodeId = args.get("id");
						// Stopping passes false for every flag, so the node loses all highlight
						// effects at once.
						llv.HighlightNode(nodeId, false, false, false, false);
					}
					break;
				case "StartNodeHighlight":
					{
						String nodeId = args.get("id");
						// A flag is true only when its key is present and its value equals "true"
						// in any case: pulse=TRUE gives true, while pulse=yes or a missing key
						// gives false.
						boolean bPulse = args.containsKey("pulse") && args.get("pulse").compareToIgnoreCase("true") == 0;
						boolean bSize = args.containsKey("size") && args.get("size").compareToIgnoreCase("true") == 0;
						boolean bBrightness = args.containsKey("brightness") && args.get("brightness").compareToIgnoreCase("true") == 0;
						llv.HighlightNode(nodeId, true, bPulse, bSize, bBrightness);
					}
					break;
				case "SetScratchText":
					{
						String pageNumStr = args.get("page");
						// '%26' is turned back into '&' after parsing, so the text value can carry
						// an ampersand; for example 'a%26b' becomes 'a&b'.
						String textStr = args.get("text").replace("%26", "&");
						String lineNumStr = args.get("line");
						try {
							// A missing page or line defaults to 0; a non-numeric one drops the
							// whole update without a message.
							int iPageNum = 0;
							int iLineNum = 0;
							if (pageNumStr != null)
								iPageNum = Integer.parseInt(pageNumStr);
							if (lineNumStr != null)
								iLineNum = Integer.parseInt(lineNumStr);
							llv.SetScratchText(textStr, iPageNum, iLineNum);
						}
						catch (NumberFormatException e) {}
					}
					break;
				case "ClearScratch":
					{
						String pageNumStr = args.get("page");
						try {
							// -1 is passed when no page is given; a non-numeric page skips the
							// clear entirely.
							int iPageNum = -1;
							if (pageNumStr != null)
								iPageNum = Integer.parseInt(pageNumStr);
							llv.ClearScratch(iPageNum);
						}
						catch (NumberFormatException e) {}
					}
					break;
				}
			}
			break;
		case "DestroyLesson":
			break;
		case "ExitLesson":
			{
				CloseLesson();
			}
			break;
		case "OnTutorMessage":
			{
				LessonView v = GetView();
				if (v != null) {
					TutorMessage tutMsg = new TutorMessage();
					tutMsg.m_Text = msg.m_StringData;
					// Tutor messages sent this way always require the student to acknowledge them.
					tutMsg.m_bAckRequired = true;
					v.DisplayFeedback(tutMsg);
				}
			}
			break;
		case "CreateLesson":
			{
				CreateLessonMsg lessonMsg = (CreateLessonMsg)msg;
				// Routes the user already held through SetUser, so a subclass that overrides
				// SetUser sees it when the lesson is created.
				SetUser(m_User);			
				LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Lesson Started",false,lessonMsg.m_DestPlugin,lessonMsg.m_LessonOptionsStr);
			}
			break;
		case "SetNumStateSpaces":
			{
				Map<String, String> args = MiscFuncs.ParseQueryString(msg.m_StringData);
				String spacesNumStr = args.get("numspaces");
				if (spacesNumStr != null) {
					try {
						int iNumSpaces = Integer.parseInt(spacesNumStr);
						// Only 1 to 9 spaces are accepted; numspaces=0 or numspaces=10 is ignored.
						if (iNumSpaces > 0 && iNumSpaces < 10)
							CreateBlankProblem(iNumSpaces);
					}
					catch (NumberFormatException e) {}
				}
			}
			break;
		case "ExecuteCommand":
			ExecuteStatement(msg.m_StringData);
			break;
		case "UserLoggedIn":
			{
				// The cast relies on UserLoggedIn messages being UserLoginMessage instances; any
				// other type throws ClassCastException.
				UserLoginMessage userMsg = (UserLoginMessage)msg;
				m_User = userMsg.m_User;
			}
			break;
		case "OnExampleStarted":
			{
				Map<String, String> args = MiscFuncs.ParseQueryString(msg.m_StringData);
				String exitableState = args.get("exitable");
				// Problem selection is disabled only when the value is exactly "0";
				// OnExampleFinished turns it back on.
				if (exitableState.compareTo("0") == 0) {
					m_View.EnableProblemSelection(false);
				}
			}
			break;
		case "OnExampleFinished":
			{
				m_View.EnableProblemSelection(true);
			}
			break;
		case "OnTutorialRequested":
			{
				LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Lesson Tutorial Requested",false);
				// Two log entries result: the request logged here, then the entry written by
				// OnTutorial.
				OnTutorial();
			}
			break;
		}
	}

	public void CreateBlankProblem() {
		// A blank problem has one state space by default.
		CreateBlankProblem(1);
	}

	public void CreateBlankProblem(int iNumSpaces) {
	}

	public void ExecuteStatement(String statement) {
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Operation Execution Submitted",false,statement); 
	}
	
	public void SetUser(User user) {
		m_User = user;
	}
	
	/**
	 * The base Undo and Redo only log the action; the timestamp is not used here.
	 */
	protected void Redo(long timestamp) {
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Operation Redone",false); 
	}
	
	protected void Undo(long timestamp) { 
		LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Operation Undone",false); 
	}

	public User GetUser() {	return m_User; }

}
