package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

/**
 * Requests playback of a file; all identifiers start empty, never null.
 */
public class PlayWoeMsg extends Message
{
	public PlayWoeMsg()
	{
		m_FilePath = "";
		m_PlaybackInstanceId = "";
		m_PlaybackControllerId = "";
	}
	public String m_FilePath;
	public String m_PlaybackInstanceId;
	public String m_PlaybackControllerId; //ET UID for the view that is controlling the playback.
}
