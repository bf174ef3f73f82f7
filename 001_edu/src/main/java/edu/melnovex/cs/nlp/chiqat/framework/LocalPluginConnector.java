/*
 * Connector bound to one in-process plugin instance, which Router reads to match destinations and
 * to destroy on shutdown.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;

public class LocalPluginConnector extends PluginConnector
{
	protected BasePluginInstance m_PluginInstance;
		
	public LocalPluginConnector(BasePluginInstance pluginInstance)
	{    	
		m_PluginInstance = pluginInstance;
	}
}
