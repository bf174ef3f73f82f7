/*
 * Per-plugin inbox and outlet: Router pushes messages into the queue, a receiver thread pulls them
 * with GetMessage, and PostMessage hands outgoing ones to the Router.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import java.util.ArrayDeque;
import java.util.NoSuchElementException;
import java.util.Queue;

public class PluginConnector
{
	protected Router m_Router;
    protected Queue<Message> m_MessageQueue;
    
	public PluginConnector()
	{
		m_Router = null;
	    m_MessageQueue = new ArrayDeque<Message>();
	}
	
	/**
	 * Returns null when the queue is empty instead of throwing.
	 */
	public Message GetMessage()
	{
		 Message msg = null;
		 
		 if (m_MessageQueue.isEmpty() == false)
		 {
			try
			{
				msg = m_MessageQueue.remove();
			}
			catch (NoSuchElementException e)
			{
				
			}
		 }
		 
		 return msg;
	}
	
	public boolean IsEmpty()
	{
		return m_MessageQueue.isEmpty();
	}
	
	/**
	 * bWait is not read; the message is always queued and true returned.
	 */
	public boolean OnMessageReceived(Message message, boolean bWait)
	{
		m_MessageQueue.add(message);

		return true;
	}

	/**
	 * Needs m_Router, which Router.RegisterConnector sets and UnregisterConnector clears.
	 */
	public boolean PostMessage(Message message)
	{
		m_Router.PostMessage(message);

		return true;
	}

	public boolean SendMessage(String dest, String message, Object data)
	{
		return false;
	}

	public boolean LocalBroadcastMessage(Message msg)
	{
		return false;
	}
	
	public boolean BroadcastMessage(Message msg)
	{
		return false;
	}
}
