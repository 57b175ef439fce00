/*
 * Loads images in the background: loadUrl downloads a URL on a single-thread executor, decodes it
 * to a Bitmap, optionally runs a processor, and hands the result to the caller's listeners or
 * ImageView, posting view work to the main thread. pendingTasks records which URLs are queued or
 * running, so repeat requests for one URL are dropped until its task finishes and done() removes
 * the entry. loadFile instead decodes local files on the calling thread and keeps up to 20 results
 * in a soft-referenced memory cache keyed by absolute path. Each loadUrl call takes a Builder
 * whose settings done() reads once the download completes.
 */
package cn.com.bellarex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpClient2;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类描述：异步图片加载器
 */
public class AsyncImageLoader {
    private final String TAG = AsyncImageLoader.class.getSimpleName();

    /**
     * Passed below as the maximum thread count of both executors, so downloads run strictly one at
     * a time.
     */
    private final int corePoolSize = 1;
    private final int maxPoolSize = 1;

    // 待处理的任务队列中的任务上限
    private int pendingLimit = 8;
    // staleTasks的默认容量
    private final int defaultCacheSize = 10;
    // 内存中的缓存容量
    private final int memoryCacheSize = 20;

    // 內存中的缓存
    // 使用软引用保存bitmap对象，内存不足时可被系统回收。
    // 重写removeEldestEntry(Map.Entry<K,V> eldest)方法，超过容量时移除最旧的映射关系。
    private final Map<String, SoftReference<Bitmap>> memoryCache = new LinkedHashMap<String, SoftReference<Bitmap>>() {
        private static final long serialVersionUID = 1L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
            boolean result = false;
            // The default LinkedHashMap keeps insertion order, so a put that makes 21 entries
            // drops the first-inserted path; a cache hit in loadFile does not move its entry.
            if (size() > memoryCacheSize) {
                remove(eldest.getKey());
                result = true;
            }
            return result;
        }
    };

    // 待处理的任务队列
    private final Map<String, Future<?>> pendingTasks = new LinkedHashMap<String, Future<?>>() {
        private static final long serialVersionUID = 1L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Future<?>> eldest) {
            boolean result = false;
            // When a put makes nine entries, the oldest URL's task is cancelled with interruption
            // and its entry dropped; if that task had not finished, its done() then sees a
            // CancellationException and fires no callbacks.
            if (size() > pendingLimit) {// 如果任务队列超过上限
                if (eldest != null && eldest.getValue() != null) {
                    eldest.getValue().cancel(true);
                }
                result = true;
            }
            return result;
        }
    };

    // 待淘汰的任务队列
    private final Map<String, Future<?>> staleTasks = new LinkedHashMap<String, Future<?>>() {
        private static final long serialVersionUID = 1L;

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Future<?>> eldest) {
            boolean result = false;
            // Same rule as pendingTasks, but triggered at more than 10 entries.
            if (size() > defaultCacheSize) {
                if (eldest != null && eldest.getValue() != null) {
                    eldest.getValue().cancel(true);
                }
                result = true;
            }
            return result;
        }
    };

    // 异步图片下载和处理线程池
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0
            , corePoolSize, // 最大线程数，多出的任务容纳到workQueue队列中
            1, TimeUnit.SECONDS,// 1S
            new LinkedBlockingQueue<Runnable>(), // 默认使用无界队列
            new PriorityThreadFactory("AsyncImageLoader", android.os.Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Set up like executor: no core threads, at most one thread that exits after one idle second,
     * and an unbounded queue so submissions are never rejected.
     */
    private ThreadPoolExecutor secondaryExecutor = new ThreadPoolExecutor(
            0
            , corePoolSize, // 最大线程数，多出的任务容纳到workQueue队列中
            1, TimeUnit.SECONDS,// 1S
            new LinkedBlockingQueue<Runnable>(), // 默认使用无界队列
            new PriorityThreadFactory("AsyncImageLoader", android.os.Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Callbacks that touch views are posted here so they run on the UI thread; done() itself runs
     * on the worker thread, or on whichever thread cancels the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HttpClient2 httpClient;

    public AsyncImageLoader() {
        httpClient = new HttpClient2();
        // One client is shared by every download this loader makes, so this setting applies to all
        // of them.
        httpClient.setReadTimeout(5000);
    }

    /**
     * Carries per-call options that done() reads when a download finishes; the setters return the
     * builder so calls can be chained.
     */
    public static class Builder {
        private class Settings {
            // 显示监听器
            private DisplayListener displayListener;
            // 加载监听器
            private LoadListener loadListener;
            // 图片处理器
            private BitmapProcessor processor;
            // 是否直接设置到图片视图
            private boolean applyToViewDirectly;
        }

        private final Settings settings = new Settings();

        public Builder setDisplayListener(DisplayListener displayListener) {
            settings.displayListener = displayListener;
            return this;
        }

        public Builder setLoadListener(LoadListener loadListener) {
            settings.loadListener = loadListener;
            return this;
        }
    }

    public interface BitmapProcessor {
        /**
         * process
         * 
         * @param bitmap
         * @return Bitmap
         */
        Bitmap process(Bitmap bitmap);
    }

    public interface DisplayListener {
        /**
         * 获取到图片，准备显示
         * 
         * @param view
         * @param bitmap
         */
        void onDisplay(ImageView view, Bitmap bitmap);
    }

    public interface LoadListener {
        /**
         * 图片加载完毕后回调，不论是否下载成功、是否经过图片处理器
         * 
         * @param url
         * @param bitmap
         */
        void onLoaded(String url, Bitmap bitmap);
    }

    /**
     * Returns at once; results arrive only through the builder's callbacks. Empty URLs are
     * ignored, and so is a URL already in pendingTasks, so a second call for a URL that is still
     * queued or running gets no callbacks of its own.
     */
    public void loadUrl(final String url, final ImageView view, final Builder builder) {
        if (TextUtils.isEmpty(url)) {// URL为空，则直接返回
            return;
        }
        synchronized (pendingTasks) {
            if (pendingTasks.containsKey(url)) {// URL对应的任务在待执行或执行中，直接返回
                return;
            }
        }
        FutureTask<Bitmap> futureTask = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                HttpRequest2 request = new HttpRequest2(url, HttpRequest2.METHOD_GET);
                request.addHeader("Accept", "*/*");
                // Network state, read through the view's context, is passed to the client along
                // with the request.
                boolean isOnline = AppUtils.isNetworkConnected(view.getContext());
                HttpResponse2 response = httpClient.sendRequest(request, isOnline);

                if (DebugLog.enabled) {
                    DebugLog.log(TAG, "loadUrl.futureTask.call.url = " + url + ", response.getResponseCode() = "
                            + response.getResponseCode());
                }

                // Only a 200 response with a non-empty body is decoded; any other response, or a
                // decode that throws, makes call() return null, which done() treats as a load with
                // no bitmap.
                if (response != null && HttpURLConnection.HTTP_OK == response.getResponseCode()) {
                    byte[] bytes = response.getBody();
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "loadUrl.futureTask.call.bytes = " + (bytes == null ? "" : bytes.length));
                    }
                    if (bytes != null && bytes.length > 0) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            return bitmap;
                        } catch (Exception e) {
                            // 忽略
                        }
                    }
                }

                return null;
            }
        }) {
            /**
             * 通过重写该方法，来完成对任务完成的监听。
             * 
             * 如果图片应用处理器返回了与解码后的Bitmap不同的对象，原来的对象将被回收
             */
            @Override
            protected void done() {
                try {
                    // get() does not wait here because done() runs only after the task completes;
                    // it throws if call() failed or the task was cancelled.
                    final Bitmap bitmap = get();
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "loadUrl.futureTask.done.bitmap = " + bitmap);
                    }
                    Bitmap processor = null;
                    if (bitmap != null && builder.settings.processor != null) {
                        // 如果需要对图片进行处理，则先处理
                        processor = builder.settings.processor.process(bitmap);
                    }
                    // 应用处理器的返回值优先
                    if (processor != null && processor != bitmap) {
                        // For example, if the processor returns a scaled copy, the original is
                        // recycled and only the copy is shown; if it returns the same object,
                        // nothing is recycled.
                        bitmap.recycle();
                    }

                    // A null download skips both display paths but still reaches loadListener
                    // below.
                    if (bitmap != null || processor != null) {
                        if (builder.settings.displayListener != null) {
                            final Bitmap temp = processor;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the processed bitmap when there is one, otherwise the
                                    // decoded one.
                                    builder.settings.displayListener.onDisplay(view, temp == null ? bitmap : temp);
                                }
                            });
                        }
                        if (builder.settings.applyToViewDirectly) {
                            final Bitmap temp = processor;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(temp == null ? bitmap : temp);
                                }
                            });
                        }
                    }
                    if (builder.settings.loadListener != null) {
                        // Runs on the thread that finished the task, not the main thread, and
                        // receives the original decoded bitmap, which may be null or already
                        // recycled when the processor replaced it.
                        builder.settings.loadListener.onLoaded(url, bitmap);
                    }
                } catch (InterruptedException e) {
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "loadUrl.done.InterruptedException.e = " + e.getMessage());
                    }
                } catch (ExecutionException e) {
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "loadUrl.done.ExecutionException.e = " + e.getMessage());
                    }
                } catch (CancellationException e) {
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "loadUrl.done.CancellationException.e = " + e.getMessage());
                    }
                } finally {
                    // Runs on every outcome, so the same URL can be requested again after success,
                    // failure or cancellation.
                    synchronized (pendingTasks) {
                        pendingTasks.remove(url);
                    }
                }
            }
        };
        executor.execute(futureTask);
        synchronized (pendingTasks) {
            // pendingTasks is locked because done() removes entries from the worker thread while
            // loadUrl reads and adds them from the caller's thread.
            pendingTasks.put(url, futureTask);
        }
    }

    /**
     * A cached bitmap is reused only if its soft reference has not been cleared and it is not
     * recycled; otherwise the file is decoded again and its cache entry replaced.
     */
    public Bitmap loadFile(File file) {
        Bitmap result = null;
        String fileName = file.getAbsolutePath();

        // 先判断是否在内存缓存中，然后在加载文件
        if (memoryCache.containsKey(fileName)) {
            result = memoryCache.get(fileName).get();

            if (result != null && !result.isRecycled()) {
                if (DebugLog.enabled) {
                    DebugLog.log(TAG, "loadFile for cache.fileName = " + fileName);
                }

                return result;
            }
        }

        try {
            result = BitmapFactory.decodeFile(fileName);
            SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(result);
            // A failed decode yields null, and a reference to null is cached, so the next call for
            // that path decodes again.
            memoryCache.put(fileName, softReference);
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "loadFile for file.fileName = " + fileName);
            }
        } catch (Exception e) {

        }

        return result;
    }

}
