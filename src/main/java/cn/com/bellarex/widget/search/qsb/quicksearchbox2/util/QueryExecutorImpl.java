/*
 * Rejected tasks are swallowed, so callers never see an exception after shutdown.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A QueryExecutor on a pool; queries given after shutdown are dropped.
 */
public class QueryExecutorImpl implements QueryExecutor {

	private final ExecutorService executor;

	public QueryExecutorImpl(ExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void execute(Runnable query) {
		try {
			executor.execute(query);
		} catch (RejectedExecutionException e) {
			// shut down
		}
	}

	@Override
	public void cancelPendingQueries() {
		// Only a ThreadPoolExecutor exposes its queue. Clearing it drops queued tasks without
		// running them, while a task already running goes on. For other executors this does
		// nothing.
		if (executor instanceof ThreadPoolExecutor) {
			((ThreadPoolExecutor) executor).getQueue().clear();
		}
	}

	@Override
	public void shutdown() {
		// Interrupts the running task and drops the queued ones.
		executor.shutdownNow();
	}
}
