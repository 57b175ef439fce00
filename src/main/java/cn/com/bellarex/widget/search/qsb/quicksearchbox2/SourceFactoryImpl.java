/*
 * A map from source name to executor, guarded by this object's lock. close shuts down every pooled
 * executor and empties the map, so a later getExecutor builds a new one.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.content.Context;

import cn.com.bellarex.widget.search.qsb.quicksearchbox2.util.ExecutorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Makes a source's executor from the factory on first use, keyed by the source's name.
 */
public class SourceFactoryImpl implements SourceFactory {

	private final ExecutorFactory<Executor> executorFactory;
	private final Map<String, Executor> executors = new HashMap<String, Executor>();

	public SourceFactoryImpl(Context context, ExecutorFactory<Executor> executorFactory) {
		this.executorFactory = executorFactory;
	}

	@Override
	public synchronized Executor getExecutor(SuggestionsSource source) {
		// Keyed by getName(), so two sources with the same name share one executor.
		Executor executor = executors.get(source.getName());
		if (executor == null) {
			executor = executorFactory.get();
			executors.put(source.getName(), executor);
		}
		return executor;
	}

	@Override
	public synchronized void close() {
		for (Executor executor : executors.values()) {
			// shutdownNow also interrupts a running source query and drops the queued ones.
			// Executors of other kinds are only forgotten.
			if (executor instanceof ExecutorService) {
				((ExecutorService) executor).shutdownNow();
			}
		}
		executors.clear();
	}
}
