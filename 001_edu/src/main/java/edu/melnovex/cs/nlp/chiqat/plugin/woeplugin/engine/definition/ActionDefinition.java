/*
 * Holds one configurable action: a numeric id, which kind of action it is (from ActionType), and a
 * free-form data string; a new instance defaults to kind None.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition;

import edu.melnovex.cs.nlp.toolbox.XConfig;

public class ActionDefinition extends XConfig
{
	public enum ActionType
	{
		None,
		PrintToConsole,
		TutorMessage,
		ExecuteCommand,
		StartNodeHighlight,
		StopNodeHighlight,
		SetScratchText,
		ClearScratch,
		SetNumStateSpaces,
		HighlightUiComponent,
		SetBackgroundImage,
		SetSecondaryBackgroundImage
	}
	
	public int X_ActionId = 1;
	public ActionType X_ActionType = ActionType.None;
	public String X_DataStr = "";
}
