/*
 * Queues each check as its own task on the executor. hasSuggestion blocks there, and onGone runs
 * on that same thread, only when the source reports the suggestion missing.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.QueryExecutor;

/**
 * Checks shortcuts on a query executor.
 */
public class ShortcutRefresherImpl implements ShortcutRefresher {

	private final QueryExecutor executor;

	public ShortcutRefresherImpl(QueryExecutor executor) {
		this.executor = executor;
	}

	@Override
	public void refresh(final SuggestionsSource source, final String intentDataId, final Runnable onGone) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!source.hasSuggestion(intentDataId)) {
					onGone.run();
				}
			}
		});
	}
}
