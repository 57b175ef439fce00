package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

/**
 * Feeds the search's results to an adapter as the query changes.
 */
public interface SuggestionsPresenter {

	void bind(SuggestionsAdapter adapter);

	void onQueryChanged(String query);

	void unbind();
}
