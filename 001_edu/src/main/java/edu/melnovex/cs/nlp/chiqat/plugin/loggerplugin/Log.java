package edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.nlp.chiqat.server.api.ILogCommitListener;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.AddLogEntriesRequest;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds all message entries and has functionality for 
 *   writing them to a log file
 *   encoding them and committing them to the server
 */
public class Log extends XConfig implements ILogCommitListener {
	//-----------------------------------------------------------------------
	//          Data
	//-----------------------------------------------------------------------
	public List<LogEntry>	X_Entries = new ArrayList<LogEntry>();
	
	protected Lock						m_Lock = new ReentrantLock();
	
	protected static Log			s_Singleton = null;
	
	protected User						m_User = null;
	
	protected int							m_iLogEntriesSubmitted = 0;
	
	//-----------------------------------------------------------------------
	//          Initialisation etc
	//-----------------------------------------------------------------------
	/*!
	 *		\brief Initialise member vars etc
	 */
	public boolean Init() 
	{
		return true;
	}
	
	/*!
	 * 	\brief Save the log before shutting down
	 */
	public boolean Destroy() 
	{
		Save();
		return true;
	}
	
	/**
	 * Lazily creates the shared log on first use; there is no locking around creation.
	 */
	public static Log Global()
	{
		if(s_Singleton==null) {
			s_Singleton = new Log();
			s_Singleton.Init();
		}
		return s_Singleton;
	}
	
	//-----------------------------------------------------------------------
	//         Core logging functions
	//-----------------------------------------------------------------------
	/*!
	 *		\brief Set file where all logs should be written to
	 */
	public boolean SetFileOutput(String directory) 
	{
		boolean bSuccess = false;
		
		if(!MiscFuncs.IsPathDirectory(directory)) {
			MiscFuncs.CreateDirectory(directory);
		}
		
		if(MiscFuncs.IsPathDirectory(directory)) {
			// Any existing log in the directory is loaded before the file name is set, so earlier
			// entries are kept.
			Load(directory+"/CurrentLog.log");
			SetFileName(directory+"/CurrentLog.log");
		}
		
		Save();
		
		// The result is always false, whatever the directory outcome.
		return bSuccess;
	}
	/*!
	 *		\brief Post a new log message with a single argument
	 */
	public void Post(LogEntry.EntryLevel level, String msgType, String arg1, boolean bDebug)
	{
		Post(level, msgType, bDebug, arg1, "", "");
	}
	/*!
	 *		\brief Post a new log message with up to three arguments
	 */
	public void Post(LogEntry.EntryLevel level, String msgType, boolean bDebug, String arg1, String arg2, String arg3)
	{
		// Without a user, ids stay empty and the entry is only printed, never stored.
		String userId = "", sessionId = "";
		if(m_User!=null) {
			userId = ""+m_User.getId();
			sessionId = m_User.getSession();
		}
		
		// The entry number counts every post, including ones not stored, so stored entries can
		// have gaps.
		LogEntry entry = new LogEntry(MiscFuncs.GetLocalTimeMs(), level, bDebug, msgType, sessionId, ++m_iLogEntriesSubmitted, userId, arg1, arg2, arg3);
		
		PrintToView(entry);
		// The lock covers adding and saving; CommitToServer takes the same lock while it iterates
		// and clears X_Entries.
		if(m_User!=null && m_User.IsDataCollectionAllowed()) {
			m_Lock.lock();
			X_Entries.add(entry);
			SaveCacheLog();
			m_Lock.unlock();
		}
	}
	public void PostInfo(String msgType, String msg) 
	{
		Post(LogEntry.EntryLevel.El_Info, msgType, msg, false);
	}
	public void PostWarning(String msgType, String msg) 
	{
		Post(LogEntry.EntryLevel.El_Warning, msgType, msg, false);
	}
	public void PostError(String msgType, String msg) 
	{
		Post(LogEntry.EntryLevel.El_Error, msgType, msg, false);
	}
	public void PostDebugInfo(String msgType, String msg) 
	{
		Post(LogEntry.EntryLevel.El_Info, msgType, msg, true);
	}
	public void PostDebugWarning(String msgType, String msg) 
	{
		Post(LogEntry.EntryLevel.El_Warning, msgType, msg, true);
	}
	public void PostDebugError(String msgType, String msg) 
	{
		Post(LogEntry.EntryLevel.El_Error, msgType, msg, true);
	}
	/*!
	 *		\brief Save the internal cache log
	 */
	protected void SaveCacheLog()
	{
		Save();
		// This tests bit 6 of the size, not a multiple: sizes 64 to 127 all match, so every post
		// in that range triggers a commit until a successful archive clears the list.
		if((X_Entries.size() & 0x40) == 0x40) {
			//Save everything to the server 
			CommitToServer();
		}
	}
	/*!
	 * \brief Commit all current entries to the server
	 */
	public boolean CommitToServer()
	{
		return CommitToServer(null, true);
	}
	/**
	 * With com null the plugin's shared server connection is used. Only when the send succeeds and
	 * bArchiveLog is set is the current file renamed and the list emptied.
	 */
	public boolean CommitToServer(ChiQatServerCom com, boolean bArchiveLog)
	{
		m_Lock.lock();
		try {
		int iClientTime = MiscFuncs.GetLocalTimeSec();
		
		AddLogEntriesRequest req = new AddLogEntriesRequest();
		req.client_send_time = iClientTime;
		for(LogEntry entry: X_Entries) 
		{
			AddLogEntriesRequest.LogEntry e = new AddLogEntriesRequest.LogEntry();
			
			e.client_time = entry.X_TimeStamp;
			e.debug = entry.X_Debug;
			e.arg1 = MiscFuncs.EncodeEntityString(entry.X_Arg1);
			e.arg2 = MiscFuncs.EncodeEntityString(entry.X_Arg2);
			e.arg3 = MiscFuncs.EncodeEntityString(entry.X_Arg3);
			e.entry_num = entry.X_EntryNum;
			e.session_id = entry.X_SessionId;
			e.user_id = entry.X_UserId;
			
			e.level = entry.X_Level;
			e.msg_type = MiscFuncs.EncodeEntityString(entry.X_MsgType);
			e.client_version = entry.X_ClientVersion;
			req.entries.add(e);
		}
		if(com==null) com = PluginInstance.m_ChiQatServer;
		
		// The archive name swaps ".log" for "-<send time>.log", for example CurrentLog.log with
		// time 1000 becomes CurrentLog-1000.log; every ".log" in the path is replaced.
		String newFileName = (GetFileName()).replace(".log", "-"+req.client_send_time+".log");
		boolean bSuccess = com.AddLogEntries(req, this, bArchiveLog, newFileName);
		if(bSuccess && bArchiveLog) {
			// Entries are cleared only after the rename so a failed send keeps them for the next
			// attempt.
			MiscFuncs.RenameFile(this.GetFileName(), newFileName);
			X_Entries.clear();
			Save();
		}
		return bSuccess;
		} finally {
			m_Lock.unlock();
		}
	}
	//-----------------------------------------------------------------------
	//       Client/GUI interaction
	//-----------------------------------------------------------------------
	/*!
	 * \brief Put the entry into the client GUI view
	 */
	protected void PrintToView(LogEntry entry)
	{
		String displayString = entry.ToDisplayString();
		
		System.out.println(displayString);
	}
	
	//-----------------------------------------------------------------------
	//       External API
	//-----------------------------------------------------------------------
	/*!
	 * \brief Sets the current logged in user. 
	 * Logs will not be saved to the server unless a user is logged in
	 */
	public void SetUser(User user) 
	{
		m_User = user;
	}
	//-----------------------------------------------------------------------
	//     Callbacks
	//-----------------------------------------------------------------------
	
	@Override
	public void OnLogCommitResult(AddLogEntriesRequest req, boolean bSuccess, boolean bArchiveLog, String fileName) {
		// A successful archived commit renames the file again, replacing "Current" with "Previous"
		// in its name.
		if(bSuccess && bArchiveLog) { //no return result as of yet to request just rename
			MiscFuncs.RenameFile(fileName, fileName.replace("Current", "Previous"));
		}
	}
	
	
	
}
