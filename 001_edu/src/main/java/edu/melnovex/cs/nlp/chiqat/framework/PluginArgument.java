/*
 * Configurable key/value argument entry for PluginInstConfig; both parts start empty.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.toolbox.XConfig;

public class PluginArgument extends XConfig
{
	public String X_Key;
	public String X_Value;

	public PluginArgument()
	{
		X_Key = "";
		X_Value = "";
	}
}
