/*
 * Names a plugin instance, view type and optional view id, with flag defaults that create a
 * missing view without recreating it, allowing duplicates or making it a popup.
 */
package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

public class ShowViewMsg extends Message
{
	public ShowViewMsg()
	{
		m_PluginInstanceId = "";
		m_ViewTypeId = "";
		m_ViewId = "";
		m_bCreateIfNotExist = true;
		m_bRecreateIfExist = false;
		m_bAllowMultipleViews = false;
		m_bPopup = false;
	}
	public String m_PluginInstanceId;
	public String m_ViewTypeId;
	public String m_ViewId;  //optional specification of a unique ID for this view
	public boolean m_bCreateIfNotExist;
	public boolean m_bRecreateIfExist;
	public boolean m_bAllowMultipleViews;
	public boolean m_bPopup;
}
