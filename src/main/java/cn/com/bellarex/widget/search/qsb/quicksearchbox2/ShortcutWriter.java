/*
 * Every change is wrapped in a Runnable and queued on the executor, so no write runs on the
 * caller's thread. refresh scans every id and hands each one to the refresher. The refresher's
 * callback then queues a delete back on this same executor. After stop, write drops new tasks
 * instead of throwing.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Writes the store of earlier picks, one write at a time on its own executor: a pick adds a hit,
 * a pick whose suggestion is gone is removed.
 */
public class ShortcutWriter {

	private final SearchEngine engine;
	private final ShortcutRefresher refresher;
	private final ExecutorService executor;

	ShortcutWriter(Context context, SearchConfig config, SearchEngine engine, ShortcutRefresher refresher, Handler handler,
			ExecutorService executor) {
		this.engine = engine;
		this.refresher = refresher;
		this.executor = executor;
	}

	/**
	 * A RejectedExecutionException means the executor was shut down, and the write is lost without
	 * notice.
	 */
	private void write(Runnable write) {
		try {
			executor.execute(write);
		} catch (RejectedExecutionException e) {
			// stopped
		}
	}

	/** Records that a suggestion was picked for a query. */
	public void reportClick(final String query, final String text, final String intentDataId) {
		write(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = engine.getShortcutDatabase();
				// Together with the insert below, this is an upsert keyed by the UNIQUE
				// intent_data_id. A known id gets hits + 1, and the insert is then ignored. A new
				// id matches nothing here and is inserted with hits 1. For example, picking id 7
				// three times leaves one row with hits 3.
				db.execSQL("UPDATE shortcuts SET hits = hits + 1, last_hit = ?, query = ?, text = ? WHERE intent_data_id = ?",
						new Object[] { System.currentTimeMillis(), query, text, intentDataId });
				ContentValues values = new ContentValues();
				values.put("query", query);
				values.put("text", text);
				values.put("intent_data_id", intentDataId);
				values.put("hits", 1);
				values.put("last_hit", System.currentTimeMillis());
				db.insertWithOnConflict("shortcuts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		});
	}

	/** Removes the picks whose suggestion the source no longer has. */
	public void refresh(final SuggestionsSource source) {
		write(new Runnable() {
			@Override
			public void run() {
				// Reads every id up front. The deletes this triggers are only queued, not run
				// inside this task.
				Cursor c = engine.getShortcutDatabase().query("shortcuts", new String[] { "intent_data_id" }, null, null, null,
						null, null);
				try {
					while (c.moveToNext()) {
						final String id = c.getString(0);
						refresher.refresh(source, id, new Runnable() {
							@Override
							public void run() {
								// Runs on the refresher's thread, so it queues the delete instead
								// of touching the database there.
								delete(id);
							}
						});
					}
				} finally {
					c.close();
				}
			}
		});
	}

	private void delete(final String intentDataId) {
		write(new Runnable() {
			@Override
			public void run() {
				engine.getShortcutDatabase().delete("shortcuts", "intent_data_id = ?", new String[] { intentDataId });
			}
		});
	}

	public void clear() {
		write(new Runnable() {
			@Override
			public void run() {
				engine.getShortcutDatabase().delete("shortcuts", null, null);
			}
		});
	}

	public void stop() {
		// shutdown lets writes already queued finish. write drops any that come later.
		executor.shutdown();
	}
}
