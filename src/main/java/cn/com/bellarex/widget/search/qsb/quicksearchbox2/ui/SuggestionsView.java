/*
 * Lets the screen use the list without knowing its type: it adds getView() to its layout, sets the
 * adapter and handles clicks.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * The list the search screen shows its results in.
 */
public interface SuggestionsView {

	View getView();

	void setSuggestionsAdapter(SuggestionsAdapter adapter);

	void setOnSuggestionClickListener(AdapterView.OnItemClickListener listener);
}
