/*
 * Lesson controller for the recursion module, created by the plugin instance, which also gives it
 * its RecursionView through RegisterView. Action events from buttons, menu items and text fields
 * reach handle, keyed by the source's id. Lesson messages reach OnMessage, where "CreateLesson"
 * shows a welcome dialog. Text commands that start with "::" are parsed as query strings into
 * key/value maps and dispatched on their "cmd" key. The methods that touch the view cast m_View to
 * RecursionView, so RegisterView must run before them.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.IInputInterface;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

import org.controlsfx.dialog.Dialogs;

public class RecursionController extends LessonController implements EventHandler<ActionEvent>, IInputInterface
{	
	public RecursionController(BasePluginInstance inst, String controllerId)
	{
		super(inst, controllerId); 
	}

	@Override 
	public void SetUser(User user)
	{
		m_User = user; 
	}
	
	public User getUser() { return m_User; }
	
	public void RegisterView(RecursionView v)
	{
		m_View = v; 
		// The stylesheet is added each time a view is registered, using a relative resource path.
		m_View.getStylesheets().add("resources/rgMain.css");
	}
	
	
	@Override
	public void handle(ActionEvent e)
	{
		String com = "";
		// The command is the source control's id; a source of any other type leaves it empty.
		if (e.getSource() instanceof Button) {
			Button btn = (Button) e.getSource();
			com = btn.getId();
		} else if (e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem) e.getSource();
			com = item.getId();
		} else if (e.getSource() instanceof TextField) {
			TextField tf = (TextField)e.getSource();
			com = tf.getId();
		}
		
		long curTime = System.currentTimeMillis();
		// SetUser must run before any action event arrives, or m_User is null here.
		String sessionId = m_User.getSession(); 
	}
	
	
	 	
	@Override
	public void OnSetProblem(String newPid)
	{
		
	}
	
	@Override
	public void OnExample()
	{
		
	}
	

	@Override
	public void OnSubmit()
	{
		
	}
	
	@Override
	public void OnRestart()
	{
		
	}
	
	private boolean ExecuteSpecialCommand(String commandText)
	{
		boolean bSuccess = false; 
		// The two-character prefix is stripped, so "::cmd=Print&msg=hi" becomes "cmd=Print&msg=hi"
		// before parsing. A bare "::" is rejected by the length check.
		if (commandText.startsWith("::") && commandText.length() > 2)
		{			
			String strippedCmd = commandText.substring(2, commandText.length()); 
			Map<String, String> args = MiscFuncs.ParseQueryString(strippedCmd); 
			if (args.size() > 0)
			{
				ExecuteSpecialCommand(args); 
				bSuccess = true; 
			}
		}	
		bSuccess = false; 
		return bSuccess;
	}
	

	
	/**
	 * A map without a "cmd" key is ignored, and an unknown command matches no case in the switch.
	 */
	private void ExecuteSpecialCommand(Map<String, String> args)
	{
		if (args.containsKey("cmd"))
		{
			String cmd = args.get("cmd");
			int iStateSpaceId = -1; 
			
			
			
			// When "statespace" is absent, the id stays at -1.
			if (args.containsKey("statespace"))
				iStateSpaceId = MiscFuncs.IntTryParse(args.get("statespace"));
			
			switch (cmd)
			{
				case("Print"):
				{
					if (args.containsKey("msg"))
					{
						String msg = args.get("msg"); 
						System.out.println ("Special Comand: " + msg); 
					}
				}
				break; 
				case("MoveNode"):
				{
					if (args.containsKey("x") && args.containsKey("y"))
					{
						int iX = MiscFuncs.IntTryParse(args.get("x"));
						int iY = MiscFuncs.IntTryParse(args.get("y")); 
						// Both coordinates must be strictly positive, so a value of zero or less
						// is rejected.
						if (iX > 0 && iY > 0)
						{
							if (args.containsKey("val"))
							{
								String val = args.get("val"); 
							}
						}
					}
				}
				break; 
				case("Operation"):
				{
					if (args.containsKey("data"))
					{
						String dataStr = args.get("data");
						// The flag is 1 unless "record" is present and equals "false" ignoring
						// case: record=FALSE gives 0, while record=no or a missing key gives 1.
						int iRecord =  (!args.containsKey("record") || args.get("record").compareToIgnoreCase("false") != 0 ? 1 : 0); 
						
						
					}
				}
				break; 
				case("BlockOperation"):
				{					 
					// Unlike Operation, this case reads "data" without checking for it, so it
					// needs a "data" argument.
					String dataStr = args.get("data");
					boolean bRecord =  (!args.containsKey("record") || args.get("record").compareToIgnoreCase("false") != 0); 
					// A newline follows each semicolon, so "a;b" becomes "a;\nb".
					dataStr = dataStr.replace(";", ";\n"); 
				}
				break; 
				case("SetBackgroundImage"):
				{
					if (args.containsKey("path"))
					{
						String path = args.get("path"); 
					}					
				}
				break; 
			}
			
		}
	}

	
	public RecursionView GetRecursionView()
	{
		// The cast throws ClassCastException if m_View holds another view type, and it returns
		// null before RegisterView has run.
		return (RecursionView)m_View; 
	}
	

	public void OnTutorMessage()
	{
		
	}
	
	public void EnableInput(boolean bEnable)
	{
		EnableInput(bEnable, 0);
	}
	/**
	 * The one-argument overload passes a delay of 0.
	 */
	public void EnableInput(boolean bEnable, int iDelayMs)
	{
		((RecursionView)m_View).EnableProblemInput(bEnable, iDelayMs);
	}
	
	public void CloseLesson()
	{
	
		// Closing before any view is registered does nothing.
		if (m_View != null)
			m_View.Close();
	}
	
	@Override 
	public void OnMessage(Message msg)
	{
		super.OnMessage(msg);
		switch (msg.m_MessageId)
		{					
			case "CreateLesson":
				// ControlsFX shows this as an information dialog with no masthead.
				Dialogs.create().title("Welcome Message").masthead(null).
				message(" Welcome to ChiQat Recursion Module, please "
						+ "start by loading a problem and answering related questions Then you are allowed to view test cases"
						+ " of recursion graphs, where you can either trace or animate "
						+ " the execution of the given program code...")
						.showInformation(); 
				break; 
		}
	}	
}
