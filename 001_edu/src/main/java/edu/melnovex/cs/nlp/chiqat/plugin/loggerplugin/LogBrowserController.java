/*
 * Routes framework messages for the log browser: a "Log" message is shown in the registered view,
 * and a "UserLoggedIn" message records the user and logs their email. The view is attached after
 * construction through RegisterView, and until then log messages reach no view and are dropped.
 * super.OnMessage runs first for every message, so base handling always comes before the cases
 * here.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

public class LogBrowserController extends PluginController implements
		EventHandler<ActionEvent> {
	
	public LogBrowserView m_View;
	protected User m_User = null;

	public LogBrowserController(BasePluginInstance inst, String controllerId) {
		super(inst, controllerId);
		// Starts without a view; RegisterView supplies it later.
		m_View = null;
		
	}
	public void SetUser(User user) {m_User = user;} 

	public void RegisterView(LogBrowserView v) {
		m_View = v;
	}

	@Override
	public void handle(ActionEvent e) {
		String com = "";
		if(e.getSource() instanceof Button) {
			com = ((Button)e.getSource()).getId();
		} else if(e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem)e.getSource();
			com = item.getId();
		} else if(e.getSource() instanceof TextField) {
			TextField tf = (TextField)e.getSource();
			com = tf.getId();
		}
		
		long lCommandTime = System.currentTimeMillis();
		String sessionID  = m_User.getSession();
		
	}

	public LogBrowserView GetOverviewView() {
		return m_View;
	}
	@Override
	public void OnMessage(Message msg) {
		super.OnMessage(msg);
		switch(msg.m_MessageId) {
			case "Log": {
				// The id "Log" is taken to mean the message is a LogMsg, and the cast throws if it
				// is not.
				LogMsg logMsg = (LogMsg)msg;
				if(m_View!=null) {
					m_View.AddMessage(logMsg.m_Level, logMsg.m_MsgType, logMsg.m_bDebug, logMsg.m_Arg1, logMsg.m_Arg2, logMsg.m_Arg3);
				}
				break;
			}
			case "UserLoggedIn": {
				UserLoginMessage userMsg = (UserLoginMessage)msg;
				// Replaces any user set earlier through SetUser.
				m_User = userMsg.m_User;
				
				// Logs the login as a non-debug info entry with the user's email as its one
				// argument.
				LogInfo(LogMsg.LogEntryLevel.Lel_Info, "User logged in", false, m_User.getEmail());
				break;
			}
		}
	}
	
	
}
