/*
 * Holds the data for one menu item: its text, the messages sent when it is chosen, the owning view
 * id and an admin-only flag.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.base;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

import java.util.ArrayList;
import java.util.List;

public class PluginMenuItemDefinition
{
	public 	String m_Text = "";
	public	List<Message>	m_Messages = null;
	public 	String	m_OwnerViewId = "";
	public	boolean	m_bAdminOnly = false;
	
	public PluginMenuItemDefinition()
	{
		
	}
	
	public PluginMenuItemDefinition(String text, Message msg, String ownerViewId)
	{
		// The single message is wrapped in a new one-element list, while the list constructor
		// stores the caller's list itself.
		List<Message> msgs = new ArrayList<Message>();
		msgs.add(msg);
		m_Text = text;
		m_Messages = msgs;
		m_OwnerViewId = ownerViewId;
	}
	
	public PluginMenuItemDefinition(String text, List<Message> msgs, String ownerViewId)
	{
		m_Text = text;
		m_Messages = msgs;
		m_OwnerViewId = ownerViewId;
	}

}
