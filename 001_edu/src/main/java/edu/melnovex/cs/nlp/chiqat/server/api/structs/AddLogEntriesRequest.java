package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of log.php: a batch of log entries.
 */
public class AddLogEntriesRequest
{
	/**
	 * Seconds since the epoch when the batch was sent.
	 */
	public int client_send_time = 0;

	/**
	 * client_send_time is in seconds and client_time in milliseconds; multiply the first by 1000
	 * before comparing the two.
	 */
	public List<LogEntry> entries = new ArrayList<LogEntry>();

	public static class LogEntry
	{
		/**
		 * Milliseconds since the epoch.
		 */
		public long client_time = 0;

		public String level = "";

		public boolean debug = false;

		public String msg_type = "";

		public String arg1 = "";

		public String arg2 = "";

		public String arg3 = "";

		public int client_version = 0;

		public String session_id = "";

		public String user_id = "";

		public int entry_num = 0;
	}
}
