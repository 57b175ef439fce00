/*
 * Lets the engine reach a source without blocking the main thread. The listener gets back the
 * query string it was asked for, together with the rows.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.Cursor;

import java.util.concurrent.Executor;

/**
 * Queries a source on an executor and hands the result back on the main thread.
 */
public interface SuggestionsClient {

	interface Listener {
		void onSuggestions(String query, Cursor suggestions);
	}

	void query(SuggestionsSource source, Executor executor, String query, Listener listener);
}
