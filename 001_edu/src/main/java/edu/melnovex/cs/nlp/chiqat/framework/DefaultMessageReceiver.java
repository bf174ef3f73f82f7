/*
 * Polling thread that drains the connector's queue, passing each message to the given receiver or
 * else to its own OnMessage, then sleeps 40 ms.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public class DefaultMessageReceiver extends BaseMessageReceiver 
{
	/**
	 * These hide the base class fields of the same name; run and Shutdown use these copies.
	 */
	protected boolean m_Running = true;
	protected LocalPluginConnector m_Connector = null;
		
	public DefaultMessageReceiver(LocalPluginConnector connector, IMessageReceiver receiverObj)
	{
		super(connector, receiverObj);

		m_Connector = connector;
		m_Receiver = receiverObj;
	}
	
	public void run()
	{
		int iCount = 0;

		while (m_Running == true)
		{	
			while (true && m_Running)
			{
				Message msg = m_Connector.GetMessage();
				if (msg == null)
				{
					break;
				}	
				
				// if no receiver set ... then this obj is the receiver
				if (m_Receiver == null)
				{
					OnMessage(msg);
				}
				else
				{
					// forward to registered msg receiver

					m_Receiver.OnMessage(msg);
				}
			}

			// only wait if still running
			if (m_Running == true)
			{
				try 
				{ 
					Thread.sleep(40); 
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean Shutdown()
	{
		m_Running = false;

		// Busy-waits until the thread ends, so calling this from the thread itself, such as inside
		// OnMessage, never returns.
		while (isAlive())
		{
			try 
			{ 
				Thread.sleep(1); 
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	public void OnMessage(Message msg) 
	{
		
	}
}
