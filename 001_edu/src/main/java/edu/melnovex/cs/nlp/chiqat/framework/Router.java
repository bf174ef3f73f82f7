/*
 * Central dispatcher: registered connectors receive each posted message whose destination names
 * their plugin instance or is empty, and the client host receives messages addressed to it. Every
 * registered connector must be a LocalPluginConnector, since PostMessage and ShutdownLocal cast to
 * that type.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;

import java.util.ArrayList;
import java.util.List;

public class Router
{
   public List<PluginConnector> m_Connectors;
   private IPluginClientHost m_PluginHost;
   
   public Router()
   {
	   m_Connectors = new ArrayList<PluginConnector>();
	   m_PluginHost = null;
   }
   
   public boolean RegisterConnector(PluginConnector connector)
   {
	   // The identity check keeps a connector from being added twice, and the back-reference lets
	   // its PostMessage reach this router; the result is false either way.
	   if (GetConnectorIndex(connector) == -1)
	   {
		   m_Connectors.add(connector);
		   connector.m_Router = this;
	   }
	   
	   return false;
   }
   
   public boolean UnregisterConnector(PluginConnector connector)
   {
	   int iIndex = GetConnectorIndex(connector);
	   
	   if (iIndex >= 0)
	   {
		   m_Connectors.get(iIndex).m_Router = null;
		   m_Connectors.remove(iIndex);
		   
		   return true;
	   }
	   else
	   {
		   return false;
	   }
   }
   
   public int GetConnectorIndex(PluginConnector connector)
   {
	   for (int i = 0; i < m_Connectors.size(); i++)
	   {	
		   if (m_Connectors.get(i) == connector)
		   {
			   return i;
		   }
	   }
	   
	   return -1;
   }
   
   public boolean PostMessage(Message message)
   {
	   boolean bSuccess = false;

	   for (int i = 0; i < m_Connectors.size(); i++)
	   {
		   LocalPluginConnector con = (LocalPluginConnector) m_Connectors.get(i);
		   
		   // no dest plugin -- deliver to every local plugin
		   
		   BasePluginInstance inst = con.m_PluginInstance;
		   
		   // For example, destination "Parser" reaches only the plugin whose instance id equals it
		   // ignoring case, while null or empty reaches every plugin.
		   if (message.m_DestPlugin == null || message.m_DestPlugin.length() == 0 || 
			   inst.m_BluePrint.X_PluginInstanceId.equalsIgnoreCase(message.m_DestPlugin))
		   {
			   con.OnMessageReceived(message, false);
			   
			   bSuccess = true;
		   }			
	   }
	   
	   // plugin to host
	   if ( ( ((message.m_DestPlugin != null) && 
		   	   ((message.m_DestPlugin.compareToIgnoreCase("host") == 0) ||
		   	    (message.m_DestPlugin.compareToIgnoreCase("") == 0))) || 
		      (message.m_DestPlugin == null) ) && (m_PluginHost != null) )
	   {
		   // The host gets messages whose destination is "host" in any case, empty or null, so an
		   // empty destination reaches all plugins and the host.
		   m_PluginHost.OnPluginMessage(message);
		   
		   bSuccess = true;
	   }
	   
	   return bSuccess;
   }

	public void SetClientHost(IPluginClientHost host) 
	{
		m_PluginHost = host;
	}

	public void ShutdownLocal() 
	{
		   // Destroys the instances but leaves their connectors registered.
		   for (int i = 0; i < m_Connectors.size(); i++)
		   {
			   LocalPluginConnector con = (LocalPluginConnector) m_Connectors.get(i);
			   BasePluginInstance inst = con.m_PluginInstance;
			   inst.Destroy();
		   }			
	}
}
