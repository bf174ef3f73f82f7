/*
 * Holds one log record, with its level stored as a short text label. It renders the record either
 * as a tab-separated data line or as a display line with a formatted timestamp. Every constructor
 * ends in the ten-argument one, which also stamps the client version taken from ChiQatServerCom.
 * Log builds these entries in Post and copies their fields one by one into server requests.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin;

import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LogEntry extends XConfig {

	//------------------------------------------------------------------------
	//      Types
	//------------------------------------------------------------------------
	public static enum EntryLevel {
		El_Info,
		El_Warning,
		El_Error
	};
	
	//------------------------------------------------------------------------
	//       Data
	//------------------------------------------------------------------------
	public long							X_TimeStamp;
	public String						X_Level;
	public boolean					X_Debug;
	public String						X_MsgType;
	public String						X_Arg1;
	public String						X_Arg2;
	public String						X_Arg3;
	public int							X_ClientVersion;
	public String						X_SessionId;
	public String						X_UserId;
	public int							X_EntryNum;
	
	public LogEntry() {
		// Default entry: time 0, info level, not debug, entry number 0, and every string empty.
		this(0, EntryLevel.El_Info, false, "", "", 0, "", "");
	}
	
	public LogEntry(long lTimeStamp, EntryLevel level, boolean bDebug, String msgType, String sessionId, int iEntryNum, String userId, String arg1) {
		// Missing arg2 and arg3 become empty strings, which both string builders skip.
		this(lTimeStamp, level, bDebug, msgType, sessionId, iEntryNum, userId, arg1, "", "");
	}
	/**
	 *      \brief Alternative constructor for allocing log messages
	 */
	public LogEntry(long lTimeStamp, EntryLevel level, boolean bDebug, String msgType, String sessionId, int iEntryNum, String userId, String arg1, String arg2, String arg3)
	{
		X_TimeStamp = lTimeStamp;
		X_Level = GetLevelStr(level);
		X_Debug = bDebug;
		X_MsgType = msgType;
		X_Arg1 = arg1;
		X_Arg2 = arg2;
		X_Arg3 = arg3;
		X_ClientVersion = ChiQatServerCom.ClientVersionNum;
		X_SessionId = sessionId;
		X_EntryNum = iEntryNum;
		X_UserId = userId;
	}
	/*!
	 *	\brief Get string representation of entry level
	 */
	static public String GetLevelStr(EntryLevel level) 
	{
		switch(level) {
			case El_Info: return("Info");
			case El_Warning: return("Warn");
			// Padded with a space so that all three labels are four characters wide.
			case El_Error: return("Err ");
		}
		// Reached only if a level is added to EntryLevel without a matching case here.
		return("Unknown");
	}
	
	/*!
	 * \brief Return data string
	 */
	public String ToDataString()
	{
		String argStr = X_Arg1;
		// Arguments are joined with "|" and empty ones are skipped; for example, arg1 "a", arg2 ""
		// and arg3 "c" give "a|c". A separator is added only when text already comes before it.
		if(X_Arg2.length()>0) 	argStr += (argStr.length()>0? "|":"")+X_Arg2;
		if(X_Arg3.length()>0) 	argStr += (argStr.length()>0? "|":"")+X_Arg3;
		// Example: "1000\tInfo\tLogin:a|c\t" for a non-debug entry, whose last field is left
		// empty.
		return(X_TimeStamp+"\t"+X_Level+"\t"+X_MsgType+":"+argStr+"\t"+(X_Debug? "Debug":""));
	}
	
	/*!
	 * \brief Return string representation for the GUI
	 */
	public String ToDisplayString()
	{
		String argStr = X_Arg1;
		if(X_Arg2.length()>0) 	argStr += (argStr.length()>0? "|":"")+X_Arg2;
		if(X_Arg3.length()>0) 	argStr += (argStr.length()>0? "|":"")+X_Arg3;
		
		DateFormat df = new SimpleDateFormat("yy:MM:dd-HH:mm:ss");
		// Formatting the long value treats it as milliseconds since the epoch.
		String timeStr = df.format(X_TimeStamp);
		// Two spaces follow the level label, and debug entries end with a "   [Debug]" suffix.
		return("["+X_Level+"]  "+timeStr+": "+X_MsgType+":"+argStr+(X_Debug? "   [Debug]":""));
	}
	
}
