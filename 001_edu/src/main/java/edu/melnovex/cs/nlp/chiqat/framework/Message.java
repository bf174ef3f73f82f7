/*
 * Routing envelope carrying a message id, source plugin and address, destination plugin or
 * controller, and a string or typed payload.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public class Message 
{
	public String m_MessageId;
	public String m_SrcPlugin;
	public int    m_iSrcIpAddress;
	/**
	 * As a signed short, ports above 32767 read negative: port 65535 is stored as -1.
	 */
	public short  m_sSrcPort;
	public String m_StringData; // could change to object?
	public String m_DestPlugin;
	public String m_DestControllerId;
	public IMessageData m_Data;
	
	public Message()
	{
		m_MessageId      = "";
		m_SrcPlugin      = "";
		m_iSrcIpAddress  = 0x00000000;
		m_sSrcPort       = 0x0000;
		m_StringData     = "";
		// An empty destination makes Router.PostMessage deliver to every local plugin and to the
		// host.
		m_DestPlugin     = "";
		m_DestControllerId  = "";
		m_Data           = null;
	}
	
	public Message(String msgId)
	{
		m_MessageId      = msgId;
		m_SrcPlugin      = "";		
		m_iSrcIpAddress  = 0x00000000;
		m_sSrcPort       = 0x0000;
		m_StringData     = "";
		m_DestPlugin     = "";		
		m_DestControllerId = "";

		m_Data           = null;
	}
	
	public Message(String msgId, IMessageData data)
	{
		m_MessageId      = msgId;
		m_SrcPlugin      = "";
		m_iSrcIpAddress  = 0x00000000;
		m_sSrcPort       = 0x0000;
		m_StringData     = "";
		m_DestPlugin     = "";
		m_DestControllerId  = "";
		m_Data           = data;
	}
}
