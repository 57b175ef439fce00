/*
 * Loads bitmaps into ImageViews through a soft-reference memory cache, an on-disk cache file and
 * an HTTP download. A request enters through the load methods and submitLoad, which shows any
 * cached bitmap at once, records in loadTags the uri the view now wants, and may hand a LoadTask
 * to a single-thread executor. LoadTask asks needsDownload, which may read a content-provider
 * flag, and forwards either a DownloadTask to the single download thread or a ReadLoadTask to the
 * read pool. Both paths end in applyLoadResult, which posts to the view's Handler only if the view
 * still wants that uri.
 */
package cn.com.bellarex.image;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.http.HttpClient2;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.PriorityThreadFactory;
import cn.com.bellarex.util.queue.TaskQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader2 {
	private static final String TAG = "FetionImageloader";

	/**
	 * Keyed by uri. Values are soft references, so the VM may reclaim bitmaps under memory
	 * pressure, and a lookup can then find an entry whose bitmap is null.
	 */
	private Map<String, BitmapRef> bitmapCache;
	/**
	 * Receives BitmapRefs whose bitmaps were reclaimed; removeClearedRefs drains it.
	 */
	private ReferenceQueue<Bitmap> referenceQueue;
	private static ImageLoader2 instance = new ImageLoader2();
	private ThreadPoolExecutor loadExecutor;
	private final HttpClient2 httpClient = new HttpClient2();
	/**
	 * Queue of downloadExecutor, kept as a field so LoadTask can check its size and drop the
	 * oldest pending download once 40 are waiting.
	 */
	private TaskQueue<Runnable> taskQueue;
	private ThreadPoolExecutor downloadExecutor;
	private ThreadPoolExecutor readExecutor;
	private boolean initialized = false;

	private String portraitUrl;
	private String groupPortraitUrl;
	
	private Application application;

	/**
	 * Maps an ImageView's hashCode to the last uri requested for it, so late results for an
	 * earlier uri are not shown in that view.
	 */
	private  static Map<Integer, String> loadTags;

	/**
	 * Carries its cache key so a reclaimed reference can be removed from bitmapCache; the key is
	 * set to null once the entry has been removed by other means.
	 */
	private  class BitmapRef extends SoftReference<Bitmap> {
		private  String key;

		public BitmapRef(String key, Bitmap r, ReferenceQueue<Bitmap> q) {
			super(r, q);
			this.key = key;
		}
	}

	public ImageLoader2() {
		if (!initialized) {
			initialized = true;
			loadTags = new ConcurrentHashMap<Integer, String>();
			bitmapCache = new ConcurrentHashMap<String, BitmapRef>();
			referenceQueue = new ReferenceQueue<Bitmap>();
			taskQueue = new TaskQueue<Runnable>();
			/** 初始化启动任务的工作线程 */
			loadExecutor = new ThreadPoolExecutor(0, 1, 500L, TimeUnit.MILLISECONDS, new TaskQueue<Runnable>(),
					new PriorityThreadFactory(TAG, Thread.NORM_PRIORITY), new RejectedExecutionHandler() {
				// Rejected tasks are cancelled rather than run, so done() only logs a
				// CancellationException and the view keeps whatever submitLoad showed.
				public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
					if (r instanceof FutureTask<?>) {
						((FutureTask<?>)r).cancel(true);
					}
					if (DebugLog.enabled)
						DebugLog.log(TAG, "mExecutorService.rejectedExecution.r = " + r);
				}
			});

			// A single thread, so network fetches run one at a time.
			downloadExecutor = new ThreadPoolExecutor(0, 1, 500L, TimeUnit.MILLISECONDS, taskQueue,
					new PriorityThreadFactory(TAG, Thread.NORM_PRIORITY), new RejectedExecutionHandler() {
				// Cancelling a rejected DownloadTask also deletes its cache file, through the
				// overridden cancel.
				public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
					if (r instanceof FutureTask<?>) {
						((FutureTask<?>)r).cancel(true);
					}
					if (DebugLog.enabled)
						DebugLog.log(TAG, "mDownLoadThread.rejectedExecution.r = " + r);
				}
			});

			// Up to three threads apply results taken from the memory cache or the cache file.
			readExecutor = new ThreadPoolExecutor(0, 3, 500L, TimeUnit.MILLISECONDS, new TaskQueue<Runnable>(),
					new PriorityThreadFactory(TAG, Thread.NORM_PRIORITY), new RejectedExecutionHandler() {
				public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
					if (r instanceof FutureTask<?>) {
						((FutureTask<?>)r).cancel(true);
					}
					if (DebugLog.enabled)
						DebugLog.log(TAG, "mReadLoadThread.rejectedExecution.r = " + r);
				}
			});
		}
	}

	/**
	 * Every call retries initUrls, so the URL templates are built on the first call made after a
	 * login name exists.
	 */
	public final static ImageLoader2 getInstance(Application app) {
		instance.initUrls(app);
		return instance;
	}

	private void initUrls(Application app) {
		if (application == null)
			this.application = app;
		// When ServerConfig returns null, the concatenation starts with "null". That is treated
		// like an unset template, so it is rebuilt on a later call.
		if (TextUtils.isEmpty(portraitUrl) || portraitUrl.startsWith("null")) {
			if (!TextUtils.isEmpty(AccountState.getLoginName())) {
				// The template takes the uri, the size and the encoded credential, in that order;
				// see buildPortraitUrl.
				portraitUrl = ServerConfig.getString(app, AccountState.getLoginName(), "portrait-url", null) + "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s";
				groupPortraitUrl = ServerConfig.getString(app, AccountState.getLoginName(), "get-group-portrait", null) + "?Uri=%1$s&Size=%2$s&c=%3$s";
			}
		}
	}

	/**
	 * Path taken when no download is needed: applyLoadResult with a null bitmap falls back to the
	 * memory cache and then to the cache file.
	 */
	private class ReadLoadTask extends FutureTask<Void> {

		// 仅供Future Task使用
		private final LoaderData loaderData;

		public ReadLoadTask(final int bitMapHashCode, final LoaderData loaderDate) {
			super(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					if (DebugLog.enabled)
						DebugLog.log("FutureTask", "ReadloadFutureTask ======== loaderDate.uri" + loaderDate.uri);

					applyLoadResult(bitMapHashCode, null, loaderDate);
					return null;
				}
			});
			this.loaderData = loaderDate;
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException e) {
				if (DebugLog.enabled)
					DebugLog.log(TAG, "InterruptedException", e);
			} catch (ExecutionException e) {
				if (DebugLog.enabled)
					DebugLog.log(TAG, "ExecutionException", e);
			} catch (CancellationException e) {
				if (DebugLog.enabled)
					DebugLog.log(TAG, "CancellationException", e);
			}
		}

		/**
		 * Equality follows the uri's hash code, so queued tasks for the same uri compare equal.
		 */
		public int hashCode() {
			return loaderData.uri.hashCode();
		}

		public boolean equals(Object o) {
			return ((o != null) && (this.hashCode() == o.hashCode()));
		}
	}

	private class DownloadTask extends FutureTask<Void> {

		// 仅供Future Task使用
		private final LoaderData loaderData;

		/**
		 * downloadUrlBase is a String.format template; when it is empty, the uri itself is fetched
		 * as the URL.
		 */
		public DownloadTask(final int bitMapHashCode, final LoaderData loaderData, final String downloadUrlBase) {
			super(new Callable<Void>() {
				public Void call() throws Exception {
					OutputStream fos = null;
					Bitmap bitmap = null;
					String uri = loaderData.uri;
					File cacheFile = loaderData.cacheFile;
					int loadedFlag = loaderData.loadedFlag;
					// Reads loadedFlag and cacheFile at run time, after LoadTask's check. For a
					// contact with no row, that check has already set loadedFlag to 5 and cleared
					// cacheFile, so this check answers true and no file is written.
					boolean isNeedDownLoad = needsDownload(uri, loadedFlag, cacheFile, loaderData);
					if (DebugLog.enabled) {
						DebugLog.log("FutureTask", "DownloadFutureTask isNeedDownLoad = " + isNeedDownLoad
								+ " - tag = " + uri + " - loadedFlag = " + loadedFlag + " - bitMapHashCode = " + bitMapHashCode);
					}
					if (isNeedDownLoad) {
						// 下载头像
						loaderData.remoteUrl = TextUtils.isEmpty(downloadUrlBase) ? uri : buildPortraitUrl(downloadUrlBase,
								uri);
						// buildPortraitUrl yields "unknown" when there is no credential; the
						// request is then skipped and whatever is cached is applied instead.
						if (!"unknown".equals(loaderData.remoteUrl)) {
							try {
								String urlString = loaderData.remoteUrl;
								HttpRequest2 request = new HttpRequest2(urlString.toString(), HttpRequest2.METHOD_GET);
								request.addHeader("Accept", "*/*");
								request.setReadTimeout(20 * 1000);
								HttpResponse2 response = httpClient.sendRequestDirect(request);
								int rc = response.getResponseCode();
								if (DebugLog.enabled) {
									DebugLog.log(TAG, "http response code = " + rc + " --loaderDate.uri = " + uri);
								}
								// Any code below 400 counts as success. An empty body or bytes
								// that cannot be decoded then fail as LoadException and fall back
								// to cached data.
								if (rc < 400) {
									byte[] buffer = response.getBody();
									if (DebugLog.enabled) {
										DebugLog.log(TAG, "buffer = " + buffer);
									}

									if (null == buffer || buffer.length <= 0) {
										throw new LoadException("buffer is empty!!!!!!!!!!!");
									}

									bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

									if (null == bitmap) {
										throw new LoadException("bitmap decodeByteArray is empty and buffer.length = "
												+ buffer.length);
									}

									// The downloaded bytes themselves are saved, and only after
									// decoding has shown them valid. Without a parent directory
									// the file is skipped, but the bitmap is still applied.
									if (null != cacheFile && ensureParentDir(cacheFile)) {
										fos = new BufferedOutputStream(new FileOutputStream(cacheFile), 8192);
										fos.write(buffer);
										fos.flush();
									}
									applyLoadResult(bitMapHashCode, bitmap, loaderData);
									// 下载成功清理头像下载失败标志位
									if (loaderData.downloadStatus != 0) {
										updateDownloadFlag(uri, loadedFlag, 0);
									}
								} else if (rc == 404 || rc == 520) {
									if (DebugLog.enabled) {
										DebugLog.log(TAG, "http response 404,uri = " + uri);
									}
									loaderData.deleteCacheFile();
									BitmapRef ref = bitmapCache.remove(uri);
									if (null != ref) {
										// Clearing the key keeps removeClearedRefs from acting on
										// this already removed reference.
										ref.key = null;
									}
									if (loaderData.downloadStatus != 3) {
										updateDownloadFlag(uri, loadedFlag, 3);
									}
								} else {
									if (DebugLog.enabled) {
										DebugLog.log(TAG, "http response exception,uri = " + uri);
									}
									throw new LoadException("http response exception,uri = " + uri + " ,code = "
											+ rc);
								}
							} catch (OutOfMemoryError e) {
								if (DebugLog.enabled)
									DebugLog.log(TAG, "OutOfMemoryError", e);
								applyLoadResult(bitMapHashCode, null, loaderData);
							} catch (IOException e) {
								if (DebugLog.enabled)
									DebugLog.log(TAG, "IOException", e);
								applyLoadResult(bitMapHashCode, null, loaderData);
							} catch (LoadException e) {
								if (DebugLog.enabled)
									DebugLog.log(TAG, "DownloadOtherException", e);
								applyLoadResult(bitMapHashCode, null, loaderData);
							} catch (Throwable e) {
								if (DebugLog.enabled)
									DebugLog.log(TAG, "Throwable", e);
								applyLoadResult(bitMapHashCode, null, loaderData);
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (Exception e) {
										if (DebugLog.enabled)
											DebugLog.log(TAG, "Exception", e);
									}
								}
							}
						} else {
							applyLoadResult(bitMapHashCode, null, loaderData);
						}
					} else {
						applyLoadResult(bitMapHashCode, null, loaderData);
					}

					return null;
				}
			});
			this.loaderData = loaderData;
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException e) {
				if (DebugLog.enabled)
					DebugLog.warn(TAG, "FetionImageloader.FutureTask.done.InterruptedException : " + e.getCause()
							+ " " + e.getMessage());
			} catch (ExecutionException e) {
				if (DebugLog.enabled)
					DebugLog.warn(TAG, "FetionImageloader.FutureTask.done.ExecutionException : " + e.getCause()
							+ " " + e.getMessage());
			} catch (CancellationException e) {
				if (DebugLog.enabled)
					DebugLog.warn(TAG, "FetionImageloader.FutureTask.done.CancellationException : " + e.getCause()
							+ " " + e.getMessage());
			}
		}

		/**
		 * Cancelling also deletes any existing cache file for this uri, so the next check finds no
		 * file.
		 */
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			loaderData.deleteCacheFile();
			return super.cancel(mayInterruptIfRunning);
		}

		public int hashCode() {
			return loaderData.uri.hashCode();
		}

		public boolean equals(Object o) {
			return ((o != null) && (this.hashCode() == o.hashCode()));
		}
	}
	class LoadException extends Exception {
		private static final long serialVersionUID = 1L;

		public LoadException(String msg) {
			super(msg);
		}
	}

	/**
	 * First stage of every background load: it runs on loadExecutor, decides between downloading
	 * and reading, and forwards the work to the matching executor.
	 */
	private class LoadTask extends FutureTask<Void> {

		public LoadTask(final int bitMapHashCode, final LoaderData loaderData, final String downloadUrlBase) {
			super(new Callable<Void>() {
				public Void call() throws Exception {
					String uri = loaderData.uri;
					File cacheFile = loaderData.cacheFile;
					int loadedFlag = loaderData.loadedFlag;
					boolean isNeedDownLoad = needsDownload(uri, loadedFlag, cacheFile, loaderData);
					if (DebugLog.enabled) {
						DebugLog.log("FutureTask", "ThreadPoolFutureTask isNeedDownLoad = " + isNeedDownLoad + " - tag = "
								+ uri + " - loadedFlag = " + loadedFlag);
					}
					if (isNeedDownLoad) {
						try {
							// Keeps pending downloads near 40 by calling removeOldest before each
							// new one is added.
							if (taskQueue.size() >= 40) {
								taskQueue.removeOldest();
							}
							downloadExecutor.execute(new DownloadTask(bitMapHashCode, loaderData, downloadUrlBase));
						} catch (RejectedExecutionException e) {
							if (DebugLog.enabled)
								DebugLog.log(TAG, "ThreadPoolFutureTask : RejectedExecutionException.", e);
						}
					} else {
						try {
							// Read tasks have no queue cap; a rejection is only logged.
							readExecutor.execute(new ReadLoadTask(bitMapHashCode, loaderData));
						} catch (RejectedExecutionException e) {
							if (DebugLog.enabled)
								DebugLog.log(TAG, "ThreadPoolFutureTask : RejectedExecutionException.", e);
						}						
					}

					return null;
				}
			});
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException e) {
				if (DebugLog.enabled)
					DebugLog.warn(TAG, "FetionImageloader.FutureTask.done.InterruptedException : " + e.getCause()
							+ " " + e.getMessage());
			} catch (ExecutionException e) {
				if (DebugLog.enabled)
					DebugLog.warn(TAG, "FetionImageloader.FutureTask.done.ExecutionException : " + e.getCause()
							+ " " + e.getMessage());
			} catch (CancellationException e) {
				if (DebugLog.enabled)
					DebugLog.warn(TAG, "FetionImageloader.FutureTask.done.CancellationException : " + e.getCause()
							+ " " + e.getMessage());
			}
		}
	}

	/**
	 * Takes the bitmap from the argument, then the memory cache, then the cache file.
	 * bitMapHashCode belongs to the bitmap submitLoad already showed, or is -1. For example,
	 * nothing cached (-1) and nothing found (-1) posts nothing, leaving the error image; a shown
	 * bitmap hashed H replaced by a download hashed K posts K.
	 */
	private  void applyLoadResult(int bitMapHashCode, Bitmap bitmap, LoaderData loaderDate) {
		Integer ownerId = loaderDate.imageView.hashCode();
		String tag = loaderDate.uri;
		SoftReference<Bitmap> value;
		if (bitmap == null && null != (value = bitmapCache.get(tag))) {
			bitmap = value.get();
		}
		if (bitmap == null) {
			bitmap = loaderDate.loadFromFile();
		}
		int newBitMapHashCode = bitmap == null ? -1 : bitmap.hashCode();
		if (DebugLog.enabled) {
			DebugLog.log("FutureTask", "newBitMapHashCode = " + newBitMapHashCode + " -- bitMapHashCode = " + bitMapHashCode);
		}
		if (newBitMapHashCode != bitMapHashCode) {
			// Only the view's latest uri is posted, but a found bitmap is cached even when the
			// view has moved on. The post checks again on the UI thread because the view may be
			// rebound before it runs.
			if (isCurrentTag(ownerId, tag)) {
				if (bitmap != null) {
					bitmapCache.put(tag, new BitmapRef(tag, bitmap, referenceQueue));
					loaderDate.postBitmap(bitmap, ownerId, tag);
				} else {
					loaderDate.postDefault(ownerId, tag);
				}
			} else {
				if (bitmap != null) {
					bitmapCache.put(tag, new BitmapRef(tag, bitmap, referenceQueue));
				}
			}
		}
	}

	/**
	 * 直接修改主线程的Ui上的图片<br>
	 * <b>必须在主线程调用!!!</b>
	 * 
	 * @param bitmap
	 *            待显示的图片，如果为空，则取缺省图片
	 */
	private  void applyBitmap(Bitmap bitmap, LoaderData loaderDate) {
		if (DebugLog.enabled) {
			DebugLog.log(TAG, "createDrawableFromUi ====== bitmap === " + bitmap);
		}

		if (null != bitmap) {
			String tag = loaderDate.uri;
			bitmapCache.put(tag, new BitmapRef(tag, bitmap, referenceQueue));
			loaderDate.showBitmap(bitmap);
		} else {
			loaderDate.showDefault();
		}
	}

	/**
	 * Drains reclaimed references. The two-argument remove deletes the entry only if it still maps
	 * to this same reference, so a newer bitmap stored under that key survives.
	 */
	private  void removeClearedRefs() {
		BitmapRef r;
		while (null != (r = (BitmapRef) referenceQueue.poll())) {
			if (null != r.key) {
				((ConcurrentHashMap<String, BitmapRef>) bitmapCache).remove(r.key, r);
			}
			r.key = null;
		}
	}

	/**
	 * Returns the live bitmap for uri or null; an entry whose bitmap was reclaimed is removed so
	 * later lookups skip it.
	 */
	private  Bitmap getCachedBitmap(String uri) {
		Bitmap result = null;
		SoftReference<Bitmap> value;
		if (bitmapCache.containsKey(uri)) {
			value = bitmapCache.get(uri);
			result = value != null ? value.get() : null;

			if (result == null) {
				bitmapCache.remove(uri);
			}
		}

		return result;
	}

	/**
	 * Fills the template with the uri, a fixed size of 96 and the URL-encoded credential. For
	 * example, "...Uri=%1$s&Size=%2$s&c=%3$s" with uri "u1" and credential "a b" gives
	 * "...Uri=u1&Size=96&c=a+b". Without a credential it returns the marker "unknown".
	 */
	private String buildPortraitUrl(final String downloadUrlBase, String uri) throws UnsupportedEncodingException {
		String c = AccountState.getCredential();
		return TextUtils.isEmpty(c) ? "unknown" : String.format(downloadUrlBase, uri, 96,
				URLEncoder.encode(c, "UTF-8"));
	}

	public void loadUserPhoto(LoaderData loaderData) {
		submitLoad("loadUserPhoto", loaderData, portraitUrl);
	}

	public void loadContactPhoto(LoaderData loaderData) {
		submitLoad("loadContactPhoto", loaderData, portraitUrl);
	}

	public void loadGroupPhoto(LoaderData loaderData) {
		submitLoad("loadGroupPhoto", loaderData, groupPortraitUrl);
	}

	/**
	 * Sets the placeholder first. loadedFlag 2 means submitLoad never schedules a LoadTask, so
	 * only a memory-cached bitmap can replace the placeholder.
	 */
	public void loadImageInto(ImageView imageView, String uri, int imageResId) {
		imageView.setImageResource(imageResId);
		LoaderData loaderData = new LoaderData(uri, -1, imageView, 0, null, imageResId, imageResId, 2);
		submitLoad("loadOtherPhoto", loaderData, groupPortraitUrl);
	}
	
	/**
	 * A null base makes DownloadTask treat the uri itself as the URL.
	 */
	public void loadAmsPhoto(LoaderData loaderData) {
		submitLoad("loadAmsPhoto", loaderData, null);
	}

	/**
	 * Touches the view synchronously, showing the cached bitmap or errorResId, so it must be
	 * called on the UI thread.
	 */
	private void submitLoad(String who, final LoaderData loaderDate, String baseUrl) {
		String tag = loaderDate.uri;
		if (!TextUtils.isEmpty(tag)) {
			Bitmap bitmap = getCachedBitmap(tag);
			if (DebugLog.enabled) {
				DebugLog.log(TAG, who + " ==loaderDate.downloadStatus== " + loaderDate.downloadStatus + " --::--loaderDate.loadedFlag == " + loaderDate.loadedFlag);
				DebugLog.log(TAG, "bitmap == " + bitmap + " --- loaderDate.tag == " + loaderDate.uri);
			}
			loaderDate.showBitmap(bitmap);
			// Recorded before scheduling, so results for the view's previous uri are ignored from
			// now on.
			loadTags.put(loaderDate.imageView.hashCode(), tag);
			// Schedules a background load when nothing is cached or the status asks for a fresh
			// download, but never for loadedFlag 2. The shown bitmap's hash goes with the task so
			// applyLoadResult can skip an identical result.
			if (loaderDate.loadedFlag != 2 && (bitmap == null || loaderDate.downloadStatus == 1)) {
				int bitmapHashCode = bitmap == null ? -1 : bitmap.hashCode();
				try {
					loadExecutor.execute(new LoadTask(bitmapHashCode, loaderDate, baseUrl));
				} catch (RejectedExecutionException e) {
					if (DebugLog.enabled)
						DebugLog.log(TAG, who + " : RejectedExecutionException.", e);
				}
			}
		} else {
			// An empty uri goes straight to the error image and leaves loadTags unchanged, so a
			// pending result for the view's old uri can still be shown.
			applyBitmap(null, loaderDate);
		}
	}

	/**
	 * Returns true when the parent directory exists or was created. A path with no parent returns
	 * false, and the file is then not written.
	 */
	private boolean ensureParentDir(File cacheFile) {
		File parent = cacheFile.getParentFile();
		if (parent != null) {
			if (parent.exists()) {
				return true;
			} else {
				return parent.mkdirs();
			}
		}
		return false;
	}

	private static boolean isCurrentTag(int imageViewHashCode, String tag) {
		return loadTags.containsKey(imageViewHashCode) && tag.equals(loadTags.get(imageViewHashCode));
	}

	/**
	 * Per-request state shared across threads: needsDownload may change downloadStatus, loadedFlag
	 * and cacheFile on worker threads, and DownloadTask sets remoteUrl.
	 */
	public static class LoaderData {
		protected String uri;
		protected int ownerId;
		protected ImageView imageView;
		protected int downloadStatus;
		protected File cacheFile;

		protected int loadingResId;
		protected int errorResId;

		protected int loadedFlag;

		protected ImageLoadListener listener;

		protected String remoteUrl;

		private final Handler handler;

		public void setListener(ImageLoadListener listener) {
			this.listener = listener;
		}

		public LoaderData(String uri, int ownerId, ImageView imageView, int downloadStatus, File cacheFile,
				int loadingResId, int errorResId, int loadedFlag) {
			this.uri = uri;
			this.ownerId = ownerId;
			this.imageView = imageView;
			this.downloadStatus = downloadStatus;
			this.cacheFile = cacheFile;
			this.loadingResId = loadingResId;
			this.errorResId = errorResId;
			this.loadedFlag = loadedFlag;
			// Handler binds to the Looper of the constructing thread, so LoaderData must be built
			// on the UI thread for posted updates to reach the view.
			this.handler = new Handler();
		}

		/**
		 * Runs on the handler's thread and checks loadTags there, since the view may have been
		 * given a new uri after the post.
		 */
		public void postBitmap(final Bitmap bitmap, final int ownerId, final String tag) {
			handler.post(new Runnable() {
				public void run() {
					if (isCurrentTag(ownerId, tag)) {
						if (bitmap != null) {
							if (listener != null)
								listener.onImageLoaded(bitmap, imageView);
							else
								imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(errorResId);
						}
					}
				}
			});
		}

		/**
		 * Touches the view directly, so callers must be on the UI thread. A null bitmap shows
		 * errorResId and bypasses the listener.
		 */
		public void showBitmap(Bitmap bitmap) {
			if (bitmap != null) {
				if (listener != null)
					listener.onImageLoaded(bitmap, imageView);
				else
					imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(errorResId);
			}
		}

		public void showDefault() {
			imageView.setImageResource(errorResId);
		}

		public void postDefault(final int ownerId, final String tag) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isCurrentTag(ownerId, tag)) {
						imageView.setImageResource(errorResId);
					}
				}
			});
		}

		/**
		 * Decodes synchronously on the caller's thread; returns null when there is no file or
		 * decoding fails.
		 */
		public Bitmap loadFromFile() {
			Bitmap bitmap = null;
			if (cacheFile != null && cacheFile.exists()) {
				bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			}
			return bitmap;
		}

		public void deleteCacheFile() {
			if (cacheFile != null && cacheFile.exists()) {
				cacheFile.delete();
			}
		}
	}

	/**
	 * Drops queued work, view bindings and cached bitmaps. Tasks already running continue, but
	 * their results are not shown, because loadTags is now empty.
	 */
	public void clearAll() {
		downloadExecutor.getQueue().clear();
		taskQueue.clear();
		loadExecutor.getQueue().clear();
		readExecutor.getQueue().clear();
		loadTags.clear();
		bitmapCache.clear();
		removeClearedRefs();
	}

	/**
	 * @return 是否需要下载图片
	 */
	private  boolean needsDownload(String uri, int mediaType, File cacheFile, LoaderData loaderData) {
		// mediaType is the request's loadedFlag. 5 always downloads, 3 downloads only when the
		// cache file is missing or empty, and 0, 1, 4 and 6 consult a provider row. Any other
		// value finds no cursor and returns false.
		if (5 == mediaType) {
			return true;
		}
		if (3 == mediaType) {
			return (cacheFile == null || !cacheFile.exists()
					|| ((cacheFile.exists() && cacheFile.length() <= 0)));
		}
		Cursor cursor = null;
		try {
			switch (mediaType) {
			case 0:
				cursor = application.getContentResolver().query(ProviderUris.contactUri,
						new String[] { "uri", "need_download_photo" },
						"uri=?", new String[] { uri }, null);
				break;
			case 1:
				cursor = application.getContentResolver().query(ProviderUris.pgGroupUri,
						new String[] { "uri", "need_download_group_photo" },
						"uri=?", new String[] { uri }, null);
				break;
			case 4:
				cursor = application.getContentResolver().query(ProviderUris.contactUri,
						new String[] { "uri", "need_download_photo" },
						"user_id=?", new String[] { uri }, null);
				break;
			case 6:
				cursor = application.getContentResolver().query(ProviderUris.userUri,
						new String[] { "uri", "need_sync_photo" },
						"uri=?", new String[] { uri }, null);
				break;
			}
			// The flag column is copied into downloadStatus. A value of 1 forces a download, 3
			// forbids one, and any other value downloads unless a nonempty cache file exists.
			if (cursor != null && cursor.moveToFirst()) {
				int needDownload = cursor.getInt(1);
				loaderData.downloadStatus = needDownload;
				if (needDownload == 1)
					return true;
				else if (needDownload == 3)
					return false;

				if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
					return false;
				}
			} else {
				//无头像初始化，需要记录下来标志位，避免重复访问数据库
				if (mediaType == 0 && cursor != null && cursor.getCount() == 0){
					loaderData.loadedFlag = 5;
					loaderData.cacheFile = null;
					return true;
				}
				return false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached when the row's flag is neither 1 nor 3 and no usable cache file exists.
		return true;
	}

	/**
	 * Writes the status back to the row matching the uri, and contact and group updates are also
	 * limited to the current user's owner id. Flag 5 has no row, so nothing is written.
	 */
	private  void updateDownloadFlag(String uri, int mediaType, int value) {
		if (5 == mediaType) {
			return;
		}
		int userId = AccountState.getUserId();
		ContentValues values = new ContentValues();
		switch (mediaType) {
		case 4:
		case 0:
			values.put("need_download_photo", value);
			application.getContentResolver().update(ProviderUris.contactUri, values,
					"uri=? and ower_id=" + userId, new String[] { uri });
			break;
		case 1:
			values.put("need_download_group_photo", value);
			application.getContentResolver().update(ProviderUris.pgGroupUri, values,
					"uri=? and ower_id=" + userId, new String[] { uri });
			break;
		case 6:
			values.put("need_sync_photo", value);
			application.getContentResolver().update(ProviderUris.userUri, values,
					"uri=?", new String[] { uri });
			break;
		}
	}

	/**
	 * Lets a caller take over display. When a listener is set it replaces setImageBitmap, but the
	 * error-image path still sets the resource directly.
	 */
	public interface ImageLoadListener {
		public void onImageLoaded(Bitmap b, ImageView v);
	}
}
