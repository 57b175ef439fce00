package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

/**
 * Checks in the background that the suggestion an earlier pick points at still exists.
 */
public interface ShortcutRefresher {

	/** Runs onGone (on the refresher's thread) when the source no longer has the suggestion. */
	void refresh(SuggestionsSource source, String intentDataId, Runnable onGone);
}
