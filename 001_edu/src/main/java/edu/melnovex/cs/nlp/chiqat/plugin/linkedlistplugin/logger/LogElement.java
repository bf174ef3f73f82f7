/*
 * Holds one log record's fields or, when m_bEmpty is set, a data-less marker used to wake and stop
 * the consumer.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger;

class LogElement {

	public LogElement() {
		
	}

	public LogElement(boolean bEmpty) {
		m_bEmpty = bEmpty;
	}
	
	public String session;
	public int message_num;
	public String user;
	public long time;
	public String problem;
	public String type;
	public String data;
	
	@Override
	public String toString() {
		// Other records print their fields comma-joined, in the same order they are sent.
		if (m_bEmpty)
			return "";
		else
			return session + ","+ message_num + "," + user+","+time+","+problem+","+type+","+data;		
	}
	
	public boolean m_bEmpty = false;
}
