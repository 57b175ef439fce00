/*
 * SourceFactoryImpl calls get() once for each new source name.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.util;

/**
 * Makes a new executor (or other object) on each call.
 */
public interface ExecutorFactory<T> {
	T get();
}
