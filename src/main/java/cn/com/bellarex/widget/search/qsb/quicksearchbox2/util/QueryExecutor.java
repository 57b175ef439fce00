/*
 * The controller queues each load here and cancels the queued ones on every new search.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.util;

/**
 * Runs search queries in the background.
 */
public interface QueryExecutor {

	void execute(Runnable query);

	/** Drops the queries not yet started. */
	void cancelPendingQueries();

	void shutdown();
}
