/*
 * Polling thread that passes messages one at a time to the JavaFX application thread, waiting for
 * each to be handled before checking the queue again.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import javafx.application.Platform;

public class DelayedMessageReceiver extends BaseMessageReceiver 
{
	protected boolean m_Running = true;
	protected LocalPluginConnector m_Connector = null;
	/**
	 * Handshake flag: set before runLater and cleared by the FX task, which ends the wait loop
	 * below.
	 */
	protected boolean m_bProcessing = false;
		
	public DelayedMessageReceiver(LocalPluginConnector connector, IMessageReceiver receiverObj)
	{
		super(connector, receiverObj);
	

		m_Connector = connector;
		m_Receiver = receiverObj;
	}
	
	public void run()
	{
		while (m_Running == true)
		{	
			if (m_Connector.IsEmpty() == false)
			{
				m_bProcessing = true;
				
				// handle the message on the FX application thread
				Platform.runLater( new Runnable() 
				{
					@Override
					public void run() 
					{
						// The message is taken on the FX thread, so at most one is removed per
						// handoff, or none if the queue has emptied.
						Message msg = m_Connector.GetMessage();
						if (msg != null)
						{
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

						m_bProcessing = false;
					}});

				while (m_bProcessing)
				{
					try 
					{ 
						Thread.sleep(40); 
					} 
					catch (InterruptedException e) {}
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
		// Only clears the flag; the thread stops after its current sleep or pending handoff, and
		// false is returned.
		m_Running = false;

		return false;
	}

	@Override
	public void OnMessage(Message msg) 
	{
		
	}
}
