/*
 * Thread pool that can hold tasks back and tracks which tasks are running. Each worker records its
 * task in runningTasks, then waits in beforeExecute while the pool is paused. resume wakes all
 * waiting workers, and afterExecute drops the finished task. isActive and shutdownNow read
 * runningTasks together with the work queue.
 */
package cn.com.bellarex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 可暂停的线程执行器
 * 
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private boolean paused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition resumeCondition = pauseLock.newCondition();
    /**
     * Holds the Runnable objects the pool passes to beforeExecute; removal and lookup match them
     * with equals.
     */
    private final Queue<Runnable> runningTasks = new ConcurrentLinkedQueue<Runnable>();

    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        runningTasks.add(r);
        super.beforeExecute(t, r);
        // Pausing only delays tasks that have not started yet; a task already past this wait keeps
        // running.
        pauseLock.lock();
        try {
            while (paused) {
                resumeCondition.await();
            }
        } catch (InterruptedException ie) {
            // On interrupt the flag is restored and the method returns normally, so the pool still
            // runs the task.
            t.interrupt();
            return;
        } finally {
            pauseLock.unlock();
        }

    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        runningTasks.remove(r);
        super.afterExecute(r, t);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown() {
        // Cleared so that isActive no longer reports tasks that are still finishing.
        runningTasks.clear();
        super.shutdown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Runnable> shutdownNow() {
        // Running tasks come first, then the queued tasks drained by the superclass. The running
        // ones are listed but keep executing unless they respond to the interrupts shutdownNow
        // sends.
        List<Runnable> runnables = new ArrayList<Runnable>();
        runnables.addAll(runningTasks);
        runningTasks.clear();
        runnables.addAll(super.shutdownNow());
        return runnables;
    }

    public boolean isActive(Runnable task) {
        // True when the task is running or still queued.
        return runningTasks.contains(task) || getQueue().contains(task);
    }

    public void pause() {
        if (!isPaused()) {
            pauseLock.lock();
            try {
                paused = true;
            } finally {
                pauseLock.unlock();
            }
        }
    }

    public void resume() {
        if (isPaused()) {
            pauseLock.lock();
            try {
                paused = false;
                // signalAll wakes every worker blocked in beforeExecute at once.
                resumeCondition.signalAll();
            } finally {
                pauseLock.unlock();
            }
        }
    }

    public boolean isPaused() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }
}
