/*
 * Owns the source executors and the shortcuts database. search hands a query to a source without
 * blocking, and close ends both.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs queries against the suggestion sources and keeps the store of earlier picks (table
 * shortcuts: _id, query, text, intent_data_id unique, hits, last_hit).
 */
public interface SearchEngine {

	void search(SuggestionsSource source, String query, SuggestionsClient.Listener listener);

	SQLiteDatabase getShortcutDatabase();

	void close();
}
