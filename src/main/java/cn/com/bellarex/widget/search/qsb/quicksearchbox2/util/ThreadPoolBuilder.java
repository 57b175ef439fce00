/*
 * Every pool has the same shape; only the thread factory differs.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds the pools the search runs its queries on.
 */
public class ThreadPoolBuilder {

	/** A pool of one thread that is let go after 10 s without work; tasks queue in order. */
	public static ExecutorService create(ThreadFactory threadFactory) {
		// Core and maximum size are both 1 and the queue is unbounded, so tasks run one at a time
		// in order and are rejected only after shutdown.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				threadFactory);
		// Without this, a core thread never times out. With it, a new thread is made for the next
		// task after an idle spell.
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
}
