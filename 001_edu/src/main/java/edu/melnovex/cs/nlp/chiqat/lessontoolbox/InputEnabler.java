/*
 * Enables or disables a list of JavaFX nodes, either at once or after a delay. The delay runs on a
 * java.util.Timer whose task hands the change to the FX thread through Platform.runLater. Enable
 * records the pending state and its due time, and each new scheduled request stops the old timer,
 * so at most one change is pending.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import edu.melnovex.cs.nlp.ui.misc.IFxUiTimerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.Node;

public class InputEnabler implements IFxUiTimerHandler
{
	protected Timer m_Timer = null;
	protected TimerTask m_TimerTask = null;
	protected int m_iDelayMs = 1000;
	protected boolean m_bEnableCtrls = true;
	protected List<Node> m_InputCtrls = null;
	protected boolean m_bIsRunning = false;
	/**
	 * Due time of the pending change in epoch milliseconds; 0 means nothing is pending.
	 */
	private long m_lTargetTimeMs = 0L;

	public InputEnabler()
	{
		this.m_InputCtrls = new ArrayList<Node>();
	}

	public InputEnabler(List<Node> inputCtrls)
	{
		// The caller's list is used as given, so later changes to it affect which nodes are
		// toggled.
		this.m_InputCtrls = inputCtrls;
	}

	public void AddControl(Node ctrl)
	{
		this.m_InputCtrls.add(ctrl);
	}

	protected void StartTimer()
	{
		this.m_bIsRunning = true;
		if (this.m_Timer != null)
		{
			StopTimer();
		}
		this.m_Timer = new Timer();

		this.m_TimerTask = new TimerTask()
		{
			public void run()
			{
				// Clears the due time before the FX hop, so a later Enable is no longer held back
				// by this change.
				InputEnabler.this.StopTimer();

				Platform.runLater(new Runnable()
				{
					public void run()
					{
						InputEnabler.this.OnTimerHandler();
					}
				});
			}
		};
		this.m_Timer.schedule(this.m_TimerTask, this.m_iDelayMs);
	}

	protected void StopTimer()
	{
		this.m_lTargetTimeMs = 0L;
		if (this.m_Timer != null)
		{
			this.m_Timer.cancel();
			this.m_bIsRunning = false;
			this.m_Timer = null;
		}
	}

	public void OnTimerHandler()
	{
		SetInputCtrlState(this.m_bEnableCtrls);
	}

	public void Enable(boolean bEnable, int iDelayMs)
	{
		// Skip when the same state is already pending and due sooner than the new request
		if ((this.m_lTargetTimeMs == 0L) || (this.m_lTargetTimeMs >= System.currentTimeMillis() + iDelayMs)
				|| (bEnable != this.m_bEnableCtrls))
		{
			// Example: enable pending at now+500 and a new enable with 1000 ms gives now+500 >=
			// now+1000, false, so it is skipped; a disable request replaces it.
			if (iDelayMs > 0)
			{
				StopTimer();
				this.m_iDelayMs = iDelayMs;
				this.m_lTargetTimeMs = (System.currentTimeMillis() + iDelayMs);
				this.m_bEnableCtrls = bEnable;
				StartTimer();
			}
			else
			{
				StopTimer();
				SetInputCtrlState(bEnable);
			}
		}
	}

	private void SetInputCtrlState(boolean bEnable)
	{
		// Stopping here makes an immediate change also cancel any pending one.
		StopTimer();
		for (Node n : this.m_InputCtrls)
		{
			n.setDisable(!bEnable);
		}
	}

	private boolean IsEnabled()
	{
		for (Node n : this.m_InputCtrls)
		{
			if (n.isDisable())
			{
				return false;
			}
		}
		return true;
	}
}
