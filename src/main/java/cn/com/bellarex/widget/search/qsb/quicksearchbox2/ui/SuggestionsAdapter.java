/*
 * A CursorAdapter with no cursor at first and flags 0, so it neither requeries nor watches for
 * changes. CursorAdapter reads the _id column that every result row has.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows result rows (SuggestionsSource.COLUMNS) by their text, one line each.
 */
public class SuggestionsAdapter extends CursorAdapter {

	public SuggestionsAdapter(Context context) {
		super(context, null, 0);
	}

	/** Shows new results; the ones shown before are closed. */
	public void setSuggestions(Cursor suggestions) {
		// changeCursor closes the cursor shown before; null empties the list.
		changeCursor(suggestions);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// A platform one-line layout; bindView puts column 1, suggest_text_1, into its text1.
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
	}
}
