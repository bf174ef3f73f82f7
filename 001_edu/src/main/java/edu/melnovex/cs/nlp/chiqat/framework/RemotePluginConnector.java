/*
 * Connector subclass whose m_Router field hides the one Router sets.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public class RemotePluginConnector extends PluginConnector
{
	protected Router m_Router;
	
	public RemotePluginConnector()
	{
		m_Router = null;
	}
}
