package edu.melnovex.cs.nlp.toolbox;

/**
 * Manual-reset event: once set it stays set, releasing every waiter, until reset.
 */
public class ManualResetEvent
{
	protected boolean m_bSet = false;

	public ManualResetEvent(boolean bInitialState)
	{
		m_bSet = bInitialState;
	}

	public synchronized void set()
	{
		m_bSet = true;
		// notifyAll, not notify, so that every waiter wakes.
		notifyAll();
	}

	public synchronized void reset()
	{
		// No notify here: threads already waiting simply keep waiting.
		m_bSet = false;
	}

	public synchronized boolean isSet()
	{
		return m_bSet;
	}

	/**
	 * Waits until the event is set or lTimeoutMs has passed; returns whether it is set.
	 */
	public synchronized boolean waitOne(long lTimeoutMs) throws InterruptedException
	{
		long lEndMs = System.currentTimeMillis() + lTimeoutMs;
		long lLeftMs = lTimeoutMs;
		// Each pass waits only for the time that is left, so a wakeup that comes too early waits
		// again for the rest. A timeout of 0 or less returns the current state at once and never
		// calls wait(0), which would wait without limit.
		while (!m_bSet && lLeftMs > 0)
		{
			wait(lLeftMs);
			lLeftMs = lEndMs - System.currentTimeMillis();
		}
		return m_bSet;
	}
}
