package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

public class StudentResponseMsg extends Message
{
	public StudentResponseMsg()
	{
		// Unlike the other messages, this one sets its message ID in the constructor.
		m_MessageId = "StudentResponse";
		m_PlaybackInstanceId = "";
		m_PlaybackControllerId = "";
	}
	public String m_PlaybackInstanceId;
	public String m_PlaybackControllerId; //ET UID for the view that is controlling the playback.
}
