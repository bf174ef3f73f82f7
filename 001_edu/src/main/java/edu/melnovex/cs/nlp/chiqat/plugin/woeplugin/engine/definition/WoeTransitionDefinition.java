/*
 * Holds one transition: the destination step id plus pause, input and stimulus values, with
 * TransitionCondition naming the three kinds of condition.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition;

import edu.melnovex.cs.nlp.toolbox.XConfig;

public class WoeTransitionDefinition extends XConfig
{
	public int X_DestId = 0;
	public int X_PauseDuration = 1000;
	public int X_InputValue = 0;
	public int X_StimulusId = -1;

	//-------------------------------------------------------------------------

	public enum TransitionCondition
	{
		Auto,
		Pause,
		InputMatch
	}
}
