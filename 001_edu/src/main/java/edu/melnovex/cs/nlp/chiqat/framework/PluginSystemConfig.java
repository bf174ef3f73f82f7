/*
 * Configurable root listing plugin instance configurations; the list starts empty.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.util.ArrayList;
import java.util.List;

public class PluginSystemConfig extends XConfig
{
	public List<PluginInstConfig> X_PluginInstances;

	public PluginSystemConfig()
	{
		X_PluginInstances = new ArrayList<PluginInstConfig>();
	}
}
