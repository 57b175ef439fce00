/*
 * The screen sets one listener, calls search for each new query and stop when it is done, and
 * reports picks so they can head later results.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.Cursor;

/**
 * Runs a query: the earlier picks that fit it first, then the source's suggestions; the results
 * of a query already replaced by a newer one are dropped.
 */
public interface SearchController {

	interface Listener {
		/** The rows (SuggestionsSource.COLUMNS), on the main thread. */
		void onResults(String query, Cursor results);
	}

	void setListener(Listener listener);

	void search(String query);

	/** Records that the user picked a result of the query. */
	void reportClick(String query, String text, String intentDataId);

	void stop();
}
