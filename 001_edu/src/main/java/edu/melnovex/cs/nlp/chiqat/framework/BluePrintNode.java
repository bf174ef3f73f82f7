/*
 * Configurable description of one plugin node: its type, instance id, arguments, links to other
 * nodes and, once created, its live instance.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.util.ArrayList;
import java.util.List;

public class BluePrintNode extends XConfig 
{
	public int			X_NodeId;

	public String		X_PluginInstanceId;
	public String		X_PluginTypeId;

	public List<KeyValuePair>			X_PluginArguments;
	public List<NodeConnection>			X_NodeConnections;

	public boolean						X_Local; // whether to run in process of host (true) or created remotely (false)
	public String 						X_IpAddress;
	public int                        	X_Port;

	/**
	 * Filled by SystemBluePrint.CreateInstances only after the plugin's Init succeeds; stays null
	 * otherwise.
	 */
	public BasePluginInstance			m_Instance;

	public BluePrintNode()
	{
		X_NodeId = 0;

		X_PluginInstanceId = "";
		X_PluginTypeId     = "";

		X_PluginArguments  = new ArrayList<KeyValuePair>();
		X_NodeConnections  = new ArrayList<NodeConnection>();
		X_Local            = true;
		X_IpAddress        = "";
		X_Port             = 0;

		m_Instance         = null;
	}

	public String GetPluginArgument(String key)
	{
		// Linear scan that ignores case on the key; with duplicate keys the first wins, and a
		// missing key gives null.
		for (KeyValuePair kvp: X_PluginArguments)
		{
			if (kvp.X_Key.equalsIgnoreCase(key))
			{
				return kvp.X_Value;
			}
		}
		return null;
	}
}
