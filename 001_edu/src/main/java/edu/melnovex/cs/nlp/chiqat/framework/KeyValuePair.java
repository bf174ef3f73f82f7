/*
 * Configurable key/value pair for plugin arguments, looked up by BluePrintNode.GetPluginArgument.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.toolbox.XConfig;

public class KeyValuePair extends XConfig
{
	public String X_Key;
	public String X_Value;
	
	public KeyValuePair()
	{
		X_Key = "";
		X_Value = "";
	}
}
