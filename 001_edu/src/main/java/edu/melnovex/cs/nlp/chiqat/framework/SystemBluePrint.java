/*
 * Configurable list of plugin nodes that builds itself into live plugin instances: each node's
 * type id names a jar in the plugin directory, a class is loaded from it, and every node of that
 * type gets its own instance and connector. Only instances whose Init succeeds are stored on their
 * node and registered with the Router.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class SystemBluePrint extends XConfig
{
	public List<BluePrintNode> X_Nodes;

	public AppDataStore m_AppDataStore;

	public SystemBluePrint()
	{
		X_Nodes = new ArrayList<BluePrintNode>();

		m_AppDataStore = null;
	}

	// clear out all the instances
	public void ClearAllInstances()
	{
		for (int i = 0; i < X_Nodes.size(); i++)
		{
			BluePrintNode node = X_Nodes.get(i);
			BasePluginInstance inst = node.m_Instance;

			if (node != null)
			{
				if (node.m_Instance != null)
				{
					node.m_Instance.Destroy();
					node.m_Instance = null;
				}
			}
		}
	}

	// create plugin instances for all nodes
	public void CreateInstances(String pluginDir, Router router)
	{
		// Clearing first means every node starts with no instance, so the type-sharing loop below
		// sees only unbuilt nodes.
		ClearAllInstances();
		
		for (int i = 0; i < X_Nodes.size(); i++)
		{
			BluePrintNode node = X_Nodes.get(i);
			
			if (node.m_Instance == null)
			{
				// Each jar loads once per type when Init succeeds: for nodes [A, B, A], i = 0
				// builds nodes 0 and 2, i = 1 builds node 1, and i = 2 is skipped.
				Class<?> classDef = LoadClassFromJar(pluginDir + "/" + node.X_PluginTypeId + ".jar");

				if (classDef != null)
				{
					// multiple nodes may share a single plugin type
					for (int j = i; j < X_Nodes.size(); j++)
					{
						BluePrintNode innerNode = X_Nodes.get(j);
						
						if ((innerNode.X_PluginTypeId.equalsIgnoreCase(node.X_PluginTypeId)) && 
							(innerNode.m_Instance == null))
						{
							try
							{
								BasePluginInstance obj = (BasePluginInstance) classDef.newInstance();					

								PluginConnector con = new LocalPluginConnector(obj);

								if (obj.Init(con, innerNode.X_PluginArguments, innerNode, this.m_AppDataStore) == true)
								{
									// Registration waits for a successful Init; a later node whose
									// Init failed stays empty and is retried, jar reload included,
									// when the outer loop reaches it.
									router.RegisterConnector(con);

									innerNode.m_Instance = obj;
								}
							}
							catch (Exception e)
							{
								System.out.println("Exception on initialising plugin " + node.X_PluginTypeId);
							}
						}	
					}
				}
			}
		}
	}

	@SuppressWarnings("resource")
	protected Class<?> LoadClassFromJar(String path)
	{
		Class<?>  interfaceClass = null;

		try 
		{			
			File file = new File(path);

			System.out.println("Got file '" + file.getName() + "'");

			// "Parser.jar" becomes "parser", giving the class
			// edu.melnovex.cs.nlp.chiqat.plugin.parser.PluginInstance; any failure returns null.
			String packageName = file.getName().toLowerCase();
			int iIndex = packageName.indexOf('.');
			if (iIndex > 0)
			{
				packageName = packageName.substring(0, iIndex);
			}

			URL url = file.toURI().toURL();

			URLClassLoader ClassLoader = URLClassLoader.newInstance(new URL[]{url});

			interfaceClass = Class.forName("edu.melnovex.cs.nlp.chiqat.plugin." + packageName + ".PluginInstance", true, ClassLoader);	
		} 
		catch (Exception e) 
		{
		}

		return interfaceClass;
	}
}
