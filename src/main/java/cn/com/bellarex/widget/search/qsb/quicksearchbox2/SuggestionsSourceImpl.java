/*
 * Every call is a ContentResolver query on the app's suggestion provider. Suggestions go through
 * its search-suggest path, shortcut checks through its shortcut path, and user ids through its
 * contact URI. Suggestion rows are copied into a MatrixCursor, so the provider's cursor is closed
 * before the rows are handed on.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.com.bellarex.widget.search.qsb.FetionSuggestionProvider;

/**
 * The contacts as suggestions, from FetionSuggestionProvider (matched on nickname or pinyin).
 */
public class SuggestionsSourceImpl implements SuggestionsSource {

	/**
	 * Built from the standard SearchManager path segments, so the provider tells query requests
	 * and shortcut requests apart by path.
	 */
	private static final Uri SUGGEST_URI = Uri.parse("content://" + FetionSuggestionProvider.AUTHORITY + "/"
			+ SearchManager.SUGGEST_URI_PATH_QUERY);
	private static final Uri SHORTCUT_URI = Uri.parse("content://" + FetionSuggestionProvider.AUTHORITY + "/"
			+ SearchManager.SUGGEST_URI_PATH_SHORTCUT);

	private final Context context;
	private final SearchConfig config;

	public SuggestionsSourceImpl(Context context, SearchConfig config) {
		this.context = context;
		this.config = config;
	}

	@Override
	public String getName() {
		return "contacts";
	}

	@Override
	public Cursor getSuggestions(String query) {
		MatrixCursor result = new MatrixCursor(COLUMNS);
		// The query is passed as the only selection argument, with no selection. A null cursor
		// gives an empty result.
		Cursor c = context.getContentResolver().query(SUGGEST_URI, COLUMNS, null, new String[] { query }, null);
		if (c != null) {
			try {
				// The provider's cursor already stands on its first row.
				for (boolean row = c.moveToFirst(); row && result.getCount() < config.getMaxResults(); row = c.moveToNext()) {
					// Reached only while fewer than getMaxResults() rows have been copied, so 45
					// provider rows yield 30.
					result.addRow(new Object[] { c.getLong(0), c.getString(1), c.getString(2), c.getString(3) });
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	@Override
	public boolean hasSuggestion(String shortcutId) {
		// Only whether a cursor comes back counts, not its rows; a null cursor means false.
		Cursor c = context.getContentResolver().query(Uri.withAppendedPath(SHORTCUT_URI, shortcutId), null, null, null, null);
		if (c == null) {
			return false;
		}
		c.close();
		return true;
	}

	@Override
	public String getUserId(String intentDataId) {
		Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(FetionSuggestionProvider.CONTACT_CONTENT_URI, intentDataId), null, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			// Takes the first column of the first row; an empty cursor gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
