/*
 * Common base for plugins: Init stores the connector, blueprint node, data store and message
 * receiver, and the instance keeps lists of view definitions, created views, controllers and menu
 * items. Outgoing messages pass through the connector. Incoming messages reach OnMessage, which
 * fans them out to the registered controllers and records the logged-in user. Views are built from
 * a definition by CreateView, with OnCreatingView running before the view's Init and OnViewCreated
 * after it is added. Subclasses call the protected Init from their abstract Init before using the
 * connector or GetInstanceId.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.base;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BaseMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.IMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePluginInstance implements IMessageReceiver
{
	// All plugins will have a local bus connection to the host
	protected List<PluginViewDefinition> m_ViewDefs = new ArrayList<PluginViewDefinition>();
	protected PluginConnector m_Connector = null;
	
	protected List<PluginViewFx> m_Views = new ArrayList<PluginViewFx>();
	protected List<PluginController> m_Controllers = new ArrayList<PluginController>();
	protected User m_User = null;
	protected BaseMessageReceiver m_Receiver = null;
	
	public List<PluginMenuItemDefinition> m_MenuItemDefs = new ArrayList<PluginMenuItemDefinition>();
	public BluePrintNode m_BluePrint = null;
	public AppDataStore m_AppDataStore = null;
	protected ChiQatServerCom m_ServerCom = null;
	
	
	/**
	 * Override to fill m_ViewDefs with information about the views this plugin can create
	 */
	protected boolean Init(PluginConnector connector, List<KeyValuePair> config, BluePrintNode node, AppDataStore appDataStore, BaseMessageReceiver msgReceiver)
	{
	    // Fails when connector or node is null, leaving every field unset; config is not read
	    // here.
	    boolean bSuccess = false;
	    
        if (connector != null && node != null)
        {
            m_Connector = connector;
            m_BluePrint = node;
            m_AppDataStore = appDataStore;
            bSuccess = true;
            m_Receiver = msgReceiver;
        }
        return bSuccess;
	}
	
	public abstract boolean Init(PluginConnector connector, List<KeyValuePair> config, BluePrintNode node, AppDataStore appDataStore);
	
	public List<PluginViewDefinition> GetViewDefinitions()
	{
		return m_ViewDefs;
	}
	
	public boolean PostMessage(String dest, Message msg)
	{
	    // The destination is set only when the message has none, so an m_DestPlugin already on the
	    // message wins over dest; the passed message is modified in place.
	    if (msg.m_DestPlugin == null || msg.m_DestPlugin.isEmpty())
	    {
	        msg.m_DestPlugin = dest;
	    }
		return m_Connector.PostMessage(msg);
	}
    
    public boolean PostMessage(Message msg)
    {
        return m_Connector.PostMessage(msg);
    }
	
	public boolean SendMessage(String dest, Message msg)
	{
	    if (msg.m_DestPlugin == null || msg.m_DestPlugin.isEmpty())
	    {
	        msg.m_DestPlugin = dest;
	    }
		return m_Connector.PostMessage(msg);
	}
	
	public boolean LocalBroadcastMessage(Message msg)
	{
		return m_Connector.LocalBroadcastMessage(msg);
	}
	
	public boolean BroadcastMessage(Message msg)
	{
		return m_Connector.BroadcastMessage(msg);
	}
	
	public boolean Destroy()
	{
	    // Shuts down the receiver handed to Init, if any; the result is true either way.
	    if (m_Receiver != null)
	    {
	        m_Receiver.Shutdown();
	    }
		return true;
	}
	
	protected void OnCreatingView(PluginViewFx view, PluginViewDefinition viewDef)
	{
	    
	}
	
	protected PluginViewFx CreateView(PluginViewDefinition def, String viewId)
	{
		PluginViewFx ret = null;
		try
		{
			// OnCreatingView sees the bare instance before its Init; a view whose Init returns
			// false comes back as null and is never added to m_Views, and a reflection failure
			// leaves ret null with the same result.
			ret = (PluginViewFx)def.m_ViewType.newInstance();
			OnCreatingView(ret, def);
			if (! ret.Init(this, def, viewId) )
			{
				return null;
			}
		} 
		catch (InstantiationException | IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		if (ret != null)
		{
			m_Views.add(ret);
			OnViewCreated(ret);
		}
		return ret;
	}
	
	protected void OnViewCreated(PluginViewFx createdView)
	{
		
	}
	
	public void OnMessage(Message msg)
	{
		for (PluginController pc : m_Controllers)
		{
			// A non-empty target id limits delivery to the controller with an equal id, e.g.
			// "chat" reaches only that controller; otherwise every controller gets the message.
			if ( msg.m_DestControllerId != null && !msg.m_DestControllerId.isEmpty())
			{
				if (pc.GetControllerId().compareTo(msg.m_DestControllerId) != 0)
				{
					continue;
				}
			}
			
			pc.OnMessage(msg);
		}
		
		
		// Runs after the controllers, so while handling UserLoggedIn they still see the previous
		// m_User.
		switch(msg.m_MessageId)
		{
		
		case "UserLoggedIn":
		{
			UserLoginMessage userMsg = (UserLoginMessage)msg;
			m_User = userMsg.m_User;
		}
			break;
			
		}
		
	}
	
	public User GetLoggedInUser()
	{
		return m_User;
	}
	
	public String GetInstanceId()
	{
	    // Needs a successful Init, since m_BluePrint starts null.
	    return m_BluePrint.X_PluginInstanceId;
	}

	public void RegisterController(PluginController controller)
	{
		// Duplicates are checked by identity, so two distinct controllers sharing an id are both
		// kept and both receive untargeted messages.
		for (PluginController ctrl : m_Controllers)
		{
			if (ctrl == controller)
			{
				return;
			}
		}
		m_Controllers.add(controller);
		return;
	}
	
	public ChiQatServerCom GetServerComs()
	{
	    return m_ServerCom;
	}
}
