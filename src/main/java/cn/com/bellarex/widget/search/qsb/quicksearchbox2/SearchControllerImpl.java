/*
 * Each search first reads the picks on the query executor. Then, back on the handler's thread, it
 * asks the engine for the source's suggestions and hands the merged rows to the listener.
 * currentQuery decides staleness: each step checks the query it carries against it, so only the
 * latest search reaches the listener. Both cursors are closed once the engine replies, or the
 * picks alone once the query is found stale.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.QueryExecutor;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the picks on the query executor and the suggestions through the engine, then hands the
 * listener the picks followed by the suggestions that are not among them.
 */
public class SearchControllerImpl implements SearchController {

	private final QueryExecutor queryExecutor;
	private final Handler handler;
	private final ShortcutLoaderWrapper shortcutLoader;
	private final ShortcutWriter shortcutWriter;
	private final SearchEngine engine;
	private final SuggestionsSource source;
	private Listener listener;
	/**
	 * Written by search and stop and read inside the posted callbacks. stop sets it to null, so no
	 * query matches it afterwards.
	 */
	private String currentQuery;

	public SearchControllerImpl(SearchConfig config, QueryExecutor queryExecutor, Handler handler,
			ShortcutLoaderWrapper shortcutLoader, ShortcutWriter shortcutWriter, SearchEngine engine, SuggestionsSource source) {
		this.queryExecutor = queryExecutor;
		this.handler = handler;
		this.shortcutLoader = shortcutLoader;
		this.shortcutWriter = shortcutWriter;
		this.engine = engine;
		this.source = source;
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void search(final String query) {
		currentQuery = query;
		// Drops loads still queued for older queries. A load already running finishes, and the
		// staleness check below catches it.
		queryExecutor.cancelPendingQueries();
		queryExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Cursor shortcuts = shortcutLoader.load(query);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A newer search or stop came in while the picks loaded, so the picks are
						// closed and the source is never asked.
						if (!query.equals(currentQuery)) {
							shortcuts.close();
							return;
						}
						engine.search(source, query, new SuggestionsClient.Listener() {
							@Override
							public void onSuggestions(String q, Cursor suggestions) {
								// Checked again because the source may reply after yet another
								// search. Both cursors are closed either way, since merge has
								// already copied what it needs into its own cursor.
								if (query.equals(currentQuery) && listener != null) {
									listener.onResults(query, merge(shortcuts, suggestions));
								}
								shortcuts.close();
								suggestions.close();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Copies the picks first, then the suggestions, and skips any row whose column 3
	 * (suggest_intent_data_id) was already added. For example, picks [A, B] and suggestions [B, C]
	 * give A, B, C.
	 */
	private static Cursor merge(Cursor shortcuts, Cursor suggestions) {
		MatrixCursor merged = new MatrixCursor(SuggestionsSource.COLUMNS);
		Set<String> shown = new HashSet<String>();
		for (Cursor c : new Cursor[] { shortcuts, suggestions }) {
			// moveToPosition(-1) rewinds, so a cursor that has already been moved is still read
			// from its first row.
			for (c.moveToPosition(-1); c.moveToNext();) {
				if (shown.add(c.getString(3))) {
					merged.addRow(new Object[] { c.getLong(0), c.getString(1), c.getString(2), c.getString(3) });
				}
			}
		}
		return merged;
	}

	@Override
	public void reportClick(String query, String text, String intentDataId) {
		shortcutWriter.reportClick(query, text, intentDataId);
	}

	@Override
	public void stop() {
		currentQuery = null;
		// The wrapper's closed flag is never reset, so after stop every later load gives no picks.
		shortcutLoader.close();
		queryExecutor.cancelPendingQueries();
	}
}
