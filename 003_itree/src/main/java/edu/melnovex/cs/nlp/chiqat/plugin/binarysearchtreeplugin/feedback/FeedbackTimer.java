package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;
import edu.melnovex.cs.nlp.ui.misc.IFxUiTimerHandler;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * Effectively a one-shot timer. The task stops the Timer before it hands off to the FX thread, so
 * the fixed-rate period never repeats.
 */
public class FeedbackTimer implements IFxUiTimerHandler {

	protected BinarySearchTreeController m_Controller = null;
	protected Timer m_Timer = null;
	protected TimerTask m_TimerTask = null;
	protected int m_iDurationMs = 1000;
	protected int m_iInitialDelayMs = 0;
	protected boolean m_bIsRunning = false;

	public FeedbackTimer(BinarySearchTreeController controller) {
		m_Controller = controller;
	}

	protected void StartTimer() {
		m_bIsRunning = true;
		if (m_Timer != null)
			StopTimer();
		m_Timer = new Timer();
		m_TimerTask = new TimerTask() {
			public void run() {
				// make sure the timer is not left firing, etc...
				FeedbackTimer.this.StopTimer();
				// now invoke handler on UI thread...
				Platform.runLater(new Runnable() {
					public void run() {
						FeedbackTimer.this.OnTimerHandler();
					}
				});

			}
		};
		// fire the task after the initial delay
		m_Timer.scheduleAtFixedRate(m_TimerTask, m_iInitialDelayMs, m_iDurationMs);
	}

	protected void StopTimer() {
		if (m_Timer != null) {
			m_Timer.cancel();
			m_bIsRunning = false;

			// ensure that we do NOT use it again
			m_Timer = null;
		}
	}

	/**
	 * Set the number of millis before the timer fires
	 * 
	 * @param delay the delay in milliseconds
	 */
	public void setDelay(int delay) {
		boolean bWasRunning = m_bIsRunning;
		StopTimer();
		// On a stopped timer this only stores the value, and start() uses it later.
		m_iInitialDelayMs = delay;
		if (bWasRunning) {
			StartTimer();
		}
	}

	public void start() {
		// Recorded so resume() can take the elapsed time off the delay.
		startTime = System.currentTimeMillis();
		StartTimer();
		isPaused = false;
	}

	/**
	 * Stops the timer if it's running and marks it as paused
	 */
	public void pause() {
		// Only a running timer is marked paused, so resume() after the timer has fired or been
		// stopped does nothing.
		if (m_bIsRunning) {
			StopTimer();

			isPaused = true;
		}
	}

	/**
	 * Stops the timer and removes everything
	 */
	public void stop() {
		StopTimer();

		// clear info
		startTime = 0;
		isPaused = false;
	}
	
	/**
	 * Continue the timer after it was paused. Reduces the delay by the time
	 * already elapsed, but to no less than 5 seconds
	 */
	public void resume() {
		if (isPaused) {
			// reset timer with new delay
			int originalDelay = m_iInitialDelayMs;
			int elapsedTime = (int) (System.currentTimeMillis() - startTime);
			// startTime is reset, so a later pause and resume measures from here against the
			// shortened delay.
			startTime = System.currentTimeMillis();
			// Example: a 30000 ms delay with 12000 ms elapsed restarts at 18000 ms. With 28000 ms
			// elapsed it restarts at 5000 ms.
			int newDelay = Math.max(5000, originalDelay - elapsedTime);
			m_iInitialDelayMs = newDelay;
			StartTimer();
			isPaused = false;
		}
	}

	private long startTime = 0;
	private boolean isPaused = false;

	public void OnTimerHandler() {
		m_Controller.OnFeedbackTime();
	}

}
