package cn.com.bellarex.filter;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters a cursor-backed adapter: the query runs on the filter thread, and the new cursor is
 * handed to the adapter on the main thread.
 */
public class CursorFilter extends Filter {

	public interface FilterCallback {
		CharSequence convertToString(Cursor cursor);

		Cursor runQueryOnBackgroundThread(CharSequence constraint);

		Cursor getCursor();

		void changeCursor(Cursor cursor);
	}

	private final FilterCallback mCallback;

	public CursorFilter(FilterCallback callback) {
		mCallback = callback;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		return mCallback.convertToString((Cursor) resultValue);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		Cursor cursor = mCallback.runQueryOnBackgroundThread(constraint);
		FilterResults results = new FilterResults();
		results.count = cursor == null ? 0 : cursor.getCount();
		results.values = cursor;
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		Cursor cursor = (Cursor) results.values;
		if (cursor != null && cursor != mCallback.getCursor()) {
			mCallback.changeCursor(cursor);
		}
	}
}
