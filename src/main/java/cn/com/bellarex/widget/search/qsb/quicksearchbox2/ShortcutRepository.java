/*
 * A small facade for the screen: ask whether any picks exist, prune them against a source, or wipe
 * them.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

/**
 * The earlier picks as a whole.
 */
public interface ShortcutRepository {

	boolean hasHistory();

	/** Drops the picks whose suggestion is gone. */
	void refreshShortcuts(SuggestionsSource source);

	void clearHistory();
}
