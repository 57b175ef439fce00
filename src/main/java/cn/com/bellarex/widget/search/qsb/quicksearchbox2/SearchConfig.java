/*
 * Fixed values for the search's limits and timing. The constructor only holds the context, and
 * release() drops it.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.content.Context;
import android.os.Process;

/**
 * The search's settings.
 */
public class SearchConfig {

	private Context context;

	public SearchConfig(Context context) {
		this.context = context;
	}

	/** Threads a source may query on at once. */
	public int getMaxThreads() {
		// Always 1, whatever the context holds.
		return 1;
	}

	/**
	 * The priority (Process.THREAD_PRIORITY_* scale) the query threads run at; the app hands it to
	 * their ThreadPolicy.
	 */
	public int getThreadPoolSize() {
		// BACKGROUND is below the default priority, so query threads give way to the UI thread.
		return Process.THREAD_PRIORITY_BACKGROUND;
	}

	/** Suggestions shown at most for one query. */
	public int getMaxResults() {
		// SuggestionsSourceImpl stops copying provider rows at this count. The picks merged in
		// ahead of them are not counted against it.
		return 30;
	}

	/** Earlier picks shown at most above the suggestions. */
	public int getMaxShortcuts() {
		// ShortcutLoader passes this as the SQL LIMIT, so at most five picks head a result.
		return 5;
	}

	/** How long an empty result waits before it replaces the shown one, while the user types. */
	public long getTypingUpdateDelayMillis() {
		// DelayingSuggestionsAdapter reads this once, in its constructor.
		return 300;
	}

	/** Drops the context it holds. */
	public void release() {
		context = null;
	}
}
