/*
 * Runs the linked-list lesson. View events, named by the id of the button, menu item or text field
 * that fired them, become actions on a MultiModel, and a per-problem SuperModel from a
 * SuperModelSet is kept in step on every start, action, undo and redo. Typed commands go through
 * ExecuteStatement, then ParseToStatement, then MultiModel.execute, then SuperModel.add, then
 * reactive and proactive feedback. Commands prefixed with "::" are instead parsed into key/value
 * maps and dispatched by name. The FeedbackManager is created only in InitialiseModel, which runs
 * from SetUser when model-only mode is off, so SetUser has to happen before any handler that calls
 * m_FeedbackManager.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.CreateLessonMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.PlayWoeMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.StopWoeMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.IInputInterface;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.LinkedListView;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.PluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints.Evaluator;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback.FeedbackManager;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser.IListParser;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser.ParseException;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import ilist.misc.Constants;
import ilist.misc.Parameters;
import ilist.model.LinkedListModel;
import ilist.model.MultiModel;
import ilist.problem.Problem;
import ilist.problem.ProblemSet;
import ilist.statement.Block;
import ilist.statement.SimpleParser;
import ilist.statement.Statement;
import ilist.supermodel.ActionNode;
import ilist.supermodel.SuperModel;
import ilist.supermodel.SuperModelFactory;
import ilist.supermodel.SuperModelSet;

import java.io.File;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/**
 * Serves as the JavaFX action handler for the lesson's controls and as the lesson input interface,
 * so both UI events and programmatic commands end up here.
 */
public class LinkedListController extends LessonController implements EventHandler<ActionEvent>, IInputInterface
{
	public static final String		COM_PROACTIVE_FEEDBACK	= "proactive-feedback";

	/**
	 * Starts with no user and full view mode; the user arrives later through SetUser, which also
	 * initialises the model.
	 */
	public LinkedListController(PluginInstance pluginInstance, String sControllerId)
	{
		this(pluginInstance, sControllerId, null, false);
	}

	/**
	 * When true, InitialiseModel and ExecuteOperation skip all view updates and feedback, leaving
	 * only model and supermodel work.
	 */
	private boolean		m_bModelOnly		= false;
	private MultiModel	m_MultiModel;
	/**
	 * Holds one SuperModel per problem, looked up by the current Problem whenever a problem starts
	 * or an action, undo or redo is recorded.
	 */
	private SuperModelSet	m_SuperModels;
	/**
	 * Stays null until InitialiseModel runs in view mode; only Destroy checks for null, every
	 * other caller assumes it exists.
	 */
	private FeedbackManager m_FeedbackManager;

	public LinkedListController(PluginInstance pluginInstance, String sControllerId, User user, boolean bModelOnly)
	{
		super(pluginInstance, sControllerId);
		// May be null when reached through the two-argument constructor.
		m_User = user; // Set the user, since it may not be available right
		// away.
		m_bModelOnly = bModelOnly;

		// The supermodel set is read from a gzipped resource stored next to SuperModelFactory,
		// once per controller instance.
		m_MultiModel = new MultiModel(); // the model for this example
		// the evaluator is static

		// Load supermodels
		m_SuperModels = SuperModelFactory.loadSuperModelSet(
				SuperModelFactory.class.getResourceAsStream("data/supermodels.obj.gz"));
	}

	@Override
	public void Destroy()
	{
		// Guards the case where no feedback manager was made, such as model-only mode or SetUser
		// never having been called.
		if (m_FeedbackManager != null)
			m_FeedbackManager.Destroy();
	}

	@Override
	public void SetUser(User user)
	{
		super.SetUser(user);
		// Initialisation needs the user's session, so it can only run once a user is known.
		InitialiseModel();
	}

	public void RegisterView(LinkedListView v)
	{
		super.RegisterView(v);

		m_View = v;
	}

	protected void InitialiseModel()
	{
		// Begins supermodel tracking for whatever problem the MultiModel currently holds, with the
		// current model as the starting state.
		SuperModel superMod = m_SuperModels.getSuperModel(m_MultiModel.getProblem());
		superMod.start(m_User.getSession(), System.currentTimeMillis(), m_MultiModel.getCurrentModel());

		if (!m_bModelOnly)
		{
			GetLinkListView().SetModel(m_MultiModel.getCurrentModel());
			GetLinkListView().SetProblemSet(ProblemSet.getInstance());

			updateView();
			// Create and wire up the feedback manager
			m_FeedbackManager = new FeedbackManager(m_User, GetLinkListView(), this);
			m_FeedbackManager.display("", Constants.WELCOME_MESSAGE);
		}
	}

	@Override
	public void handle(ActionEvent e)
	{
		// An unrecognised event source leaves com empty, and no branch below matches an empty id,
		// so the event does nothing.
		String com = "";
		if (e.getSource() instanceof Button)
		{
			com = ((Button) e.getSource()).getId();
		}
		else if (e.getSource() instanceof MenuItem)
		{
			MenuItem item = (MenuItem) e.getSource();
			com = item.getId();
		}
		else if (e.getSource() instanceof TextField)
		{
			TextField tf = (TextField) e.getSource();
			com = tf.getId();
		}

		long timestamp = System.currentTimeMillis();
		String session = m_User.getSession();
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();

		if (com.startsWith("setProblem:")) // A problem was selected
		{
			// Strips the prefix, for example "setProblem:12" becomes problem id "12".
			String newPid = com.replaceAll("setProblem:", "");
			OnSetProblem(newPid);
		}
		else if (com.equals("restart"))
		{
			OnRestart();
		}
		else if (com.equals("done"))
		{
			OnSubmit();
		}
		else if (com.startsWith("execute") || com.startsWith("executeLine"))
		{
			String currentProblemID = currentProblem.getId();
			// Text is read before OnCommandTextAccepted, which runs even when the text is empty or
			// no problem id exists; any id starting with "execute", including "executeLine", lands
			// here.
			String commandText = GetLinkListView().getCommandText();
			GetLinkListView().OnCommandTextAccepted();
			if ((currentProblemID != null) && (commandText != null) && (commandText.length() > 0))
			{
				ExecuteStatement(commandText);

			}
		}
		else if (com.equals("undo"))
		{
			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Undo Operation Requested", false);
			Undo(timestamp);
		}
		else if (com.equals("redo"))
		{
			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Redo Operation Requested", false);
			Redo(timestamp);
		}
		else if (com.equals("templates"))
		{
			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Template Help Requested", false);
			GetLinkListView().showTemplates();
		}
		else if (com.startsWith("template:"))
		{
			// Index 9 is the length of "template:", so "template:X" puts just "X" into the command
			// box.
			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Template Help Item Selected", false, com.substring(9));
			GetLinkListView().setCommandText(com.substring(9));
		}
		else if (com.equals("problems"))
		{
			// Show a menu of problems to the user
			GetLinkListView().showProblemMenu();
		}
		else if (com.equals("example"))
		{
			OnExample();
		}
	}

	@Override
	public void OnSetProblem(String newPid)
	{
		super.OnSetProblem(newPid);

		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		long timestamp = System.currentTimeMillis();
		String session = m_User.getSession();

		// Any playing worked example is stopped before the model is switched to the new problem.
		StopWoe();

		// The old problem is kept so the message can say "Restarting" when the same problem is
		// picked again.
		Problem previousProblem = currentProblem;

		currentProblem = ProblemSet.getInstance().get(newPid);
		m_MultiModel.setProblem(currentProblem);
		// The new problem's supermodel is restarted with the freshly set model, so its history
		// begins from this point.
		m_SuperModels.getSuperModel(currentProblem).start(session, timestamp, m_MultiModel.getCurrentModel());

		updateView();
		GetLinkListView().SetBackgroundImage("Resources/LinkedList/StandardBackground.png");
		rearrangeView();

		String message;
		if (!currentProblem.equals(previousProblem))
			message = "Starting problem " + newPid + ".";
		else
			message = "Restarting problem " + newPid + ".";

		m_FeedbackManager.display(newPid, message);

		// Restarts the proactive feedback timer for the new problem.
		m_FeedbackManager.proactiveFeedbackDelay(m_SuperModels.getSuperModel(currentProblem), session);
	}

	@Override
	public void OnExample()
	{
		super.OnExample();

		// If WOE is NOT enabled, then don't display the example
		if (!m_User.GetUserControlInfo().IsWoeEnabled())
			return;
		
		// The problem is captured before the lesson is blanked, so the example path comes from the
		// problem that was active; an empty path plays nothing.
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		CreateBlankProblem();
		String woePath = currentProblem.GetWoePath();
		if (!woePath.isEmpty())
		{
			String woeDir = "";
			// The user's woe_access number selects a set directory, e.g. 3 gives
			// DataDir/Resources/LinkedList/Woe/3/<woePath>; if that directory is missing, set 1 is
			// used.
			int iWoeSet = m_User.GetUserControlInfo().woe_access;
			woeDir = m_PluginInstance.m_AppDataStore.GetValue("DataDir") + "/Resources/LinkedList/Woe/" + iWoeSet;
			if (!(new File(woeDir).exists()))
			{
				// fallback
				woeDir = m_PluginInstance.m_AppDataStore.GetValue("DataDir") + "/Resources/LinkedList/Woe/1";
			}

			String woeFile = woeDir + "/" + woePath;
			PlayWoeMsg msg = new PlayWoeMsg();
			msg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
			// Playback is addressed to this plugin instance and to the controller behind the
			// registered view, so m_View must be set.
			msg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
			msg.m_FilePath = woeFile;
			msg.m_MessageId = "PlayWoe";

			m_PluginInstance.PostMessage(msg);
		}
	}

	public void StopWoe()
	{
		// Sent with the same instance and controller ids as PlayWoe so the matching playback is
		// stopped.
		StopWoeMsg msg = new StopWoeMsg();
		msg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
		msg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
		msg.m_MessageId = "StopWoe";
		m_PluginInstance.PostMessage(msg);
	}

	@Override
	public void OnTutorial() {
		super.OnTutorial();

		CreateBlankProblem();
		// The tutorial file depends only on whether worked examples are enabled for the user.
		String tutorialName = m_User.GetUserControlInfo().IsWoeEnabled() ? "Tutorial-Woe1.woe" : "Tutorial-NoWoe1.woe";
		String tutorialPath = m_PluginInstance.m_AppDataStore.GetValue("DataDir") + "/Resources/LinkedList/Tutorial/" + tutorialName;
		PlayWoeMsg playWoemsg = new PlayWoeMsg();
		playWoemsg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
		playWoemsg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
		playWoemsg.m_FilePath = tutorialPath;
		playWoemsg.m_MessageId = "PlayWoe";
		m_PluginInstance.PostMessage(playWoemsg);
	}

	@Override
	public void OnSubmit()
	{
		super.OnSubmit();
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();

		LinkedListModel currentModel = m_MultiModel.getCurrentModel();

		// Evaluate
		currentModel.setFinal(true);
		// The model is marked final only around evaluation and reset afterwards, so later steps
		// are not treated as a submitted solution.
		boolean success = Evaluator.getInstance().evaluate(currentModel);
		m_FeedbackManager.evaluatorFeedback(currentModel, Evaluator.getInstance().feedback());

		if (success)
		{
			// On success, Done is disabled and credit is given under lesson id 20; the problem id
			// is parsed as an int, so a non-numeric id throws NumberFormatException.
			GetLinkListView().enableDone(false);
			// Give credit for completed problem
			m_User.OnCompletedProblem(m_PluginInstance.GetServerComs(), GetLessonId(), Integer.parseInt(currentProblem.getId()));

			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Solution Submitted", false, "Correct");
		}
		else
		{
			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Solution Submitted", false, "Incorrect");
		}
		currentModel.setFinal(false);
	}

	@Override
	public void OnRestart()
	{
		super.OnRestart();
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		long timestamp = System.currentTimeMillis();
		String session = m_User.getSession();
		// Problem id "0" is treated as having no real problem loaded, and restart then does
		// nothing.
		if (currentProblem.getId().compareTo("0") != 0)
		{
			// We have a proper problem, so restart it
			m_MultiModel.setProblem(currentProblem);
			m_SuperModels.getSuperModel(currentProblem).start(session, timestamp, m_MultiModel.getCurrentModel());
			updateView();
			rearrangeView();
			m_FeedbackManager.display(currentProblem.getId(), "Restarting problem " + currentProblem.getId() + ".");
			// Reset proactive feedback timer
			m_FeedbackManager.proactiveFeedbackDelay(m_SuperModels.getSuperModel(currentProblem), session);
		}
	}

	@Override
	protected void Redo(long timestamp)
	{
		super.Redo(timestamp);
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		String session = m_User.getSession();
		// Model and supermodel are undone or redone together so their histories stay aligned.
		m_MultiModel.redo();
		m_SuperModels.getSuperModel(currentProblem).redo(session, timestamp);
		updateView();
	}

	@Override
	protected void Undo(long timestamp)
	{
		super.Undo(timestamp);
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		String session = m_User.getSession();
		// Model and supermodel are stepped back together, as in Redo.
		m_MultiModel.undo();
		m_SuperModels.getSuperModel(currentProblem).undo(session, timestamp);
		updateView();
	}

	@Override
	public void CreateBlankProblem(int iStateSpaces)
	{
		// Clears the model to the given number of state spaces, then refreshes and re-lays-out the
		// view.
		m_MultiModel.Reset(iStateSpaces);
		updateView();
		rearrangeView();
	}

	@Override
	public void ExecuteStatement(String commandText)
	{
		// "::" commands bypass the superclass handling and are never parsed as list statements.
		if (commandText.startsWith("::"))
		{
			// Special Command
			ExecuteSpecialCommand(commandText);
		}
		else
		{
			super.ExecuteStatement(commandText);

			ExecuteOperation(commandText, true);
		}
	}

	protected void ExecuteOperation(String operationStr, boolean bRecord)
	{
		// -1 is passed as the state space id when no specific one is targeted.
		ExecuteOperation(operationStr, bRecord, -1);
	}
	
	protected void ExecuteOperation(String operationStr, boolean bRecord, int iStateSpaceId)
	{
		// A null result means parsing failed.
		Statement st = ParseToStatement(operationStr);

		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		String currentProblemID = currentProblem.getId();
		String session = m_User.getSession();
		long timestamp = System.currentTimeMillis();

		if (st != null)
		{
			// A null error string means the statement ran; otherwise the string is the message
			// shown to the user.
			String error = m_MultiModel.execute(st, bRecord, iStateSpaceId);
			if (error == null)
			{
				// Execution succeeded, update view
				if (!m_bModelOnly)
					updateView();
				SuperModel sm = m_SuperModels.getSuperModel(currentProblem);
				// Only successful statements reach the supermodel, each as an ActionNode together
				// with the resulting model.
				sm.add(session, timestamp, new ActionNode(st), m_MultiModel.getCurrentModel());

				if (!m_bModelOnly)
				{
					// Notify the ReactiveFeedbackPlayer to show feedback.
					m_FeedbackManager.reactiveFeedback(currentProblemID, sm);
					m_FeedbackManager.proactiveFeedbackDelay(m_SuperModels.getSuperModel(currentProblem), session);
				}
			}
			else if (!m_bModelOnly)
			{
				// Execution failed, but statement was valid. Present the error.
				m_FeedbackManager.executionError(currentProblemID, error);
			}
		}
		else if (!m_bModelOnly)
		{
			// Parsing failed, notify the user
			m_FeedbackManager.parseError(currentProblemID, operationStr, m_MultiModel.getCurrentModel());
		}
	}
	
	private Statement ParseToStatement(String operationStr)
	{
		Statement st = null;

		// A newline decides the parser: multi-line text goes to IListParser, single lines to
		// SimpleParser after upper-casing, e.g. "a.next = b" becomes "A.NEXT = B".
		if (operationStr.contains("\n"))
		{
			// Multiline, use full parser (labels, for/if etc. + eol)
			Block block = null;
			// IListParser is initialised statically with the text before Start; a ParseException
			// only prints a message and leaves block null.
			IListParser.initParser(operationStr);
			try
			{
				block = IListParser.Start();
			}
			catch (ParseException e)
			{
				System.out.println("Sorry, I can't understand your command.");
			}
			// An empty block counts as a parse failure.
			if (block != null && block.size() == 0)
			{
				block = null;
			}
			else if (block != null)
			{
				block.toString();
				st = block;
			}
		}
		else
		{
			// single line command, use m_Parser (easier composable explicit
			// operations)
			st = m_Parser.parse(operationStr.toUpperCase());
		}

		return st;
	}

	private boolean ExecuteSpecialCommand(String commandText)
	{
		boolean bSuccess = false;
		// Requires something after "::".
		if (commandText.startsWith("::") && commandText.length() > 2)
		{
			String strippedCmd = commandText.substring(2, commandText.length());
			// The rest of the text becomes a key/value map, and dispatch happens only if at least
			// one key comes back.
			Map<String, String> args = MiscFuncs.ParseQueryString(strippedCmd);
			if (args.size() > 0)
			{
				ExecuteSpecialCommand(args);			
				bSuccess = true;
			}
		}
		
		bSuccess = false;
		return false;		
	}

	private void ExecuteSpecialCommand(Map<String, String> args)
	{
		// Without a "cmd" key nothing happens; unknown cmd values match no case.
		if (args.containsKey("cmd"))
		{
			String cmd = args.get("cmd");
			int iStateSpaceId = -1;
			
			if (args.containsKey("statespace"))
			{
				// Without "statespace" the operation targets -1, the same default as
				// ExecuteOperation.
				iStateSpaceId = MiscFuncs.IntTryParse(args.get("statespace"));
			}
			
			switch (cmd)
			{
				case "Undo":
				{
					Undo(System.currentTimeMillis());
					break;
				}
				case "Redo":
				{
					Redo(System.currentTimeMillis());
					break;
				}
				case "BlockOperation":
				{
					if (args.containsKey("data"))
					{
						// Get the data
						String dataStr = args.get("data");
						// Decode the encoded ampersand
						dataStr = dataStr.replace("%26", "&");
						// Should the operation be recorded in the history?
						boolean bRecord = !args.containsKey("record") || (args.get("record").compareToIgnoreCase("false") != 0);

						// Put each statement on its own line
						dataStr = dataStr.replace(";", ";\n");

						// Encoded ampersands are restored and a newline is added after each
						// semicolon, so "a=b;c=d" becomes "a=b;\nc=d" and goes to the multi-line
						// parser; recording stays on unless record equals "false" in any letter
						// case.
						ExecuteOperation(dataStr, bRecord, iStateSpaceId);
					}
					break;
				}
				case "Operation":
				{
					if (args.containsKey("data"))
					{
						// Get the data
						String dataStr = args.get("data");
						// Should the operation be recorded in the history?
						boolean bRecord = !args.containsKey("record") || (args.get("record").compareToIgnoreCase("false") != 0);

						// Data is passed unchanged, so it uses the single-line parser unless it
						// already contains a newline.
						ExecuteOperation(dataStr, bRecord, iStateSpaceId);
					}
					break;
				}
				case "MoveNode":
				{
					if (args.containsKey("x") && args.containsKey("y"))
					{
						int iX = MiscFuncs.IntTryParse(args.get("x"));
						int iY = MiscFuncs.IntTryParse(args.get("y"));
						// Coordinates must both be positive and a "val" must be given; otherwise
						// the move is ignored.
						if (iX > 0 && iY > 0)
						{
							if (args.containsKey("val"))
							{
								String nodeVal = args.get("val");
								GetLinkListView().SetNodePositionByValue(nodeVal, iStateSpaceId, iX, iY);
							}
						}
					}
					break;
				}
				case "Print":
				{
					if (args.containsKey("msg"))
					{
						String msg = args.get("msg");
						// Output goes to standard output only.
						System.out.println("Special Comand: " + msg);
					}
					break;
				}
				case "SetBackgroundImage":
				{
					if (args.containsKey("path"))
					{
						String path = args.get("path");
						GetLinkListView().SetBackgroundImage(path);
					}
					break;
				}
			}
		}
	}

	/**
	 * Called when the proactive feedback delay expires; the interaction uses the current problem's
	 * supermodel.
	 */
	public void OnFeedbackTime() {
		Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
		String session = m_User.getSession();

		m_FeedbackManager.startProactiveInteraction(m_SuperModels.getSuperModel(currentProblem), session);
	}

	protected void updateView()
	{
		GetLinkListView().SetModel(m_MultiModel.getCurrentModel());
		GetLinkListView().enableExecute(true);

		// With no history, Undo, Done and Restart are all disabled.
		if (m_MultiModel.isUndoStackEmpty())
		{
			GetLinkListView().enableUndo(false);
			GetLinkListView().enableDone(false);
			GetLinkListView().enableRestart(false);
		}
		else
		{
			// Done and Restart are enabled only when the problem is not the Problem.EMPTY
			// instance, compared by reference.
			GetLinkListView().enableUndo(true);
			// We can only enable the done and restart buttons if a proper
			// problem is loaded
			if (m_MultiModel.getProblem() != Problem.EMPTY)
			{
				GetLinkListView().enableDone(true);
				GetLinkListView().enableRestart(true);
			}
			// In the editor interface, Execute is disabled once there is any undo history.
			if ("editor".equals(GetLinkListView().getCommandInterfaceType()))
			{
				GetLinkListView().enableExecute(false);
			}
		}

		if (m_MultiModel.isRedoStackEmpty())
		{
			GetLinkListView().enableRedo(false);
		}
		else
		{
			GetLinkListView().enableRedo(true);
			// In the editor interface, available redo steps bring the saved command text back into
			// the editor.
			if ("editor".equals(GetLinkListView().getCommandInterfaceType()))
			{
				GetLinkListView().restoreCommandText();
			}
		}
		
		String idStr = m_MultiModel.getProblem().getId();
		// Examples are enabled only for a non-empty id not starting with "0": "12" enables them,
		// while "0" and "05" do not.
		GetLinkListView().EnableExamples(!idStr.isEmpty() && !idStr.startsWith("0"));
	}

	protected void rearrangeView()
	{
		GetLinkListView().rearrangeContent();
	}

	public LinkedListView GetLinkListView()
	{
		// Assumes the registered view is a LinkedListView; any other view type throws
		// ClassCastException.
		return (LinkedListView) m_View;
	}

	public void OnTutorMessage()
	{
	}

	/**
	 * Field initialisers run before the constructor body, so the parser exists before any command
	 * can be executed.
	 */
	private SimpleParser	m_Parser	= new SimpleParser();

	@Override
	public void EnableInput(boolean bEnable)
	{
		// Zero delay applies the change immediately.
		EnableInput(bEnable, 0);
	}

	@Override
	public void EnableInput(boolean bEnable, int iDelayMs)
	{
		((LinkedListView) m_View).EnableProblemInput(bEnable, iDelayMs);
	}

	@Override
	public void CloseLesson()
	{
		m_View.Close();
	}

	@Override
	public void OnMessage(Message msg)
	{
		super.OnMessage(msg);

		// After the superclass handles the message, only these three ids get extra handling here.
		switch (msg.m_MessageId)
		{
			case "CreateLesson":
			{
				CreateLessonMsg lessonMsg = (CreateLessonMsg) msg;
				Map<String, String> options = MiscFuncs.ParseQueryString(lessonMsg.m_LessonOptionsStr);
				// Parameters is set statically, so the code style is global: "C++" in any letter
				// case selects C++, any other Language value selects Java, and a missing option
				// leaves the style unchanged.
				if (options.containsKey("Language"))
				{
					if (options.get("Language").compareToIgnoreCase("C++") == 0)
					{
						Parameters.setCodeStyleCpp();
					}
					else
						Parameters.setCodeStyleJava();
				}
				break;
			}
			case "DestroyLesson":
			{
				break;
			}
			case "SetBackgroundImage":
			{
				// WOE action: the image path (relative to the data directory) is in the string data
				GetLinkListView().SetBackgroundImage(msg.m_StringData);
				break;
			}
		}
	}

	@Override
	public int GetLessonId()
	{
		// This fixed id is the one used when crediting completed problems.
		return 20;
	}
}
