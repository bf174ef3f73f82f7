package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition;

import edu.melnovex.cs.nlp.toolbox.XConfig;

public class WoeGlobalEventDefinition extends XConfig
{
	public enum EventType
	{
		WoeTimeOut,
		StepTimeOut
	}
	
	public int X_Id = 0;
	public EventType X_Type = EventType.WoeTimeOut;
	public int X_NumValue = 0;
	public String X_StrValue = "";
	public int X_DestId = 0;   // event destination step id
	/**
	 * Used with X_DestId to decide where the flow continues after the event fires.
	 */
	public boolean X_ReturnToNode = false;  // if true, return to the step the event was triggered from
}
