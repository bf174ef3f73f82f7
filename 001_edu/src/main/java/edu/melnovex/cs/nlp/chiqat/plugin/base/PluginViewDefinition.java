/*
 * Describes one view a plugin can create: its class, display hint bits, title and type id, plus
 * the owning plugin instance that CreateView asks to build it.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.base;

public class PluginViewDefinition
{
	/**
	 * Hints are bit flags combined with OR, e.g. Popup|Modal gives 0x0020|0x0100 = 0x0120.
	 */
	public static final int DisplayHint_None = 0x0000;
	public static final int DisplayHint_Debug = 0x0001;
	public static final int DisplayHint_Level1 = 0x0002;
	public static final int DisplayHint_Level2 = 0x0004;
	public static final int DisplayHint_Level3 = 0x0008; 
	public static final int DisplayHint_Level4 = 0x0010;
	public static final int DisplayHint_Popup = 0x0020;
	public static final int DisplayHint_Menu = 0x0040;
	public static final int DisplayHint_Panel = 0x0080;
	public static final int DisplayHint_Modal = 0x0100;
	public static final int DisplayHint_FullScreen = 0x0400;
	public static final int DisplayHint_AutoShow = 0x0800;
	public static final int DisplayHint_Default = 0x1000;
	
	public BasePluginInstance m_OwnerInstance = null;
	
	public PluginViewDefinition(BasePluginInstance owner)
	{
		m_OwnerInstance = owner;
	}
	
	public PluginViewFx CreateView()
	{
		// A null id makes the new view use m_ViewTypeId as its id.
		return CreateView(null);
	}
	
	public PluginViewFx CreateView(String viewId)
	{
		return m_OwnerInstance.CreateView(this, viewId);
	}
	
	public Class<?> m_ViewType = null;	// A sub-class of PluginViewFx
	public int 		m_iHostHint = DisplayHint_None;
	public String 	m_Title = "";
	public String	m_ViewTypeId = "";

}
