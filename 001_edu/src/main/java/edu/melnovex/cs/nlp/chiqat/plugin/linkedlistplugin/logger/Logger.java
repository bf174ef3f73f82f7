/*
 * Keeps each entry in a local list and hands it to a background LogConsumer that sends it to one
 * server. The constructor starts that thread and logs a login entry. Each log call stamps the
 * entry with the current time and a counter, so the login entry is number 1. Close asks the
 * consumer to finish the queue and stop.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {
	private Vector<LogElement> log;
	
	private LogConsumer m_LogThread = null;
	
	protected Logger() {
		
	}
		
	public Logger(String server_address, String user, String session) {
		log = new Vector<LogElement>();
		
		this.user = user;
		this.session = session;
		queue = new LinkedBlockingQueue<LogElement>();		
        m_LogThread=new LogConsumer(server_address, queue);
        (new Thread(m_LogThread)).start();
		log("","login","session started");		
	}
	
	public void log(String problem, String type, String data) {
		long time = System.currentTimeMillis();
		// Single quotes are doubled before the entry is stored and queued, so "it's" becomes
		// "it''s".
		data = data.replace("'", "''"); //sql escaping
		
		LogElement ele = new LogElement();
		ele.session = session;
		ele.message_num = ++message_num;
		ele.user = user;
		ele.time = time;
		ele.problem = problem;
		ele.type = type;
		ele.data = data;
		log.add(ele);
		try {
			queue.put(ele);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	private String user;
	private String session;
	private int message_num = 0;
	
	private BlockingQueue<LogElement> queue;
	
	
	public void Close() {
		m_LogThread.Shutdown();
	}
		
}
