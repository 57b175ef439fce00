/*
 * Runs Runnables after a delay on one dedicated HandlerThread and keeps each task that has not
 * started yet in a map under an int key, so it can be listed or cancelled. A read-write lock
 * guards the map. Each post uses the Runnable itself as its Handler token, which is how
 * cancellation finds it. cancelAll ends the thread, and after that this instance runs nothing
 * more.
 */
package cn.com.bellarex.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 延时任务调度，线程安全
 * 
 */
public final class DelayedTaskScheduler {

		private final Handler handler;
		private final Looper looper;
		private final Map<Integer, Runnable> pendingRunnables;
		private final ReentrantReadWriteLock lock;

		public DelayedTaskScheduler(String threadName) {

			// getLooper waits until the new thread has its looper, so handler is ready once the
			// constructor returns.
			HandlerThread handlerThread = new HandlerThread(threadName,
					3);
			handlerThread.start();
			looper = handlerThread.getLooper();
			handler = new Handler(looper);

			pendingRunnables = new LinkedHashMap<Integer, Runnable>();
			lock = new ReentrantReadWriteLock();
		}

		/**
		 * A new task with an existing key replaces the map entry, but the older runnable stays
		 * posted and can no longer be cancelled. An entry is removed when its task starts running.
		 */
		public void scheduleWithKey(final int key, final Runnable r, long delayMillis) {

			lock.writeLock().lock();

			try {

				// The wrapper is posted with r as its token, so removeCallbacksAndMessages(r)
				// cancels it. The identity check keeps the map entry of a newer task stored under
				// the same key, and r runs after the lock is released.
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						lock.writeLock().lock();
						try {
							if (pendingRunnables.get(key) == r) {
								pendingRunnables.remove(key);
							}
						} finally {
							lock.writeLock().unlock();
						}
						r.run();
					}
				}, r, SystemClock.uptimeMillis() + delayMillis);
				pendingRunnables.put(key, r);

			} finally {
				lock.writeLock().unlock();
			}
		}

		public void schedule(Runnable r, long delayMillis) {

			// The key is r.hashCode(), so two runnables with equal hash codes share one key, and
			// cancel(r) finds whichever was stored last.
			scheduleWithKey(r.hashCode(), r, delayMillis);
		}

		public List<Runnable> getPendingTasks() {
			lock.readLock().lock();
			try {
				// Returns a copy in insertion order. Putting an existing key again keeps that
				// key's original position.
				return new ArrayList<Runnable>(pendingRunnables.values());
			} finally {
				lock.readLock().unlock();
			}
		}

		public int pendingCount() {

			lock.readLock().lock();

			try {
				return pendingRunnables.size();
			} finally {
				lock.readLock().unlock();
			}
		}

		public Runnable cancelByKey(int key) {

			Runnable taskToRemove = null;
			lock.writeLock().lock();

			try {
				taskToRemove = pendingRunnables.remove(key);

				if (taskToRemove != null) {
					handler.removeCallbacksAndMessages(taskToRemove);
				}

			} finally {
				lock.writeLock().unlock();
			}

			return taskToRemove;
		}

		public void cancel(Runnable r) {
			cancelByKey(r.hashCode());
		}

		public void cancelAll() {

			List<Runnable> pendingTasks = getPendingTasks();

			for (Runnable task : pendingTasks) {
				handler.removeCallbacksAndMessages(task);
			}

			pendingTasks.clear();

			lock.writeLock().lock();
			try {
				pendingRunnables.clear();

			} finally {
				lock.writeLock().unlock();
			}

			// Quitting stops the handler thread, so anything posted after this is not run.
			looper.quit();
		}
	}
