/*
 * Entry point to the plugin system: Create checks the plugin directory and has the blueprint build
 * one instance per node, and the other methods gather views and instances from those nodes or pass
 * messages and shutdown to the shared Router. The AppDataStore made in Init is attached to the
 * blueprint before instances are created, so each plugin's Init receives it.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginManager 
{
	// top level to manage plugins

	private String m_PluginDir;
	private SystemBluePrint m_BluePrint;
	private AppDataStore m_AppDataStore;
	private String m_DataDir;
	private Router m_Router;

	/**
	 * Private, so instances come only from Create; the Router exists from construction, so
	 * SetClientHost works before or after plugins are built.
	 */
	private PluginManager()
	{
		m_PluginDir = "";
		m_BluePrint = null;
		m_AppDataStore = null;
		m_DataDir = "";
		m_Router = new Router();
	}

	public static PluginManager Create(String dataDir, String pluginDir, SystemBluePrint bluePrint)
	{
		PluginManager pluginMan = new PluginManager();

		if (pluginMan.Init(dataDir, pluginDir, bluePrint) == false)
		{
			// A failed Init yields null, which callers must check.
			pluginMan = null;
		}

		return pluginMan;
	}
	
	private boolean Init(String dataDir, String pluginDir, SystemBluePrint bluePrint)
	{      
		boolean bSuccess = false;

		m_AppDataStore = new AppDataStore();
        
        m_DataDir = dataDir;
		m_PluginDir = pluginDir;
        
        m_BluePrint = bluePrint;
        // Must come before LoadPlugins, since CreateInstances hands this store to each plugin's
        // Init.
        m_BluePrint.m_AppDataStore = m_AppDataStore;
        
        m_AppDataStore.SetValue("DataDir", m_DataDir);
        m_AppDataStore.SetValue("PluginDir", m_PluginDir);

        File f = new File(pluginDir);
        
        // A missing or non-directory plugin path fails Init, though the blueprint already holds
        // the store; otherwise the result is true, as LoadPlugins always returns true.
        if (f.isDirectory() == true)
        { 
            bSuccess = LoadPlugins();
        }
        
        return bSuccess;
	}
	
	private boolean LoadPlugins()
	{
        // create plugin instances
        m_BluePrint.CreateInstances(m_PluginDir, m_Router);

        return true;
	}
	
	public List<PluginViewDefinition> GetAllViews()
	{
		 // Views are collected in node order, skipping nodes whose plugin was not created.
		 List<PluginViewDefinition> views = new ArrayList<PluginViewDefinition>();
		 
		 for (BluePrintNode bpn: m_BluePrint.X_Nodes)
		 {
			 if (bpn.m_Instance != null)
			 {
				 List<PluginViewDefinition> pvs = bpn.m_Instance.GetViewDefinitions();
				 
				 for (PluginViewDefinition pv: pvs)
				 {
					 views.add(pv);
				 }
			 }
		 }
		 
		 return views;
	}

	// first view whose host hint has bit 0x1000 set
	public PluginViewDefinition GetDefaultView()
	{
		 List<PluginViewDefinition> views = new ArrayList<PluginViewDefinition>();

		 for (BluePrintNode bpn: m_BluePrint.X_Nodes)
		 {
			 if (bpn.m_Instance != null)
			 {
				 List<PluginViewDefinition> pvs = bpn.m_Instance.GetViewDefinitions();

				 for (PluginViewDefinition pv: pvs)
				 {
					 // Node order decides which view wins when several carry the flag; null if
					 // none does.
					 if ( (pv.m_iHostHint & PluginViewDefinition.DisplayHint_Default) != 0)
					 {
						 return pv;
					 }
				 }
			 }
		 }

		 return null;
	}
	
	public SystemBluePrint getBluePrint() 
	{
		return m_BluePrint;
	}
	
	public void SetClientHost(IPluginClientHost host)
	{
		m_Router.SetClientHost(host);
	}

	public void Shutdown()
	{
		// Destroys each registered instance; the nodes' m_Instance references are left set.
		m_Router.ShutdownLocal();
	}
	
	public List<PluginViewDefinition> FindViewDefinition(String pluginInstId, String viewTypeId)
	{
		List<PluginViewDefinition> views = new ArrayList<PluginViewDefinition>();
		 
		for (BluePrintNode bpn: m_BluePrint.X_Nodes)
		 {
			 if (bpn.m_Instance != null)
			 {
				 List<PluginViewDefinition> pvs = bpn.m_Instance.GetViewDefinitions();
				 
				 for (PluginViewDefinition pv: pvs)
				 {
					 // Both ids must match exactly and case-sensitively, unlike Router's
					 // destination matching; no match gives an empty list.
					 if ( (pv.m_ViewTypeId.compareTo(viewTypeId) == 0) &&
						  (pv.m_OwnerInstance.m_BluePrint.X_PluginInstanceId.compareTo(pluginInstId) == 0) )
					 {
						 views.add(pv);
					 }
				 }
			 }
		 }
		 
		 return views;
	}

	// returns the created plugin instances
	public List<BasePluginInstance> GetAllPluginInstances()
	{
		 List<BasePluginInstance> insts = new ArrayList<BasePluginInstance>();
		 
		 for (BluePrintNode bpn: m_BluePrint.X_Nodes)
		 {
			 if (bpn.m_Instance != null)
			 {
				 insts.add(bpn.m_Instance);
			 }
		 }
		 
		 return insts;
	}

	public boolean SendMessage(Message msg)
	{
		boolean bSuccess = m_Router.PostMessage( msg) ;
		
		return bSuccess;
	}
	
	public boolean SendMessage(List<Message> msgs)
	{
		boolean bSuccess = true;
		
		for (Message msg: msgs)
		{
			// The non-short-circuit &= posts every message even after a failure; the result is
			// true only if all were delivered, and true for an empty list.
			bSuccess &= SendMessage(msg);
		}
		
		return bSuccess;
	}
}
