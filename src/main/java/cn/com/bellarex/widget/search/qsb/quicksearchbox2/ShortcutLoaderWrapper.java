/*
 * Sits between the controller and the loader. The controller's stop sets the flag, and load checks
 * it on the query executor's thread.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;

/**
 * Guards the loader for the controller: after close(), or when the store cannot be read, it gives
 * no picks (an empty cursor) instead of failing.
 */
public class ShortcutLoaderWrapper {

	private final ShortcutLoader loader;
	/**
	 * volatile because close and load run on different threads.
	 */
	private volatile boolean closed;

	public ShortcutLoaderWrapper(ShortcutLoader loader) {
		this.loader = loader;
	}

	public Cursor load(String query) {
		if (!closed) {
			try {
				return loader.load(query);
			} catch (SQLiteException e) {
				// no picks
			} catch (IllegalStateException e) {
				// the store was closed
			}
		}
		// Has the same columns as real rows, so the controller merges and closes it like any other
		// cursor.
		return new MatrixCursor(SuggestionsSource.COLUMNS);
	}

	public void close() {
		closed = true;
	}
}
