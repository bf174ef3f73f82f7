/*
 * Holds startup settings that Program loads from the XML config file and reads to locate the data
 * directory, plugins and blueprint.
 */
package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import edu.melnovex.cs.nlp.chiqat.framework.SystemBluePrint;
import edu.melnovex.cs.nlp.toolbox.XConfig;

public class SystemConfig extends XConfig
{
	public String X_AppDataDir;
	public String X_PluginDir;
	public SystemBluePrint X_BluePrint;
	public SystemConfig()
	{
		// Program replaces this empty default with the app bin directory when that directory is
		// known.
		X_AppDataDir = "";
		X_PluginDir  = "";
		X_BluePrint  = new SystemBluePrint();
	}
}
