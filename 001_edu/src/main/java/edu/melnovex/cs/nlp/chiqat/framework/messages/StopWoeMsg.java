/*
 * Identifies a playback instance and its controlling view, both defaulting to empty strings.
 */
package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

public class StopWoeMsg extends Message
{
	public StopWoeMsg()
	{
		m_PlaybackInstanceId = "";
		m_PlaybackControllerId = "";
	}
	public String m_PlaybackInstanceId;
	public String m_PlaybackControllerId; 
}
