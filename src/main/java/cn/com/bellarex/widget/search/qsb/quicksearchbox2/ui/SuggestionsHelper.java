package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.content.Context;
import android.database.Cursor;

/**
 * Opens what a result stands for.
 */
public interface SuggestionsHelper {

	/** row stands on the picked result (SuggestionsSource.COLUMNS); the pick is recorded. */
	void launchSuggestion(Context context, Cursor row, String query);

	/** Opens the contact behind a suggestion's intent data id. */
	void launchContact(Context context, String intentDataId);
}
