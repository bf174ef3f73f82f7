package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

public class UserLoginMessage extends Message
{
	public UserLoginMessage()
	{
		// The user stays null until the sender sets it.
		m_User = null;
		m_LoginOption = "";
	}
	public User m_User;
	public String m_LoginOption;
}
