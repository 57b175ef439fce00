// Stand-in for the image-loading library the code was written against (a fork of
// Universal Image Loader whose option members no served version has): loads an image uri
// over HTTP on a small pool, caches it in memory and in the app's cache folder as the
// options ask, and shows it in the view on the main thread.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The LruCache counts entries here, so it holds 64 images whatever their size, while Universal
     * Image Loader limits its memory cache by bytes.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
    // The uri each view waits for, so a recycled view does not get an older image.
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Universal Image Loader throws if it was not initialised with a configuration, takes a null
     * listener, and calls onLoadingStarted first. This stub needs no configuration, needs a
     * non-null listener and never calls onLoadingStarted.
     */
    public void displayImage(final String uri, final ImageView view, final DisplayImageOptions options,
            final SimpleImageLoadingListener listener) {
        if (options.alwayUseStubImage) {
            return;
        }
        Bitmap cached = options.cacheInMemory ? memoryCache.get(uri) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            listener.onLoadingComplete(uri, view, cached);
            return;
        }
        pending.put(view, uri);
        // The file is named after the uri's hash code in hex, and no FileNameGenerator is
        // consulted, unlike Universal Image Loader, which takes the generator from its
        // configuration.
        final File discFile = new File(new File(view.getContext().getCacheDir(), "images"),
                Integer.toHexString(uri.hashCode()));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                FailReason failReason = null;
                try {
                    byte[] bytes = null;
                    if (options.cacheOnDisc && !options.forseDownload && discFile.exists()) {
                        bytes = read(new FileInputStream(discFile));
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            // The server has no image for this uri.
                            throw new RuntimeException("HTTP " + code + " for " + uri);
                        }
                        bytes = read(connection.getInputStream());
                        connection.disconnect();
                        if (options.cacheOnDisc) {
                            discFile.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(discFile);
                            out.write(bytes);
                            out.close();
                        }
                    }
                    // The image is decoded at full size, while Universal Image Loader scales it
                    // down to the view's size.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                    }
                } catch (IOException e) {
                    failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
                } catch (RuntimeException e) {
                    failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
                }
                final Bitmap result = bitmap;
                final FailReason reason = failReason;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && options.cacheInMemory) {
                            memoryCache.put(uri, result);
                        }
                        if (!uri.equals(pending.get(view))) {
                            return;
                        }
                        pending.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                            listener.onLoadingComplete(uri, view, result);
                        } else {
                            if (options.imageOnFail != 0) {
                                view.setImageResource(options.imageOnFail);
                            }
                            listener.onLoadingFailed(uri, view, reason);
                        }
                    }
                });
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
