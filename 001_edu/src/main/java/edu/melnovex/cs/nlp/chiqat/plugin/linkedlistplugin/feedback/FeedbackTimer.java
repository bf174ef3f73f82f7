/*
 * One-shot countdown that, after m_iInitialDelayMs, calls the controller's OnFeedbackTime on the
 * JavaFX application thread. pause cancels the countdown, and resume reschedules only the time
 * left, never less than five seconds. setDelay changes the delay and restarts the countdown only
 * if it was running.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;
import edu.melnovex.cs.nlp.ui.misc.IFxUiTimerHandler;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

public class FeedbackTimer implements IFxUiTimerHandler {

	protected LinkedListController m_Controller = null;
	protected Timer m_Timer = null;
	protected TimerTask m_TimerTask = null;
	protected int m_iDurationMs = 1000;
	protected int m_iInitialDelayMs = 0;
	protected boolean m_bIsRunning = false;

	public FeedbackTimer(LinkedListController controller) {
		m_Controller = controller;
	}
		
	protected void StartTimer() {
		m_bIsRunning = true;
		if (m_Timer != null) {
			StopTimer();
		}
		m_Timer = new Timer();
		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				StopTimer();
				Platform.runLater(new Runnable() {
		            @Override
		            public void run() {
		                OnTimerHandler();
		            }
		        });
			}
		};
        // Although the task is scheduled at a fixed rate, it cancels its own Timer on its first
        // run, so the handler fires once per start.
        m_Timer.scheduleAtFixedRate(m_TimerTask, m_iInitialDelayMs, m_iDurationMs);
	}

	protected void StopTimer() {
		if(m_Timer != null) {
			m_Timer.cancel();
			m_bIsRunning = false;
			m_Timer = null;
		}
	}
		
	public void setDelay(int delay) {
		boolean bWasRunning = m_bIsRunning;
		StopTimer();
		m_iInitialDelayMs = delay;
		if (bWasRunning)
			StartTimer();		
	}

	public void start() {
		startTime = System.currentTimeMillis();
		StartTimer();
		isPaused = false;
	}
	
	public void pause() {
		if (m_bIsRunning) {
			StopTimer();
			isPaused = true;
		}
	}

	public void stop() {
		StopTimer();
		startTime = 0L;
		isPaused = false;
	}

	public void resume() {
		if (isPaused) {
			int originalDelay = m_iInitialDelayMs;
			int elapsedTime = (int)(System.currentTimeMillis() - startTime); 
			startTime = System.currentTimeMillis();
			// The remaining time is computed from the stored delay, which is then overwritten. A
			// 28000 ms delay paused after 10000 ms resumes at 18000 ms, and one paused after 25000
			// ms resumes at 5000 ms.
			int newDelay = Math.max(5000, originalDelay - elapsedTime);
			m_iInitialDelayMs = newDelay;
			StartTimer();
			isPaused = false;
		}
	}

	private long startTime = 0L;
	private boolean isPaused = false;

	@Override
	public void OnTimerHandler() {
		m_Controller.OnFeedbackTime();
	}
}
