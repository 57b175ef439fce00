/*
 * hasHistory counts rows directly, at once, on the caller's thread. refresh and clear are only
 * queued on the writer's executor, so a hasHistory call right after clearHistory can still see
 * rows.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.database.DatabaseUtils;

/**
 * Reads the store of earlier picks through the engine and changes it through the writer.
 */
public class ShortcutRepositoryImpl implements ShortcutRepository {

	private final SearchEngine engine;
	private final ShortcutWriter writer;

	public ShortcutRepositoryImpl(SearchEngine engine, ShortcutWriter writer) {
		this.engine = engine;
		this.writer = writer;
	}

	@Override
	public boolean hasHistory() {
		return DatabaseUtils.queryNumEntries(engine.getShortcutDatabase(), "shortcuts") > 0;
	}

	@Override
	public void refreshShortcuts(SuggestionsSource source) {
		writer.refresh(source);
	}

	@Override
	public void clearHistory() {
		writer.clear();
	}
}
