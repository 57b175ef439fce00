/*
 * Only forwards its arguments to the package-private constructor, so code outside this package can
 * make a writer.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * Makes the writer of the store of earlier picks.
 */
public class ShortcutWriterFactory {

	public static ShortcutWriter create(Context context, SearchConfig config, SearchEngine engine, ShortcutRefresher refresher,
			Handler handler, ExecutorService executor) {
		return new ShortcutWriter(context, config, engine, refresher, handler, executor);
	}
}
