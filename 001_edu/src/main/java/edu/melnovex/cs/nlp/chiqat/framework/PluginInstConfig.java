/*
 * Configurable record of one plugin instance: its instance id, type id and argument list, all
 * empty at construction.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import java.util.ArrayList;
import java.util.List;

public class PluginInstConfig 
{
	public String X_PluginInstanceId;
	public String X_PluginTypeId;
	
	public List<PluginArgument> X_Arguments;
	
	public PluginInstConfig()
	{
		X_PluginInstanceId = "";
		X_PluginTypeId = "";
		
		X_Arguments = new ArrayList<PluginArgument>();
	}
}
