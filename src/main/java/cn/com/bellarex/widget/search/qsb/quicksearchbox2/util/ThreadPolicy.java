/*
 * Each thread it makes sets its own priority as its first step, then runs the pool's task.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads that run at the given Linux priority (Process.THREAD_PRIORITY_* scale, higher is
 * lower priority), so that searches do not slow the screen down.
 */
public class ThreadPolicy implements ThreadFactory {

	private final int priority;

	public ThreadPolicy(int priority) {
		this.priority = priority;
	}

	@Override
	public Thread newThread(final Runnable runnable) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				// Process.setThreadPriority(int) changes the calling thread, so it has to run
				// inside the new thread, before the task.
				Process.setThreadPriority(priority);
				runnable.run();
			}
		});
	}
}
