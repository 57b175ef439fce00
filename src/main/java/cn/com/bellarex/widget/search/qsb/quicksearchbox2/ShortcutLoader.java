/*
 * Builds one LIKE query on the shortcuts table. The columns are aliased to match suggestion rows,
 * so the controller can merge the two by index.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.Cursor;

/**
 * Reads the earlier picks that fit a query (text or query starting with it; all for an empty
 * query), most picked first, as suggestion rows (SuggestionsSource.COLUMNS).
 */
public class ShortcutLoader {

	private final SearchConfig config;
	private final SearchEngine engine;

	public ShortcutLoader(SearchConfig config, SearchEngine engine) {
		this.config = config;
		this.engine = engine;
	}

	public Cursor load(String query) {
		// LIKE wildcards are removed from the query, not escaped, and then % is appended: "a_b"
		// becomes "ab%".
		String prefix = query.replace("%", "").replace("_", "") + "%";
		// intent_data_id fills both the shortcut column and the intent data column. Rows are
		// ordered by hits, then by the most recent hit, and limited to getMaxShortcuts().
		return engine.getShortcutDatabase().query("shortcuts",
				new String[] { "_id", "text AS suggest_text_1", "intent_data_id AS suggest_shortcut_id",
						"intent_data_id AS suggest_intent_data_id" },
				"text LIKE ? OR query LIKE ?", new String[] { prefix, prefix }, null, null, "hits DESC, last_hit DESC",
				String.valueOf(config.getMaxShortcuts()));
	}
}
