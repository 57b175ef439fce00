/*
 * SuggestionsSourceImpl fills this contract from a content provider. COLUMNS is also the layout of
 * picks and merged results. Code elsewhere reads these columns by index: 1 for the text, 3 for the
 * intent data id.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.Cursor;

/**
 * Where suggestions come from. Suggestion rows have the columns _id, suggest_text_1,
 * suggest_shortcut_id and suggest_intent_data_id, in that order. The calls block, so they are
 * made off the main thread.
 */
public interface SuggestionsSource {

	String[] COLUMNS = { "_id", "suggest_text_1", "suggest_shortcut_id", "suggest_intent_data_id" };

	String getName();

	/** The suggestions for a query; never null. */
	Cursor getSuggestions(String query);

	/** Whether the suggestion a shortcut points at still exists. */
	boolean hasSuggestion(String shortcutId);

	/** The user id behind a suggestion's intent data id, or null. */
	String getUserId(String intentDataId);
}
