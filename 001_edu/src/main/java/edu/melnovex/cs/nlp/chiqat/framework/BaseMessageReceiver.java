/*
 * Abstract receiver thread holding a connector to poll and an optional receiver to forward to;
 * subclasses write the loop and the shutdown.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public abstract class BaseMessageReceiver extends Thread implements IMessageReceiver
{
	protected boolean m_Running = true;
	protected LocalPluginConnector m_Connector = null;
	protected IMessageReceiver m_Receiver = null;
	
	public BaseMessageReceiver(LocalPluginConnector connector, IMessageReceiver receiverObj)
	{
		m_Connector = connector;
		m_Receiver = receiverObj;
	}
	
	public abstract void run();
	
	public abstract boolean Shutdown();

	@Override
	public void OnMessage(Message msg) 
	{
		
	}
}
