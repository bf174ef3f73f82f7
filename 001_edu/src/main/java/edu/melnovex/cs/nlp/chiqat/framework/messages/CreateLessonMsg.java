package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

/**
 * Carries what is needed to create a lesson; both strings start empty, never null.
 */
public class CreateLessonMsg extends Message
{
	public CreateLessonMsg()
	{
		m_LessonOptionsStr	 = "";
		m_PluginName	 = "";
	}
	/**
	 * Query string (key=value&...) containing any additional creation options for the lesson
	 */
	public String m_LessonOptionsStr	;
	
	/**
	 * Name of the plugin that hosts this lesson.
	 */
	public String m_PluginName	;

}
