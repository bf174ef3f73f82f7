/*
 * Drives the help lesson's overview screen on top of LessonController. It learns its view through
 * RegisterView. Once that view exists, StartWalkthrough posts a PlayWoe message that names the
 * tutorial recording and points playback back at this controller. Incoming SetBackgroundImage and
 * SetSecondaryBackgroundImage messages are passed to the view, with the message's string data as
 * the image path. Text commands that start with "::" are parsed into key/value pairs and
 * dispatched by their cmd value.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.helpplugin;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.PlayWoeMsg;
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

public class UiOverviewController extends LessonController implements EventHandler<ActionEvent>, IInputInterface
{
	public UiOverviewController(BasePluginInstance inst, String controllerId)
	{
		super(inst, controllerId);

	}

	public void SetUser(User user)
	{
		m_User = user;
	}

	public void RegisterView(UiOverviewView v)
	{
		m_View = v;
	}

	@Override
	public void handle(ActionEvent e)
	{
		// Stays empty when the event source is none of the three control types; otherwise it holds
		// that control's id.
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

		System.currentTimeMillis();
		m_User.getSession();
	}

	@Override
	public void OnSetProblem(String newPid)
	{
		super.OnSetProblem(newPid);
	}

	public void OnExample()
	{
		
	}

	public void OnSubmit()
	{

	}

	public void OnRestart()
	{

	}

	// Handles text of the form "::key=value&...", parsed as a query string
	private boolean ExecuteSpecialCommand(String commandText)
	{
		boolean bSuccess = false;

		// A bare "::" has length 2 and is skipped, while "::cmd=Print&msg=hi" becomes
		// "cmd=Print&msg=hi" before parsing.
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
		return false;
	}

	private void ExecuteSpecialCommand(Map<String, String> args)
	{
		if (args.containsKey("cmd"))
		{
			String cmd = args.get("cmd");
			
			// -1 marks that the statespace key is absent.
			int iStateSpaceId = -1;
			if(args.containsKey("statespace")){
				iStateSpaceId = MiscFuncs.IntTryParse(args.get("statespace"));
			}

			switch (cmd)
			{
				case "Print":
					if (args.containsKey("msg"))
					{
						String msg = args.get("msg");
						System.out.println("Special Comand: " + msg);
					}
					break;
				case "SetBackgroundImage":
					if (args.containsKey("path"))
					{
						String s = args.get("path");
					}
					break;
				case "Operation":
					if (args.containsKey("data"))
					{
						String dataStr = args.get("data");

						boolean bRecord = true;
						// Only the text false, in any letter case, turns recording off: "FALSE"
						// gives false, while "no" or a missing key keeps true.
						if(args.containsKey("record") && args.get("record").compareToIgnoreCase("false")==0)
						{
							bRecord = false;
						}
					}
					break;
				case "MoveNode":
					if (args.containsKey("x") && args.containsKey("y"))
					{
						int iX = MiscFuncs.IntTryParse(args.get("x"));
						int iY = MiscFuncs.IntTryParse(args.get("y"));
						// Both coordinates must be strictly positive, so zero is rejected as well
						// as negative values.
						if(iX > 0 && iY > 0){						
							if(args.containsKey("val"))
							{
								String s = args.get("val");
							}
						}
					}
					break;
				case "BlockOperation":
					String dataStr = args.get("data");

					boolean bRecord = true;
					if(args.containsKey("record") && args.get("record").compareToIgnoreCase("false")==0)
					{
						bRecord = false;
					}

					// Puts a line break after each semicolon, so "a;b" becomes "a;" followed by a
					// newline and then "b".
					dataStr = dataStr.replace(";", ";\n");
					break;
			}
		}
	}

	public UiOverviewView GetOverviewView()
	{
		// Valid as long as m_View was set through RegisterView, which accepts only a
		// UiOverviewView.
		return (UiOverviewView) m_View;
	}

	public void OnTutorMessage()
	{
	}

	public void EnableInput(boolean bEnable)
	{
		// Same as the two-argument form with no delay.
		EnableInput(bEnable, 0);
	}

	public void EnableInput(boolean bEnable, int iDelayMs)
	{
		((UiOverviewView) m_View).EnableProblemInput(bEnable, iDelayMs);
	}

	public void CloseLesson()
	{
		// Does nothing before a view has been registered.
		if(m_View != null)
		{
			m_View.Close();
		}
	}

	public void StartWalkthrough()
	{
		String woePath = "WalkThrough.woe";
		if(!woePath.isEmpty()){
			// With DataDir set to /data, the file resolves to
			// /data/Resources/Help/ChiQatTutorial/WalkThrough.woe.
			String woeDir = m_PluginInstance.m_AppDataStore.GetValue("DataDir") + "/Resources/Help/ChiQatTutorial/";
			String woeFile = woeDir + woePath;
			PlayWoeMsg msg = new PlayWoeMsg();
			msg.m_FilePath = woeFile;
			msg.m_MessageId = "PlayWoe";
			msg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
			// Needs m_View to be registered first; if the view is null here, this throws
			// NullPointerException.
			msg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
			m_PluginInstance.PostMessage(msg);
		}
	}

	@Override
	public void OnMessage(Message msg)
	{
		super.OnMessage(msg);

		switch (msg.m_MessageId)
		{
		case "SetBackgroundImage":
			// The image path travels in m_StringData and is resolved by the view's ShowImage.
			GetOverviewView().SetBackgroundImage(msg.m_StringData);
			break;
			
		case "SetSecondaryBackgroundImage":
			GetOverviewView().SetSecondaryBackgroundImage(msg.m_StringData);
			break;
		}
	}

	public int GetLessonId()
	{
		return 10;
	}
}
