/*
 * Makes pool threads named PriorityThreadFactory-prefix-N, with N counting from 0 per factory.
 * Each thread sets its own Android process priority before running its task.
 */
package cn.com.bellarex.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂，在线程开始跑之前把线程优先级设成参数中指定的优先级
 */
public class PriorityThreadFactory implements ThreadFactory {

    private final int priority;
    private final AtomicInteger threadCount = new AtomicInteger();
    private final String namePrefix;

    public PriorityThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        this.priority = 3;
    }

    public PriorityThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }
    
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityThreadFactory-" + namePrefix + "-" + threadCount.getAndIncrement()) {
            
            @Override
            public void run() {
                // Process.setThreadPriority acts on the calling thread, so it has to run here, on
                // the new thread.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
