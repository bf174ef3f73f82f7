/*
 * Base for plugin controllers: each holds a back-reference to its plugin instance, the views bound
 * to it and an id that BasePluginInstance.OnMessage matches against a message's target controller
 * id. The LogInfo overloads build a "Log" message and post it through the instance.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.base;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;

import java.util.ArrayList;
import java.util.List;

public class PluginController
{
	protected BasePluginInstance m_PluginInstance = null;
	protected String m_ControllerId = "";
	protected List<PluginViewFx> m_Views = new ArrayList<PluginViewFx>();
		
	public PluginController(BasePluginInstance inst, String controllerId)
	{
		m_PluginInstance = inst;
		m_ControllerId = controllerId;
	}
	
	public void Destroy()
	{
		
	}
	
	public void RegisterView(PluginViewFx view)
	{
		// The view points at this controller even when it is already listed; only the list is kept
		// free of duplicate objects.
		view.SetController(this);
		for (int i = 0; i < m_Views.size(); i++)
		{
			if (m_Views.get(i) == view)
			{
				return;
			}
		}
		m_Views.add(view);
	}
	
	public String  GetControllerId()
	{
		return m_ControllerId;
	}
	
	
	public void OnMessage(Message msg)
	{
		
	}
	
	public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug)
	{
		LogInfo(level, msgType, bDebug, "", "", "");
	}
	
	public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1)
	{
		LogInfo(level, msgType, bDebug, arg1, "", "");
	}

	public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1, String arg2)
	{
		LogInfo(level, msgType, bDebug, arg1, arg2, "");
	}
	
	public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1, String arg2, String arg3)
	{
		// Shorter overloads pad missing arguments with empty strings; the message is posted
		// without a destination plugin being set here.
		LogMsg msg = new LogMsg();
		msg.m_MessageId = "Log";
		msg.m_MsgType = msgType;
		msg.m_Level = level;
		msg.m_Arg1 = arg1;
		msg.m_Arg2 = arg2;
		msg.m_Arg3 = arg3;
		msg.m_bDebug = bDebug;
		
		m_PluginInstance.PostMessage(msg);
	}

}
