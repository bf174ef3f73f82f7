/*
 * In-memory string settings map that PluginManager fills with DataDir and PluginDir for plugins;
 * GetValue gives null for missing keys.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import java.util.HashMap;
import java.util.Map;

public class AppDataStore
{
	protected Map<String, String> m_Store = new HashMap<String, String>();

	public AppDataStore()
	{
	}

	public boolean Init()
	{
		return true;
	}

	public void SetValue(String key, String val)
	{
		m_Store.put(key, val);
	}

	public String GetValue(String key)
	{
		String val = null;
		if (m_Store.containsKey(key))
		{
			val = m_Store.get(key);
		}
		return val;
	}
}
