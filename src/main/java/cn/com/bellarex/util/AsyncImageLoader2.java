/*
 * Loads bitmaps for URLs or local file paths on up to six worker threads and returns them on the
 * main thread through one Handler. The ImageView and callback entry points first look in a shared
 * URL-keyed cache of soft references and, on a miss, push a LoadTask onto a shared stack. A worker
 * pops each task, rechecks the cache, decodes the local file, or else downloads the URL to that
 * file and decodes it, then posts the task back for delivery. A tag holding the latest requested
 * URL lets only the newest request's result reach a view or callback, and the cache is emptied
 * whole rather than entry by entry.
 */
package cn.com.bellarex.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import cn.com.bellarex.theme.update.ThemeUpdateHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Each instance is one worker. run() takes at most 20 turns, then the thread ends, and submitTask
 * starts a replacement on the next request.
 */
public class AsyncImageLoader2 extends Thread
{
    public static final String TAG = AsyncImageLoader2.class.getSimpleName();

    /**
     * Last-in-first-out, so the most recently submitted request is handled first. Stack methods
     * are synchronized, so each push or pop from a different thread is atomic on its own.
     */
    private static final Stack<LoadTask> pendingTasks = new Stack<LoadTask>();
    /**
     * Guarded by synchronizing on the map itself. Keys are weakly held and values are
     * SoftReferences, so an entry or its bitmap can disappear without any call here, and every
     * read must cope with a missing entry or a null get().
     */
    private static final WeakHashMap<String, SoftReference<Bitmap>> memoryCache = new WeakHashMap<String, SoftReference<Bitmap>>();
    /**
     * submitTask refills any slot that is empty or whose thread has finished, and it uses this
     * array as the lock for that refill.
     */
    private static Thread[] workerThreads = new AsyncImageLoader2[6];

    private static int cacheCount = 0;
    /**
     * Starting at 0 makes the first trimCacheIfNeeded call clear the cache at once.
     */
    private static long lastClearTime = 0;

    /**
     * One request. submitTask sets url, the caller sets the size and view, and the worker sets
     * bitmap just before posting the task to mainHandler, where both callbacks then run on the
     * main thread.
     */
    public static abstract class LoadTask
    {
        private int      reqWidth;
        private int      reqHeight;
        private String   url;
        private Bitmap   bitmap;
        /**
         * When set, the worker rounds the decoded bitmap for this view before caching it. Only
         * loadAsyncImage sets it.
         */
        private ImageView view;

        public abstract void onBitmapLoaded(String url, Bitmap bitmap);

        /**
         * Called after each chunk read during a download, with max taken from the response length
         * (-1 when unknown) and progress as the bytes read so far.
         */
        public abstract void onProgress(String url, int max, int progress);
    }

    /**
     * Callback form of the loader for callers without an ImageView. loadAsyncImage stores the
     * latest requested URL in these tags so that older results can be dropped.
     */
    public static abstract class TaggedCallback
    {
        private SparseArray<String> tags = new SparseArray<String>();

        public void setTag(int id, String tag)
        {
            tags.put(id, tag);
        }

        public String getTag(int id)
        {
            return tags.get(id);
        }

        public abstract void onBitmapLoaded(String url, Bitmap bitmap);

        public abstract void onProgress(String url, int max, int progress);
    }

    /**
     * Bound to the main looper, so worker results reach views and callbacks on the UI thread. what
     * 1 carries {ImageView, url} from showImageDelayed, 2 carries a finished LoadTask, and 3
     * carries download progress with arg1 as the total and arg2 as the bytes so far.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper())
    {
          public void handleMessage(android.os.Message msg)
          {
               switch (msg.what)
               {
               case 1:
                    Object[] o = (Object[]) msg.obj;
                    showImage((ImageView) o[0], (String) o[1]);
                    break;

               case 2:
                    LoadTask lt = (LoadTask) msg.obj;
                    lt.onBitmapLoaded(lt.url, lt.bitmap);
                    break;

               case 3:
                    LoadTask lt2 = (LoadTask) msg.obj;
                    int max = msg.arg1;
                    int position = msg.arg2;
                    lt2.onProgress(lt2.url, max, position);
                    break;
               }
          }
    };

    /**
     * Requests with no view and no target size, so the worker decodes the file at full size and
     * does not round it.
     */
    public static void loadImage(final TaggedCallback callback, String url, int reqWidth, int reqHeight)
    {
        loadAsyncImage(callback, null, url, 0, 0);
    }

    /**
     * A cache hit is delivered synchronously on the calling thread. A miss queues a task whose
     * result arrives later on the main thread. Any exception during lookup or submission is
     * swallowed, and the callback is then not called.
     */
    public static void loadAsyncImage(final TaggedCallback callback, final ImageView view, String url, int reqWidth, int reqHeight)
    {
        // Without external storage the callback, if any, gets a null result and loading stops.
        if (!AppUtils.isSdCardMounted())
        {
            if (callback != null) callback.onBitmapLoaded(url, null);
            return;
        }

        trimCacheIfNeeded();

        if (callback == null) return;

        if (url == null)
        {
            Log.v(TAG, "url or ImageView is null, return from \"setAsyncImage()\"");
            callback.onBitmapLoaded(null, null);
        }
        else
        {
            try
            {
                // record current request url
                callback.setTag(-486416895, url);

                Bitmap bitmap = null;
                synchronized (memoryCache)
                {
                    // A recycled bitmap is treated as a miss and its entry is dropped, so a bitmap
                    // that can no longer be drawn is never handed out.
                    if (memoryCache.containsKey(url)) bitmap = memoryCache.get(url).get();
                    if (bitmap != null)
                    {
                        if (bitmap != null && bitmap.isRecycled())
                        {
                            memoryCache.remove(url);
                            bitmap = null;
                        }
                    }
                    Log.v(TAG, (bitmap == null ? "not " : "") + "found bitmap from memory cache, url: " + url);
                }
                if (bitmap != null)
                {
                    callback.onBitmapLoaded(url, bitmap);
                }
                else
                {
                    LoadTask task = new LoadTask()
                    {
                        public void onBitmapLoaded(String url, Bitmap bitmap)
                        {
                            // Delivers only if url is still the callback's latest request. If
                            // another URL was requested in the meantime, this result is discarded.
                            // Progress is forwarded either way.
                            if (url.equals(callback.getTag(-486416895)))
                            {
                                callback.onBitmapLoaded(url, bitmap);
                            }
                        }

                        @Override
                        public void onProgress(String url, int max, int progress)
                        {
                            callback.onProgress(url, max, progress);
                        }
                    };
                    task.reqWidth = reqWidth;
                    task.reqHeight = reqHeight;
                    task.view = view;

                    submitTask(url, task);
                }
            }
            catch (Exception e)
            {}
        }
    }

    public static void showImage(ImageView imageView, String url)
    {
        setAsyncImage2(imageView, url, 0, 0);
    }

    /**
     * Unlike loadAsyncImage, it does nothing when no external storage is present and never sets
     * task.view, so bitmaps shown this way are not rounded.
     */
    public static void setAsyncImage2(final ImageView imageView, String url, int reqWidth, int reqHeight)
    {
        if (!AppUtils.isSdCardMounted()) return;

        trimCacheIfNeeded();

        if (url == null || imageView == null)
        {
            Log.v(TAG, "url: " + (url == null ? "null" : url));
            Log.v(TAG, "imageView: " + (imageView == null ? "null" : "is a Object"));
            Log.v(TAG, "url or ImageView is null, return from \"setAsyncImage()\"");
            return;
        }

        try
        {
            // record current request url
            imageView.setTag(-486416895, url);

            Bitmap bitmap = null;
            synchronized (memoryCache)
            {
                if (memoryCache.containsKey(url)) bitmap = memoryCache.get(url).get();
                if (bitmap != null)
                {
                    if (bitmap != null && bitmap.isRecycled())
                    {
                        memoryCache.remove(url);
                        bitmap = null;
                    }
                }
                Log.v(TAG, (bitmap == null ? "not " : "") + "found bitmap from memory cache, url: " + url);
            }
            if (bitmap != null)
            {
                imageView.setImageBitmap(bitmap);
            }
            else
            {
                LoadTask task = new LoadTask()
                {
                      public void onBitmapLoaded(String url, Bitmap bitmap)
                      {
                           // A view reused for another URL carries the newer tag, so a late result
                           // does not overwrite the current image.
                           if (url.equals(imageView.getTag(-486416895)))
                           {
                                imageView.setImageBitmap(bitmap);
                           }
                      }

                      @Override
                      public void onProgress(String url, int max, int progress)
                      {
                      }
                };
                task.reqWidth = reqWidth;
                task.reqHeight = reqHeight;

                submitTask(url, task);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Defers the entire load by delay ms through mainHandler, so the cache check and the
     * submission happen later on the main thread. The storage check is left to setAsyncImage2.
     */
    public static void showImageDelayed(ImageView imageView, String url, int delay)
    {
        trimCacheIfNeeded();

        if (url == null || imageView == null) return;

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new Object[] { imageView, url };
        mainHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Pushes the task and then makes sure all six slots hold a live worker. Workers that used up
     * their turns die off and are recreated here on demand.
     */
    public static void submitTask(String url, LoadTask task)
    {
        trimCacheIfNeeded();

        task.url = url;
        pendingTasks.add(task);

        synchronized (workerThreads)
        {
            for (int i = 0; i < workerThreads.length; i++)
            {
                Thread t = workerThreads[i];
                if (t == null || !t.isAlive())
                {
                    workerThreads[i] = new AsyncImageLoader2();
                    workerThreads[i].start();
                }
            }
        }
    }

    /**
     * Clears everything when there are more than 30 entries or more than 60 s have passed since
     * the last clear. For example, a call 61 000 ms after the previous clear empties the cache
     * even if it holds only 2 entries.
     */
    private static void trimCacheIfNeeded()
    {
        if (memoryCache.size() > 30 || System.currentTimeMillis() - lastClearTime > 60000)
        {
            synchronized (memoryCache)
            {
                memoryCache.clear();
                cacheCount = 0;
                lastClearTime = System.currentTimeMillis();
            }
        }
    }

    public static void clearCache()
    {
        synchronized (memoryCache)
        {
            memoryCache.clear();
            cacheCount = 0;
            lastClearTime = System.currentTimeMillis();
        }
    }


    /**
     * The trim runs before the put, so this call never drops the entry it just added.
     */
    public static void putCache(String key, Bitmap bitmap)
    {
        trimCacheIfNeeded();

        synchronized (memoryCache)
        {
            memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Returns null when the key is absent or its bitmap was reclaimed. Unlike the request methods,
     * it does not check isRecycled.
     */
    public static Bitmap getCache(String key)
    {
        synchronized (memoryCache)
        {
            if (memoryCache.containsKey(key))
            {
                return memoryCache.get(key).get();
            }
        }
        return null;
    }

    /**
     * Each turn either sleeps 200 ms when the stack is empty or handles exactly one task. A
     * Throwable is printed and the loop goes on, so one bad image does not stop the worker.
     */
    public void run()
    {
        for (int i = 0; i < 20; i++)
        {
            try
            {
                if (pendingTasks.isEmpty())
                {
                    Thread.sleep(200);
                }
                else
                {
                    LoadTask task = pendingTasks.pop();
                    String url = task.url;
                    String path;
                    // Only http: and https: URLs are mapped to a local cache path. Any other
                    // string is used directly as a file path.
                    if (url.startsWith("http:") || url.startsWith("https:"))
                        path = ThemeUpdateHelper.LocalCache.getLocalPath(url);
                    else
                        path = url;
                    
                    // No local path could be made for this URL, so the task is answered with a
                    // null bitmap and no download is attempted.
                    if(path == null)
                    {
                    	task.bitmap = null;
                    	Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = task;
                        mainHandler.sendMessage(msg);
                        continue;
                    }
                    
                    Bitmap bitmap = null;
                    synchronized (memoryCache)
                    {
                        // Checked again because another task for the same URL may have filled the
                        // cache while this one waited.
                        if (memoryCache.containsKey(url))
                        {
                            bitmap = memoryCache.get(url).get();
                            if (bitmap != null)
                            {
                                if (bitmap != null && bitmap.isRecycled())
                                {
                                    memoryCache.remove(url);
                                    bitmap = null;
                                }
                                if (bitmap != null)
                                {
                                    Log.v(TAG, "found bitmap from mem cache: " + url);
                                }
                            }
                        }

                        if (bitmap == null)
                        { // load from file system
                            // A sampled decode is used only when both sizes are positive. The 0, 0
                            // passed by showImage and loadImage means full size.
                            if (task.reqHeight > 0 && task.reqWidth > 0)
                            {
                                bitmap = BitmapUtils.decodeSampledFile(path, task.reqWidth, task.reqHeight);
                            }
                            else
                            {
                                bitmap = BitmapUtils.decodeFile(path);
                            }
                            if (bitmap != null)
                            {
                                Log.v(TAG, "found bitmap from file system, \r\n~~~~~~~~~~ url: " + url + "\r\n~~~~~~~~~~ local path: " + path);
                                // The rounded copy, not the raw decode, is what gets cached under
                                // url, so later hits for this URL are already rounded.
                                if (task.view != null)
                                {
                                	bitmap = BitmapUtils2.toRoundedBitmapForView(bitmap, task.view, 8);
                                }
                                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
                            }
                        }
                    }

                    // Reached when neither the cache nor the file gave a bitmap, including when
                    // the file does not exist yet. The download writes to path, so a later request
                    // finds the image on disk.
                    if (bitmap == null)
                    { // download from network
                        bitmap = downloadAndDecode(url, path, task);
                        if (bitmap != null)
                        {
                            Log.v(TAG, "found bitmap from network, url: " + path);
                            if (task.view != null)
                        	{
                        		bitmap = BitmapUtils2.toRoundedBitmapForView(bitmap, task.view, 8);
                        	}
                            synchronized (memoryCache)
                            {
                                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
                            }
                        }
                    }
                    if (bitmap == null)
                    {
                        Log.e(TAG, "can not create or find bitmap, \r\n~~~~~~~~~~~~ url: " + url + "\r\n~~~~~~~~~~~~ path: " + path);
                    }

                    // A null bitmap is still posted, so the caller learns that the load failed.
                    task.bitmap = bitmap;

                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = task;
                    mainHandler.sendMessage(msg);
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the saved file with decodeFile only after the download reports success.
     */
    private static Bitmap downloadAndDecode(String url, String path, LoadTask task)
    {
        Boolean ret = downloadToFile(url, path, task);
        if (ret)
        {
            return BitmapUtils.decodeFile(path);
        }
        else
        {
            return null;
        }
    }

    /**
     * Copies the response body into path in 1 KB reads and posts a what-3 progress message after
     * each read. Any failure, including one while closing, makes the result false.
     */
    private static Boolean downloadToFile(String url, String path, LoadTask task)
    {
        Boolean ret = true;
        InputStream is = null;
        FileOutputStream fos = null;

        Log.v(TAG, "will download from--: " + url);
        Log.v(TAG, "need save to--------: " + path);

        int ByteCount_R;
        int Length;
        try
        {
            URL cnu = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) cnu.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            
            // getContentLength returns -1 when the length is unknown, and that value is passed on
            // as max in every progress message.
            Length = conn.getContentLength();
            
            is = cnu.openStream();

            if (is == null)
            {
                Log.v(TAG, "can not open network stream from url: " + url);
                return false;
            }

            fos = new FileOutputStream(path);
            byte[] buffer = new byte[1024];

            int i = 0;
            ByteCount_R =0;
            i = is.read(buffer);
            while (i > -1)
            {
                fos.write(buffer, 0, i);
                ByteCount_R = ByteCount_R + i;
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = task;
                msg.arg1 = Length;
                msg.arg2 = ByteCount_R;
                mainHandler.sendMessage(msg);
                i = is.read(buffer);
            }

        }
        catch (Exception e)
        {
            ret = false;
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                    ret = false;
                    e.printStackTrace();
                }
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    ret = false;
                    e.printStackTrace();
                }
            }
        }

        // fos is non-null only once the file was opened, so a failure before that point leaves any
        // existing file at path untouched.
        if (!ret && fos != null)
        {
            new File(path).delete();
        }

        Log.v(TAG, "download " + (ret.booleanValue() ? "successful" : "failure"));
        return ret;
    }
}
