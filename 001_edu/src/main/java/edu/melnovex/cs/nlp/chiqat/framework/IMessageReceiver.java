/*
 * Callback through which receiver threads hand over each message.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public interface IMessageReceiver 
{
	public void OnMessage(Message message);
}
