/*
 * Holds at most one deferred cursor. The runnable is posted through the list view, so it runs on
 * that view's UI thread.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.content.Context;
import android.database.Cursor;

import cn.com.bellarex.LauncherApplication;

/**
 * Shows results at once, except an empty result while rows are shown: that one waits the typing
 * delay of the search settings, so the list does not blink empty between two keystrokes. A newer
 * result cancels the wait.
 */
public class DelayingSuggestionsAdapter extends SuggestionsAdapter {

	private final SuggestionsView view;
	private final long delayMillis;
	/**
	 * Non-null only while an empty result waits. pendingSuggestions is the cursor it will show,
	 * and this class must close it if a newer result replaces it.
	 */
	private Runnable pending;
	private Cursor pendingSuggestions;

	public DelayingSuggestionsAdapter(SuggestionsView view, Context context) {
		super(context);
		this.view = view;
		this.delayMillis = ((LauncherApplication) context.getApplicationContext()).getSearchConfig().getTypingUpdateDelayMillis();
	}

	@Override
	public void setSuggestions(Cursor suggestions) {
		// Any newer call, null included, cancels the wait and closes the empty cursor that was
		// never shown.
		if (pending != null) {
			view.getView().removeCallbacks(pending);
			pendingSuggestions.close();
			pending = null;
		}
		// Example: rows are shown for "ab" and an empty result comes for "abc", so it is held 300
		// ms. If "abcd" brings rows sooner, they show at once.
		if (suggestions != null && suggestions.getCount() == 0 && getCount() > 0) {
			pendingSuggestions = suggestions;
			pending = new Runnable() {
				@Override
				public void run() {
					// Cleared first, so a later call does not close the cursor the adapter now
					// holds.
					pending = null;
					DelayingSuggestionsAdapter.super.setSuggestions(pendingSuggestions);
				}
			};
			view.getView().postDelayed(pending, delayMillis);
		} else {
			super.setSuggestions(suggestions);
		}
	}
}
