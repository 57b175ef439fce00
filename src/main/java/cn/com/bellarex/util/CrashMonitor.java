/*
 * Once installed as the process-wide default handler, it logs each uncaught exception under the
 * tag, tells the listener, sleeps terminateDelay ms on the crashing thread, then calls
 * onTerminate. install must come first, or the listener is null.
 */
package cn.com.bellarex.util;

import cn.com.bellarex.DebugLog;

/**
 * Catches the uncaught exceptions of the process: the listener hears of each one at once, and
 * after the given delay is asked to end the process.
 */
public class CrashMonitor implements Thread.UncaughtExceptionHandler
{
	public interface CrashListener
	{
		void onException(Thread thread, Throwable ex);

		void onTerminate(Thread thread, Throwable ex);
	}

	private final String tag;
	private long terminateDelay;
	private CrashListener listener;

	public CrashMonitor(String tag)
	{
		this.tag = tag;
	}

	public void install(long terminateDelayMs, CrashListener listener)
	{
		this.terminateDelay = terminateDelayMs;
		this.listener = listener;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex)
	{
		DebugLog.error(tag, "uncaughtException in " + thread.getName() + ": " + ex);
		try
		{
			listener.onException(thread, ex);
		}
		catch (Throwable t)
		{
			DebugLog.error(tag, "onException failed: " + t);
		}
		// A failing onException is only logged, so the delay and onTerminate still follow; an
		// interrupt just ends the wait early.
		try
		{
			Thread.sleep(terminateDelay);
		}
		catch (InterruptedException e)
		{
		}
		listener.onTerminate(thread, ex);
	}
}
