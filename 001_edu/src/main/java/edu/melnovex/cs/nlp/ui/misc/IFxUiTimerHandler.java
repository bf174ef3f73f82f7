/*
 * Declares a single no-argument callback, OnTimerHandler, for implementers.
 */
package edu.melnovex.cs.nlp.ui.misc;

public interface IFxUiTimerHandler {
	void OnTimerHandler(); 
}
