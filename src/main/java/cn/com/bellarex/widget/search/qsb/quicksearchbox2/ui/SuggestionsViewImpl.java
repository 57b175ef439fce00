/*
 * Builds one ListView with the application as its context, so the list can outlive a screen. The
 * setters forward to the list, so a later screen's adapter and click listener replace the earlier
 * ones.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.bellarex.LauncherApplication;

/**
 * A list view kept by the application for the search screen; each new screen takes it over from
 * the one before.
 */
public class SuggestionsViewImpl implements SuggestionsView {

	private final ListView list;

	public SuggestionsViewImpl(LauncherApplication app) {
		list = new ListView(app);
	}

	@Override
	public View getView() {
		return list;
	}

	@Override
	public void setSuggestionsAdapter(SuggestionsAdapter adapter) {
		list.setAdapter(adapter);
	}

	@Override
	public void setOnSuggestionClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}
}
