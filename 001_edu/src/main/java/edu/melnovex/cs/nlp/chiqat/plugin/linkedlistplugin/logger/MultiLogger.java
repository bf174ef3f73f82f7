/*
 * Fans each log call out to one Logger per server address, each with its own consumer thread,
 * counter and login entry.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger;

import java.util.Vector;

public class MultiLogger extends Logger {
	Vector<Logger> loggers = new Vector<Logger>();
	
	public MultiLogger(String[] server_addresses, String user, String session) {
		for (String sURL : server_addresses) {
			loggers.add(new Logger(sURL, user, session));	
		}
	}
	
	@Override
	public void log(String problem, String type, String data) {
		for (Logger lg : loggers)
			lg.log(problem, type, data);
	}
	
}
