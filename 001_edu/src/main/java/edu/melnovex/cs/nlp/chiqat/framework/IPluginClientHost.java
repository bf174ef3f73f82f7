/*
 * Callback through which the Router delivers host-addressed messages.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public interface IPluginClientHost 
{
	public void OnPluginMessage(Message msg);
}
