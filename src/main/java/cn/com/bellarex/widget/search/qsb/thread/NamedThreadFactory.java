package cn.com.bellarex.widget.search.qsb.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that names the threads of a delegate factory from a
 * format string and a running count. It does not give you the ability to
 * parametrize daemon-ness
 */

public class NamedThreadFactory implements ThreadFactory {

    public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();

    private  ThreadFactory delegate;

    private  String nameFormat;

    // number of the next thread this factory names
    private final AtomicInteger threadCount = new AtomicInteger(0);

    /**
     * nameFormat must accept one int. For example, "qsb-%d" yields qsb-0, qsb-1 and so on.
     */
    public NamedThreadFactory(String nameFormat, ThreadFactory delegate) {
        this.nameFormat = nameFormat;
        this.delegate = delegate;

        // fail fast if the format is bad or null
        formatThreadName(0);
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = delegate.newThread(runnable);
        // getAndIncrement numbers threads uniquely even under concurrent calls. The constructor's
        // check uses no number, so the first thread gets 0.
        thread.setName(formatThreadName(threadCount.getAndIncrement()));
        return thread;
    }

    private String formatThreadName(int count) {
        return String.format(nameFormat, count);
    }
}
