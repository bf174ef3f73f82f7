/*
 * Handles the JavaFX action events of the binary search tree lesson and drives a MultiModel that
 * holds the current problem, the tree state and the undo and redo stacks. Typed command text is
 * parsed into a Statement and executed on the current model, and each outcome is sent to the
 * Logger and the FeedbackManager. Text starting with "::" is a query-string special command, which
 * scripted WoE playback uses to print, move nodes, undo, redo or run operations. The view must be
 * registered before SetUser, because InitialiseModel reads the view and creates the logger that
 * every handled event uses.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.CreateLessonMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.PlayWoeMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.BinarySearchTreeView;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.PluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints.Evaluator;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback.FeedbackManager;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ITreeParser;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ParseException;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger.Logger;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import itree.misc.Constants;
import itree.misc.Parameters;
import itree.model.BinarySearchTreeModel;
import itree.model.MultiModel;
import itree.model.StateSpace;
import itree.problem.Problem;
import itree.problem.ProblemSet;
import itree.statement.Block;
import itree.statement.SimpleParser;
import itree.statement.Statement;
import itree.supermodel.SuperModelSet;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/* define links for the LessonController for the BinarySearchTreePlugin */

public class BinarySearchTreeController extends LessonController
implements EventHandler<ActionEvent>{

    static public final String COM_PROACTIVE_FEEDBACK = "proactive-feedback";
    
    /**
     * Passes a null user and modelOnly false, so the view, logger and feedback setup in
     * InitialiseModel runs once SetUser supplies a user.
     */
    public BinarySearchTreeController(PluginInstance owner, String controllerId)
    {
        this(owner, controllerId, null, false);
    }


    /**
     * With modelOnly true, InitialiseModel skips all view, logger and feedback setup. The
     * MultiModel is created here so that it exists before any other call.
     */
    public BinarySearchTreeController(PluginInstance owner, String controllerId, User user, boolean modelOnly)
    {
        super(owner, controllerId);
        m_User = user;
        m_bModelOnly = modelOnly;

        m_MultiModel = new MultiModel();
    }

    /**
     * Both checks are needed because the logger and the feedback manager are created only in
     * InitialiseModel, which does not run before SetUser and does nothing in model-only mode.
     */
    public void Destroy()
    {
        if (m_Logger!=null)
            m_Logger.Close();

        if (m_FeedbackManager!=null)
            m_FeedbackManager.Destroy();
    }
    
    @Override
    public void SetUser(User user)
    {
        super.SetUser(user);

        InitialiseModel();         //InitialiseModel() needs access to m_User, so it runs after it is set
    }

    /**
     * Keeps the view so that GetBinarySearchTreeView can cast it later; this must run before
     * SetUser, since InitialiseModel draws on the view at once.
     */
    public void RegisterView(BinarySearchTreeView view)
    {
        super.RegisterView(view);

        m_View = view;
    }

    /**
     * Puts the current model and the problem set into the view first, then calls updateView so
     * that the buttons match the empty undo and redo stacks before the welcome message is shown.
     */
    protected void InitialiseModel()
    {
        if(!m_bModelOnly)
        {
            GetBinarySearchTreeView().SetModel(m_MultiModel.getCurrentModel());
            GetBinarySearchTreeView().SetProblemSet(ProblemSet.getInstance());
            updateView();

            // The user must be set before this runs, because the logger and feedback manager both
            // read it. Each lesson start makes a new logger; the previous one's thread is ended.
            if (m_Logger != null)
                m_Logger.Close();
            // Concatenating the user id with "" turns it into the string the Logger takes.
            m_Logger = new Logger(Parameters.getLogServer(), m_User.getId()+"", m_User.getSession());
            m_FeedbackManager = new FeedbackManager(m_User, this.GetBinarySearchTreeView(), m_Logger, this);
            // The welcome message is shown with an empty problem id, because no problem is chosen
            // yet.
            m_FeedbackManager.display("", Constants.WELCOME_MESSAGE);
        }
    }



    /**
     * The command is the id of the Button, MenuItem or TextField that fired. Every event,
     * including one with an empty id, is logged against the current problem before dispatch, so
     * m_Logger must already have been created by InitialiseModel.
     */
    @Override
    public void handle(ActionEvent e)
    {
        String com = "";
        if (e.getSource() instanceof Button)
            com = ((Button) e.getSource()).getId();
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

        m_User.getSession();
        Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
        m_Logger.log(currentProblem.getId(), "event", com);

        // For "setProblem:42" the new id is "42"; replaceAll removes each occurrence of the
        // prefix.
        if (com.startsWith("setProblem:"))
        {
            String newPid = com.replaceAll("setProblem:", "");
            OnSetProblem(newPid);
        }
        else if (com.equals("restart"))
            OnRestart();
        else if (com.equals("done"))
            OnSubmit();
        else if (com.startsWith("execute") || com.startsWith("executeLine"))
        {
            // The command text is accepted in the view before the null checks, and it is logged
            // even when empty, but only non-empty text is executed.
            String currentProblemID = currentProblem.getId();
            String commandText = GetBinarySearchTreeView().getCommandText();
            GetBinarySearchTreeView().OnCommandTextAccepted();
            if (currentProblemID != null && commandText != null)
            {
                m_Logger.log(currentProblemID, "raw command:"+GetBinarySearchTreeView().commandPanelClass(), commandText);
                if (commandText.length() > 0)
                {
                    ExecuteStatement(commandText);
                }
            }
        }
        else if (com.startsWith("play"))
        {
            // Step-by-step play: the first press runs the whole statement while the model records
            // each intermediate model, and each later press shows the next recorded model.
            String currentProblemID = currentProblem.getId();
            String commandText = GetBinarySearchTreeView().getCommandText();
            if (currentProblemID != null && commandText != null)
            {
                if (m_StepByStepExecutionMode == false) {
                    // As with Execute, an empty command is never executed.
                    if (commandText.length() == 0)
                        return;
                    // The recorded list is cleared first so that its size counts only the steps of
                    // this run.
                    m_MultiModel.getCurrentModel().clearExecutedModelsList();
                    // The editor keeps the program for Undo; the line field keeps its statement
                    // for the next play.
                    if ("editor".equals(GetBinarySearchTreeView().getCommandInterfaceType()))
                        GetBinarySearchTreeView().OnCommandTextAccepted();
                    ExecuteStatement(commandText);
                    // A parse or execution error records no step, so there is nothing to play.
                    if (m_MultiModel.getCurrentModel().getExecutedModelsListSize() == 0)
                        return;
                    m_StepByStepExecutionMode = true;
                }
                // The index starts at -1, so the first press shows recorded model 0.
                m_StepByStepExecutionIndex++;
                // go to the next state, and display the model at that state.
                BinarySearchTreeModel model = m_MultiModel.getCurrentModel();
                System.out.println(model.getExecutedModelsListSize() + " :#: "+ m_StepByStepExecutionIndex);
                System.out.println(model.getStateSpaces().get(0).getGraph().toString());
                // With three recorded models the presses show models 0, 1 and 2. At index 2, which
                // equals size minus 1, the branch below runs in the same call.
                BinarySearchTreeModel m = model.getExecutedModel(m_StepByStepExecutionIndex);
                GetBinarySearchTreeView().SetModel(m);
                // On the last step the list is cleared, the index returns to -1 and the mode ends,
                // so the next press executes afresh. The view then shows the current model in
                // place of the last recorded one.
                if(m_StepByStepExecutionIndex == (model.getExecutedModelsListSize()-1)) {
                    model.clearExecutedModelsList();
                    m_StepByStepExecutionIndex = -1;
                    m_StepByStepExecutionMode = false;
                    GetBinarySearchTreeView().SetModel(m_MultiModel.getCurrentModel());
                }
            }
        }
        else if (com.equals("undo"))
            Undo(timestamp);
        else if (com.equals("redo"))
            Redo(timestamp);
        else if (com.equals("templates"))
        {
            GetBinarySearchTreeView().showTemplates();
        }
        else if (com.startsWith("template:"))
        {
            // "template:" has 9 characters, so "template:insert 5" puts "insert 5" into the
            // command field.
            GetBinarySearchTreeView().setCommandText(com.substring(9));
        }
        else if (com.equals("problems"))
        {
            GetBinarySearchTreeView().showProblemMenu();
        }
        else if (com.equals("example"))
        {
            OnExample();
        }
    }

    /**
     * Looks up the new problem in the ProblemSet singleton and gives it to the MultiModel before
     * the view is refreshed, so updateView reads the new problem's id. Choosing a problem equal to
     * the previous one produces the "Restarting" message instead of "Starting".
     */
    public void OnSetProblem(String newPid)
    {
        Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
        System.currentTimeMillis();
        m_User.getSession();

        Problem previousProblem = currentProblem;
        currentProblem = ProblemSet.getInstance().get(newPid);

        m_MultiModel.setProblem(currentProblem);

        updateView();
        rearrangeView();
        String message = (!currentProblem.equals(previousProblem))?"Starting problem "+newPid+".":"Restarting problem "+newPid+".";
        m_FeedbackManager.display(newPid, message);
    }

    /**
     * The current problem is read before CreateBlankProblem runs, so the WoE path comes from the
     * problem that was shown when Example was pressed.
     */
    @Override
    public void OnExample()
    {
        super.OnExample();

        Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();

		CreateBlankProblem();

        String woePath = currentProblem.GetWoePath();
        // An empty WoE path means the problem has no example, and no playback message is posted.
        if (!woePath.isEmpty())
        {
            String woeDir = m_PluginInstance.m_AppDataStore.GetValue("DataDir") +
                    "/Resources/BinarySearchTree/Woe/";
            String woeFile = woeDir + woePath;

            // The message names this plugin instance and this controller as the playback targets;
            // "PlayWoe" is the message id for playback.
            PlayWoeMsg msg = new PlayWoeMsg();
            msg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
            msg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
            msg.m_FilePath = woeFile;
            msg.m_MessageId = "PlayWoe";
            m_PluginInstance.PostMessage(msg);
        }
    }

    /**
     * Always plays the same tutorial file from the DataDir tutorial folder, whatever the current
     * problem is.
     */
    @Override
	public void OnTutorial()
	{
		super.OnTutorial();

		CreateBlankProblem();

		String tutorialName = "Tutorial-NoWoe1.woe";
		String tutorialPath =  m_PluginInstance.m_AppDataStore.GetValue("DataDir") +"/Resources/BinarySearchTree/Tutorial/"+tutorialName;

		PlayWoeMsg msg = new PlayWoeMsg();
		msg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
		msg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
		msg.m_FilePath = tutorialPath;
		msg.m_MessageId = "PlayWoe";

		// tell the application to play the Woe file
		m_PluginInstance.PostMessage(msg);
	}

    /**
     * Evaluates the current model while its final flag is set, sends the evaluator's feedback to
     * the FeedbackManager and logs a correct or incorrect submission.
     */
    @Override
    public void OnSubmit()
    {
        super.OnSubmit();

        Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
        BinarySearchTreeModel currentModel = m_MultiModel.getCurrentModel();
        // The final flag is set only around evaluation and feedback and is cleared again at the
        // end of this method.
        currentModel.setFinal(true);

		boolean success = Evaluator.getInstance().evaluate(currentModel);
        m_FeedbackManager.evaluatorFeedback(currentModel, Evaluator.getInstance().feedback());

		if (success)
		{
			GetBinarySearchTreeView().enableDone(false);
			// On success Done is disabled and the completion is reported under lesson 110.
			// Integer.parseInt needs a numeric problem id and throws NumberFormatException
			// otherwise.
			m_User.OnCompletedProblem(m_PluginInstance.GetServerComs(), GetLessonId(), Integer.parseInt(currentProblem.getId()));
			LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Solution Submitted", false, "Correct");
		}
        else
        {
            LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Solution Submitted", false, "Incorrect");
        }
        currentModel.setFinal(false);
    }

    /**
     * Hands the same problem to the MultiModel again, then refreshes and rearranges the view and
     * announces the restart.
     */
    @Override
    public void OnRestart()
    {
        super.OnRestart();

        Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();
        System.currentTimeMillis();
        m_User.getSession();

        m_MultiModel.setProblem(currentProblem);

        updateView();
        rearrangeView();
        m_FeedbackManager.display(currentProblem.getId(), "Restarting problem "+currentProblem.getId()+".");
    }


    /**
     * The base class runs first. The view is then refreshed so that the Undo, Redo, Done and
     * Restart buttons match the stacks after the MultiModel's redo.
     */
    @Override
    protected void Redo(long timestamp)
    {
        super.Redo(timestamp);

        m_MultiModel.getCurrentModel().getProblem();
        m_User.getSession();

        m_MultiModel.redo();

        updateView();
    }


    /**
     * Mirrors Redo: the MultiModel undoes one step and updateView resets the button states.
     */
    @Override
    protected void Undo(long timestamp)
    {
        super.Undo(timestamp);

        m_MultiModel.getCurrentModel().getProblem();
        m_User.getSession();

        m_MultiModel.undo();

        updateView();
    }

    /**
     * Resets the MultiModel with the given number of state spaces, then refreshes and rearranges
     * the view.
     */
    public void CreateBlankProblem(int iStateSpaces)
    {
        m_MultiModel.Reset(iStateSpaces);
        updateView();
        rearrangeView();
    }

    /**
     * Text starting with "::" goes to the special-command path; any other text is run as a
     * recorded operation on the default state space.
     */
    public void ExecuteStatement(String commandText)
    {
        if (commandText.startsWith("::"))
            ExecuteSpecialCommand(commandText);
        else
            ExecuteOperation(commandText, true);
    }

    protected void ExecuteOperation(String operationStr, boolean bRecord)
    {
        // -1 is the same state-space id that ExecuteSpecialCommand uses when no statespace
        // argument is given.
        ExecuteOperation(operationStr, bRecord, -1);
    }

    protected void ExecuteOperation(String operationStr, boolean bRecord, int iStateSpaceId)
    {
        Problem currentProblem = m_MultiModel.getCurrentModel().getProblem();

        // For a function-implementation problem the text is stored as the function body, and the
        // statement actually parsed and run is the problem's function call.
        if (currentProblem.isFunctionImplementation())
        {
            currentProblem.setFunctionBody(operationStr);
            operationStr = currentProblem.getFunctionCall();
        }

        Statement st = ParseToStatement(operationStr, currentProblem.getCommandInterface());

        String currentProblemID = currentProblem.getId();
        m_User.getSession();
        System.currentTimeMillis();

        // A null statement means parsing failed. MultiModel.execute returns null on success and an
        // error message otherwise.
        if (st != null)
        {
            m_Logger.log(currentProblemID, "parsed command", st.toString());

            String error = m_MultiModel.execute(st, bRecord, iStateSpaceId);

            if (error == null)
            {
                m_Logger.log(currentProblemID, "executed command", st.toString());
                // In step mode the play branch sets the displayed model, so a full refresh is
                // skipped here.
                if (!m_StepByStepExecutionMode)
                    updateView();
            }
            else
            {
                m_FeedbackManager.executionError(currentProblemID, error);
            }
        }
        else
        {
            m_Logger.log(currentProblemID, "parse failed", "parse failed");
            m_FeedbackManager.parseError(currentProblemID, operationStr, m_MultiModel.getCurrentModel());
        }
    }

    /**
     * Returns a Statement, or null when the text cannot be parsed, which the caller reports as a
     * parse error.
     */
    private Statement ParseToStatement(String operationStr, String commandInterface)
    {

        Statement st = null;

        // Editor interfaces and multi-line text (a worked example's BlockOperation) go through the
        // block parser; otherwise the simple parser runs on upper-cased text, so that path ignores case.
        if (commandInterface.contains("editor") || operationStr.contains("\n"))
        {
            Block block = null;
            // The block parser keeps static state, so initParser must be called with the text
            // before Start.
            ITreeParser.initParser(operationStr);
            try
            {
                block = ITreeParser.Start();
            }
            catch (ParseException e)
            {
                // On a ParseException the message is printed and block stays null, so null is
                // returned.
                System.out.println("Sorry, I can't understand your command.");
            }
            // An empty block is treated like a parse failure, so blank or comment-only editor text
            // gives a parse error instead of an empty execution.
            if (block != null && block.size() == 0)
                block = null;
            else if (block != null)
            {
                block.toString();
                st = block;
            }

        }
        else
        {
            st = m_Parser.parse(operationStr.toUpperCase());
        }

        return st;
    }

    /**
     * Strips the "::" prefix and parses the rest as a query string, so "::cmd=Print&msg=hi" yields
     * cmd=Print and msg=hi. Text of just "::" or text with no arguments runs nothing.
     */
    private boolean ExecuteSpecialCommand(String commandText)
    {
        boolean bSuccess = false;
        if (commandText.startsWith("::"))
        {
            if (commandText.length() > 2)
            {
                String strippedCmd = commandText.substring(2, commandText.length());
                Map<String, String> args = MiscFuncs.ParseQueryString(strippedCmd);
                if (args.size() > 0)
                {
                    ExecuteSpecialCommand(args);
                    bSuccess = true;
                }

            }
        }
        bSuccess = false;
        return bSuccess;
    }

    /**
     * Arguments without "cmd" and unknown cmd values are ignored, since the switch has no default
     * case. The statespace argument, when present, is passed on to operations and node moves.
     */
    private void ExecuteSpecialCommand(Map<String, String> args)
    {
        if (args.containsKey("cmd"))
        {
            String cmd = args.get("cmd");

            int iStateSpaceId = -1;
            if (args.containsKey("statespace"))
            {
                iStateSpaceId = MiscFuncs.IntTryParse(args.get("statespace"));
            }

            switch (cmd)
            {
                case "Print":
                {
                    if (args.containsKey("msg"))
                    {
                        String msg = args.get("msg");
                        System.out.println("Special Comand: " + msg);
                    }
                    break;
                }
                case "SetBackgroundImage":
                {
                    if (args.containsKey("path"))
                    {
                        String path = args.get("path");

                        GetBinarySearchTreeView().SetBackgroundImage(path);
                    }
                    break;
                }
                case "Redo":
                {
                    this.Redo(System.currentTimeMillis());
                    break;
                }
                case "Undo":
                {
                    this.Undo(System.currentTimeMillis());
                    break;
                }
                case "Operation":
                {
                    if (args.containsKey("data"))
                    {
                        String dataStr = args.get("data");
                        // Recording is off only when "record" equals "false" in any case:
                        // record=FALSE gives false, while record=no or a missing record gives
                        // true.
                        boolean bRecord = (args.containsKey("record") && args.get("record").compareToIgnoreCase("false") == 0) ? false : true;

                        ExecuteOperation(dataStr, bRecord, iStateSpaceId);
                    }
                    break;
                }
                case "MoveNode":
                {
                    // Option x and option y.
                    // pass it to the view and perform the move.
                    if (args.containsKey("x") && args.containsKey("y"))
                    {
                        int iX = MiscFuncs.IntTryParse(args.get("x"));
                        int iY = MiscFuncs.IntTryParse(args.get("y"));

                        // A node move happens only when both coordinates parse to values above
                        // zero and a node value is given; otherwise the command does nothing.
                        if (iX > 0 && iY > 0)
                        {
                            if (args.containsKey("val"))
                            {
                                String nodeVal = args.get("val");
                                GetBinarySearchTreeView().SetNodePositionByValue(nodeVal, iStateSpaceId, iX, iY);
                            }
                        }
                    }
                    break;
                }
                case "BlockOperation":
                {
                    if (args.containsKey("data"))
                    {
                        String dataStr = args.get("data");
                        boolean bRecord = (args.containsKey("record") && args.get("record").compareToIgnoreCase("false") == 0) ? false : true;
                        // Putting a newline after each ";" turns "a;b" into "a;\nb". The text now
                        // contains a newline, so ParseToStatement uses the block parser even for a
                        // non-editor interface.
                        dataStr = dataStr.replace(";", ";\n");
                        // A WoE script writes & as %26 in the query string.
                        dataStr = dataStr.replace("%26", "&");
                        ExecuteOperation(dataStr, bRecord, iStateSpaceId);
                    }
                    break;
                }
            }

        }
    }

    public void OnFeedbackTime()
    {
        m_MultiModel.getCurrentModel().getProblem();
        m_User.getSession();
    }

    /**
     * Execute starts enabled. Undo, Done and Restart follow the undo stack, and Done and Restart
     * also need a problem other than Problem.EMPTY, compared by reference.
     */
    protected void updateView()
    {
        GetBinarySearchTreeView().SetModel(m_MultiModel.getCurrentModel());
        GetBinarySearchTreeView().enableExecute(true);
        if (m_MultiModel.isUndoStackEmpty())
        {
            GetBinarySearchTreeView().enableUndo(false);
            GetBinarySearchTreeView().enableDone(false);
            GetBinarySearchTreeView().enableRestart(false);
        }
        else
        {
            GetBinarySearchTreeView().enableUndo(true);
            if (m_MultiModel.getProblem()!= Problem.EMPTY) {
                GetBinarySearchTreeView().enableDone(true);
                GetBinarySearchTreeView().enableRestart(true);
            }
            // In the editor interface, once any step is on the undo stack, Execute is disabled.
            if ("editor".equals(GetBinarySearchTreeView().getCommandInterfaceType()))
            {
                GetBinarySearchTreeView().enableExecute(false);
            }
        }

        if (m_MultiModel.isRedoStackEmpty())
        {
            GetBinarySearchTreeView().enableRedo(false);
        }
        else
        {
            GetBinarySearchTreeView().enableRedo(true);
            // In the editor interface, a non-empty redo stack brings back the command text in the
            // view after an undo.
            if ("editor".equals(GetBinarySearchTreeView().getCommandInterfaceType()))
            {
                GetBinarySearchTreeView().restoreCommandText();
            }
        }

        String idStr = m_MultiModel.getProblem().getId();
        // Examples are enabled only for a non-empty id: "12" enables them, while "0" or "05" do
        // not.
        GetBinarySearchTreeView().EnableExamples(!idStr.isEmpty() && !idStr.startsWith("0")); // suppress if startsWith("0")
    }

    protected void rearrangeView()
    {
        GetBinarySearchTreeView().rearrangeContent();
    }

    /**
     * Casts the inherited view, so the registered view must be a BinarySearchTreeView.
     */
    public BinarySearchTreeView GetBinarySearchTreeView()
    {
        return ((BinarySearchTreeView) m_View);
    }

    public void OnTutorMessage()
    {

    }

    /**
     * Parses commands from non-editor interfaces after they are upper-cased; the parser is reused
     * for every command.
     */
    private SimpleParser m_Parser  = new SimpleParser();
    private boolean m_bModelOnly = false;
    private MultiModel m_MultiModel;
    private SuperModelSet m_SuperModels;
    private FeedbackManager m_FeedbackManager;
    private Logger m_Logger;
    /**
     * -1 means no recorded step is shown. Play raises the index once per press and sets it back to
     * -1 after the last step.
     */
    private int m_StepByStepExecutionIndex = -1;
    /**
     * True from the first play press until the last recorded step is shown; while it is set,
     * ExecuteOperation does not refresh the view.
     */
    private boolean m_StepByStepExecutionMode = false;


    /**
     * Enables or disables problem input at once, with a delay of zero milliseconds.
     */
    public void EnableInput(boolean bEnable)
    {
        BinarySearchTreeController.this.EnableInput(bEnable, 0);
    }

    public void EnableInput(boolean bEnable, int iDelayMs)
    {
        ((BinarySearchTreeView)m_View).EnableProblemInput(bEnable, iDelayMs);
    }

    public void CloseLesson()
    {
        m_View.Close();
    }

    /**
     * On CreateLesson the lesson options are parsed as a query string. A Language value of "C++",
     * in any case, selects the C++ code style in the global Parameters, any other value selects
     * Java, and a missing Language leaves the style as it is.
     */
    @Override
    public void OnMessage(Message msg)
    {
        super.OnMessage(msg);

        switch(msg.m_MessageId)
        {
            case "CreateLesson":
            {
                CreateLessonMsg m = (CreateLessonMsg) msg;
                Map<String, String> options = MiscFuncs.ParseQueryString(m.m_LessonOptionsStr);
                if (options.containsKey("Language"))
                {
                    if (options.get("Language").compareToIgnoreCase("C++") == 0)
                        Parameters.setCodeStyleCpp();
                    else
                        Parameters.setCodeStyleJava();
                }
                break;
            }
            case "DestroyLesson":
            {
                break;
            }
        }
    }

    /**
     * The fixed lesson id sent with OnCompletedProblem when a submission is correct.
     */
    public int GetLessonId() {
        return 110;
    }
}
