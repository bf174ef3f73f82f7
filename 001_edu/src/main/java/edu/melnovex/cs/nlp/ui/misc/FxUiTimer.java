package edu.melnovex.cs.nlp.ui.misc;

import java.util.Timer;

/**
 * A plain {@link Timer} subclass.
 * 
 */
public class FxUiTimer extends Timer{
	
	
	/**
	 * Adds no behaviour; the default Timer constructor runs its thread as non-daemon.
	 */
	public FxUiTimer() {
		super();
	}
	
}
