package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

/**
 * This message is used to log appViewerApp messages.  The value of the log message should be in 
 * one of the text string variables where possible.  Use only small numbers for non-string message data.  
 *
 */
public class LogMsg extends Message
{
	/**
	 * Level starts at Info and all strings start empty, so readers need no null checks.
	 */
	public LogMsg()
	{
		m_Level = LogEntryLevel.Lel_Info;
		m_MsgType = "";  //Server code
		m_Arg1 = "";  //Server message data
		m_Arg2 = "";
		m_Arg3 = "";
		m_bDebug = false;
	}
	
	public enum LogEntryLevel
	{
		Lel_Info,
		Lel_Warning,
		Lel_Error
	}
	
	public LogEntryLevel	m_Level;
	public String m_MsgType;
	public String m_Arg1;
	public String m_Arg2;
	public String m_Arg3;
	public boolean m_bDebug;
	
	/**
	 * Every level currently maps to "Info", so the returned text never tells levels apart.
	 */
	public static String GetTypeStr(LogEntryLevel level)
	{
		String ret = "";
		
		switch(level)
		{
		case Lel_Info:
			ret = "Info";
			break;
		case Lel_Warning:
			ret = "Info";
			break;
		case Lel_Error:
			ret = "Info";
			break;
		}
		return ret;
	}
}
