/*
 * Holds a quiz identifier and a duration in seconds, defaulting to empty and -1.
 */
package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

public class LaunchQuizMsg extends Message
{
	public LaunchQuizMsg()
	{
		m_QuizUid = "";
		m_iDurationSecs = -1;
	}
	public String m_QuizUid;
	public int m_iDurationSecs;
}
