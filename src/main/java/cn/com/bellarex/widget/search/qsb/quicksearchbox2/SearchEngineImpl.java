/*
 * search goes to the client with the executor the source factory keeps for that source, and the
 * class owns the helper for the shortcut database. initialize must run before getShortcutDatabase
 * or close, because both use the helper it makes.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Queries each source on its own executor through the client; the shortcut store is the
 * "qsb_shortcuts.db" database, opened by initialize().
 */
public class SearchEngineImpl implements SearchEngine {

	private final Context context;
	private final SuggestionsClient client;
	private final SourceFactory sourceFactory;
	/**
	 * Null until initialize(). The database file is opened on the first getWritableDatabase call,
	 * not here.
	 */
	private SQLiteOpenHelper shortcuts;

	public SearchEngineImpl(Context context, SearchConfig config, SuggestionsClient client, SourceFactory sourceFactory) {
		this.context = context;
		this.client = client;
		this.sourceFactory = sourceFactory;
	}

	public void initialize() {
		// Schema version 1. onCreate makes the table only when the database file does not exist
		// yet.
		shortcuts = new SQLiteOpenHelper(context, "qsb_shortcuts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE shortcuts (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT, text TEXT, "
						+ "intent_data_id TEXT UNIQUE, hits INTEGER, last_hit INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Override
	public void search(SuggestionsSource source, String query, SuggestionsClient.Listener listener) {
		client.query(source, sourceFactory.getExecutor(source), query, listener);
	}

	@Override
	public SQLiteDatabase getShortcutDatabase() {
		// Every reader and writer of the store comes through here. After the first call, the
		// helper returns the database it already opened.
		return shortcuts.getWritableDatabase();
	}

	@Override
	public void close() {
		// Stops the source executors, then closes the shortcut database.
		sourceFactory.close();
		shortcuts.close();
	}
}
