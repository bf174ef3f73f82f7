/*
 * Drains a shared queue of log entries on its own thread and posts each one as a URL-encoded form
 * to a log server. Shutdown sets a flag and enqueues an empty marker, and the loop keeps sending
 * until the queue is empty.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;

class LogConsumer implements Runnable {
	BlockingQueue<LogElement> queue;
	
	/**
	 * If the URL is malformed, the stack trace is printed and construction still completes.
	 */
	public LogConsumer(String sURL, BlockingQueue<LogElement> q) {
		queue = q;
		try {
			logServerURL = new URL(sURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	private URL logServerURL;
	
	
	///// graceful shutdown
	private boolean m_bRunning = true;
	private boolean m_bShuttingDown = false;
	
	public void Shutdown() {
		m_bShuttingDown = true;
		// The marker carries no data; it wakes a blocked take() so the loop re-checks the shutdown
		// flag.
		queue.add(new LogElement(true));
	}
	
	@Override
	public void run() {
		// Failures are counted only after shutdown starts; before that, a failing entry is
		// re-queued and retried every 100 ms with no limit.
		int iSendRetries = 10;
		try {
			while (!m_bShuttingDown || !queue.isEmpty()) {
				LogElement e = queue.take();
				if (!e.m_bEmpty) {
					boolean success = sendLogElement(e);
					if (!success) {
						// re-enqueue the item and wait briefly before retrying
						queue.put(e);
						Thread.sleep(100);
						if (m_bShuttingDown) {
							if (--iSendRetries <= 0) {
								// Emptying the queue ends the loop, dropping unsent entries after
								// ten failed sends during shutdown.
								queue.clear(); // bail out
							}
						}
					}
				}
			} // end while
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		m_bRunning = false;
	}	
	
	/**
	 * Returns true only when a response line is exactly "1"; any other reply or an IOException
	 * gives false.
	 */
	public boolean sendLogElement(LogElement logElement) {
		try {
			String data = URLEncoder.encode(logElement.data, "UTF-8");
			String problem = URLEncoder.encode(logElement.problem, "UTF-8");
			String session = URLEncoder.encode(logElement.session, "UTF-8");
			String time = URLEncoder.encode(Long.toString(logElement.time), "UTF-8");
			String type = URLEncoder.encode(logElement.type, "UTF-8");
			String user = URLEncoder.encode(logElement.user, "UTF-8");
			String message_num= URLEncoder.encode(Long.toString(logElement.message_num), "UTF-8");
			URLConnection conn = logServerURL.openConnection();
			conn.setDoOutput(true);

	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write("session="+session+"&message_num="+message_num+"&user="+user+"&time="+time+"&problem="+problem+"&type="+type+"&data="+data);
	        wr.close();
	        	
	        // Get the response
	        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        String line;
	        while ((line = rd.readLine()) != null) {
	        	// SUCCESS!
	        	if ("1".equals(line)) {
	        		rd.close();
	        		return true;
	        	}
	        }
	        rd.close();
	        
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
