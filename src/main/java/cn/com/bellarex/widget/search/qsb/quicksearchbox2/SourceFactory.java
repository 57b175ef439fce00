/*
 * The engine uses this on every search to choose where a source's query runs, and stops it from
 * its own close.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import java.util.concurrent.Executor;

/**
 * Gives each suggestion source its own executor, so a slow source holds up only itself.
 */
public interface SourceFactory {

	Executor getExecutor(SuggestionsSource source);

	/** Stops the executors. */
	void close();
}
