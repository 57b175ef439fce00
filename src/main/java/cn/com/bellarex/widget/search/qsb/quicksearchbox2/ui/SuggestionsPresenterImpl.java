/*
 * bind makes this the controller's only listener, and unbind removes it. The listener reads the
 * adapter field on each result, so results arriving while no adapter is bound are closed instead
 * of shown.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.database.Cursor;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.SearchController;

/**
 * Runs each query through the application's search controller and shows the results.
 */
public class SuggestionsPresenterImpl implements SuggestionsPresenter {

	private final LauncherApplication app;
	private SuggestionsAdapter adapter;

	public SuggestionsPresenterImpl(LauncherApplication app) {
		this.app = app;
	}

	@Override
	public void bind(SuggestionsAdapter adapter) {
		this.adapter = adapter;
		app.getSearchController().setListener(new SearchController.Listener() {
			@Override
			public void onResults(String query, Cursor results) {
				if (SuggestionsPresenterImpl.this.adapter != null) {
					SuggestionsPresenterImpl.this.adapter.setSuggestions(results);
				} else {
					results.close();
				}
			}
		});
	}

	@Override
	public void onQueryChanged(String query) {
		// Searching is asynchronous; results come back through the listener set in bind.
		app.getSearchController().search(query);
	}

	@Override
	public void unbind() {
		app.getSearchController().setListener(null);
		if (adapter != null) {
			// Passing null closes the cursor being shown, and in the delaying adapter it also
			// cancels a waiting empty result.
			adapter.setSuggestions(null);
			adapter = null;
		}
	}
}
