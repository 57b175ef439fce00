/*
 * The source is queried on the given executor's thread, then the listener is posted to the
 * handler. Each call is independent of the others.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs the source's query on the executor and posts the rows to the handler's thread.
 */
public class SuggestionsClientImpl implements SuggestionsClient {

	private final Handler handler;

	public SuggestionsClientImpl(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void query(final SuggestionsSource source, Executor executor, final String query, final Listener listener) {
		// If the executor was shut down, the listener is never called for this query.
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final Cursor suggestions = source.getSuggestions(query);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The listener owns the cursor from here on; nothing in this class
							// closes it.
							listener.onSuggestions(query, suggestions);
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
			// the search is closed
		}
	}
}
