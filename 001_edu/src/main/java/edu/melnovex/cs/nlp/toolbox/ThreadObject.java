package edu.melnovex.cs.nlp.toolbox;

/**
 * Runs Run() on its own daemon thread; Shutdown sets m_BeginShutdownEvt, which Run should watch.
 */
public abstract class ThreadObject
{
	protected ManualResetEvent m_BeginShutdownEvt = new ManualResetEvent(false);
	protected Thread m_Thread = null;

	protected abstract void Run();

	public synchronized void Start()
	{
		// The event is cleared before the new thread starts, so a Start after Shutdown does not
		// see the old shutdown signal.
		m_BeginShutdownEvt.reset();
		m_Thread = new Thread(this::Run, getClass().getSimpleName());
		// A playback waiting for the student must not keep the program alive at exit.
		m_Thread.setDaemon(true);
		m_Thread.start();
	}

	public void Shutdown(boolean bWait)
	{
		m_BeginShutdownEvt.set();
		Thread thread = m_Thread;
		// A thread joining itself would block forever, so the worker calling Shutdown only
		// signals.
		if (bWait && thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				// Keeps the interrupt flag set and returns without waiting any longer.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Waits for evt; returns true when it is set, false when shutdown begins first.
	 */
	protected boolean WaitOnEvent(ManualResetEvent evt)
	{
		try
		{
			while (!m_BeginShutdownEvt.isSet())
			{
				// Polls in 20 ms steps, so a shutdown is noticed within about 20 ms while evt
				// stays unset.
				if (evt.waitOne(20))
					return true;
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return false;
	}
}
