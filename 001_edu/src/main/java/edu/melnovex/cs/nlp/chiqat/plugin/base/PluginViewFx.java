/*
 * JavaFX anchor pane that serves as the base for plugin views. The owner calls Init with itself,
 * the definition and an id; Init stores them and then runs the subclass's own Init. The view also
 * holds its controller and menu items, and asks the host by message to close it.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.base;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.AnchorPane;

public abstract class PluginViewFx extends AnchorPane
{
	protected BasePluginInstance m_Owner = null;
	protected PluginViewDefinition m_ViewDef = null;
	protected String m_ViewId = "";
	public List<PluginMenuItemDefinition> m_MenuItemDefs = new ArrayList<PluginMenuItemDefinition>();
	
	public PluginController m_Controller = null;
	
	
	public boolean Init(BasePluginInstance owner, PluginViewDefinition def, String viewId)
	{
		m_Owner = owner;
		m_ViewDef = def;
		// A null or empty id falls back to the type id, so a DebugView created without an id gets
		// "DebugView".
		if (viewId == null || viewId.isEmpty())
		{
			m_ViewId = def.m_ViewTypeId;
		}
		else
		{
			m_ViewId = viewId;
		}
		return Init();
	}
	
	public abstract boolean Init();
	
	public void OnMessage(Message msg)
	{
		
	}
	
	public boolean Close()
	{
		Message msg = new Message();
		msg.m_MessageId = "CloseView";
		msg.m_StringData = GetViewId();
		m_Owner.PostMessage("host", msg);
		return true;
	}
	
	public void OnViewShown()
	{
		
	}
	
	public BasePluginInstance GetOwner()
	{
		return m_Owner;
	}
	
	public String GetViewId()
	{
		return m_ViewId;
	}
	
	public String GetViewTypeId()
	{
		if (m_ViewDef != null)
		{
			return m_ViewDef.m_ViewTypeId;
		}
		return "";
	}
	
	public void SetController(PluginController controller)
	{
		m_Controller = controller;
	}
	
	public PluginController GetController()
	{
		return m_Controller;
	}
	
	public String GetTitle()
	{
		// Needs Init to have run, unlike GetViewTypeId, which returns an empty string before then.
		return m_ViewDef.m_Title;
	}
}
