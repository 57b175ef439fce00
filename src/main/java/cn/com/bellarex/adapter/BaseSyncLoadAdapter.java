/*
 * Serves as a base cursor adapter that loads contact photos and writes each photo's download
 * outcome back to the content provider. Photos go through the universal image loader with two
 * query parameters, isdownload and generator_key, added to the URL. The load listener reads these
 * back from the image URI to recover the user id. Successes and not-found failures collect ids in
 * concurrent sets. A debounced task later writes need_download_photo to three provider tables in
 * bulk and empties the sets. Other photo kinds are handed straight to ImageLoader2.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.filter.CursorFilter;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.UrlParamParser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseSyncLoadAdapter extends CursorAdapter implements CursorFilter.FilterCallback {
	
	/**
	 * Ids whose photo downloaded, ids whose photo the server does not have, and both together.
	 */
	protected Set<Integer> mUserCache = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	
	/**
	 * Every id that either downloaded or was marked not found is added here. Nothing in this class
	 * ever clears it.
	 */
	protected Set<Integer> mAllCache = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

	protected Set<Integer> mNotFoundCache = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter. The adapter
	 * must therefore be created on a Looper thread, and synDB runs on that thread.
	 */
	private final Handler mHandler = new Handler() ;
	private final SyncTask mTask = new SyncTask();
	private final ConcurrentHashMap<Integer, String> mCacheMap = new ConcurrentHashMap<Integer, String>();
	
	protected ImageLoader mImageloader = ImageLoader.getInstance();
	private final ImageLoader2 mFetionImageloader;
	
	public abstract void closeCursor();
	
	protected Context mContext;

	public BaseSyncLoadAdapter(Context context,
			Cursor c, ListView listView) {
		super(context, c);	
		this.mContext = context;
		// The context is cast to Activity, so any other Context type fails with
		// ClassCastException.
		mFetionImageloader = ImageLoader2.getInstance(((Activity)mContext).getApplication());
	}
	
	public BaseSyncLoadAdapter(Context context, Cursor cursor) {
		this(context, cursor, null);
	}
	
	public void destory() {
		Cursor cursor = getCursor();
		if (null != cursor)
			cursor.close();
	}
	
	public void loadPhoto(String url, ImageView view,
			DisplayImageOptions options, File _parentFolder) {

		int id = 0;

		// The user id is the folder name before its first dot, so "1234.jpg" gives 1234. A name
		// without a dot skips loading entirely. A non-numeric prefix throws NumberFormatException.
		// With no folder the id stays 0 and both caches are ignored.
		if (_parentFolder != null) {
			String filename = _parentFolder.getName();
			int sub = filename.indexOf(".");
			if (sub == -1) {
				return;
			}
			
			id = Integer.parseInt(filename.substring(0, sub));
		}

		// Ids the server lacks are shown with the stub image and not re-downloaded. Ids already
		// downloaded also skip the forced download.
		if (id != 0 && mNotFoundCache.contains(id)) {
			options = new DisplayImageOptions.Builder().cloneFrom(options)
					.setForseDownload(false).alwayUseStubImage(true).build();
		}

		if (id != 0 && mUserCache.contains(id)) {
			options = new DisplayImageOptions.Builder()
					.cloneFrom(options)
					.setForseDownload(false).build();
		}
		
		// Joins with "&", so url is expected to already carry a query part. The listener reads
		// both values back from imageUri, since only the URI reaches the callbacks.
		url = url + "&isdownload=" + options.isForseDownload() + "&generator_key="
				+ (_parentFolder != null ? _parentFolder.getName() : null);

		mImageloader.displayImage(url, view, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Map<String, String> urlParams = UrlParamParser.parseQuery(imageUri);
						if (!urlParams.isEmpty()) {
							// Only loads that were forced downloads record an id. Loads served
							// without forcing leave the caches untouched.
							boolean isDownload = Boolean.parseBoolean(urlParams.get("isdownload"));
							if (isDownload) {
								String generatolKey = urlParams.get("generator_key");
								if (!TextUtils.isEmpty(generatolKey) && generatolKey.indexOf(".") != -1) {
									mUserCache.add(Integer.parseInt(generatolKey.substring(0, generatolKey.indexOf("."))));
									mAllCache.add(Integer.parseInt(generatolKey.substring(0, generatolKey.indexOf("."))));
									// Debounces the database write: each new success pushes synDB
									// back to 3000 ms later, so a burst of downloads results in
									// one write.
									mHandler.removeCallbacks(mTask) ;
									mHandler.postDelayed(mTask, 3000) ;
								}
							}
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (null != failReason) {
							Throwable e = failReason.getCause() ;
							// Only a RuntimeException cause marks the id as not found. Other
							// failures are just logged, so those ids are tried again later.
							// Not-found ids do not schedule the task themselves and are written on
							// the next sync that a success triggers.
							if(e instanceof RuntimeException) {
								String generatorKey = UrlParamParser.parseQuery(imageUri).get("generator_key");
								if (DebugLog.enabled) {
									DebugLog.log("image_loader_tag", "generator_key=" + generatorKey + " download failed,msg = " + e.getMessage());
								}
								if (!TextUtils.isEmpty(generatorKey) && generatorKey.indexOf(".") != -1) {
									mNotFoundCache.add(
											Integer.parseInt(generatorKey.substring(0, generatorKey.indexOf(".")))) ;
									mAllCache.add(
											Integer.parseInt(generatorKey.substring(0, generatorKey.indexOf(".")))) ;
								}
							} else {
								if (DebugLog.enabled) {
									DebugLog.log("image_loader_tag", " download failed,type = " + failReason.getType() + " exception = " + failReason.getCause());
								}
							}
						}
					}
				}
		);
	}
	
	public void loadContactPhoto(ImageLoader2.LoaderData data) {
		mFetionImageloader.loadContactPhoto(data);
	}
	
	public void loadGroupPhoto(ImageLoader2.LoaderData data) {
		mFetionImageloader.loadGroupPhoto(data);
	}
	
	public void loadOtherPhoto(ImageView view, String displayName, int length) {
		mFetionImageloader.loadImageInto(view, displayName, length);
	}
	
	public void loadUserPhoto(ImageLoader2.LoaderData data) {
		mFetionImageloader.loadUserPhoto(data);
	}
	
	public void loadDissGroupPhoto(ImageView view, String displayName, int length) {
		mFetionImageloader.loadImageInto(view, displayName, length);
	}
	
	private class SyncTask implements Runnable {
		
		@Override
		public void run() {
			synDB();
		}
	}
	
	public void synDB () {
		// Downloaded ids get need_download_photo 0 and not-found ids get 3. The ids are joined
		// into a SQL list; for example, {7, 9} becomes "user_id in (7,9)". The same values object
		// is cleared and reused for the second update. Each set is emptied only after its three
		// updates have been sent.
		ContentValues values = new ContentValues(1) ; 
		if(!mUserCache.isEmpty()) {
			String ids = "(" + TextUtils.join(",", mUserCache.toArray()) + ")";
			values.put("need_download_photo", 0) ; 
			mContext.getContentResolver().update(ProviderUris.contactUri,
					values, "user_id in "+ ids , null);
			mContext.getContentResolver().update(ProviderUris.systemContactUri,
					values, "user_id in "+ ids , null);
			mContext.getContentResolver().update(ProviderUris.groupMemberUri,
					values, "user_id in "+ ids , null);
			mUserCache.clear();
		}
		
		if(!mNotFoundCache.isEmpty()) {
			values.clear();
			String ids = "(" + TextUtils.join(",", mNotFoundCache.toArray()) + ")";
			values.put("need_download_photo", 3) ; 
			mContext.getContentResolver().update(ProviderUris.contactUri,
					values, "user_id in "+ ids , null);
			mContext.getContentResolver().update(ProviderUris.systemContactUri,
					values, "user_id in "+ ids , null);
			mContext.getContentResolver().update(ProviderUris.groupMemberUri,
					values, "user_id in "+ ids , null);
			mNotFoundCache.clear();
		}
	}
}
