/*
 * Keeps the signed-in user's portrait up to date: it loads the avatar through ImageLoader2, rounds
 * it, saves it as a PNG at portraitTempPath and broadcasts the PNG bytes to the widget views. A
 * download starts on login broadcasts, when the service is started while online, and whenever the
 * user's row in the user provider changes. downloadPhoto is static, so the widgets can also call
 * it directly when they have no portrait to show.
 */
package cn.com.bellarex.fetionwidget.portraitwidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.BitmapUtils2;

import java.io.File;

public class PortraitUpdatedService extends Service {
	private static boolean logEnabled = true;

	/**
	 * Built once when the class loads, from the external storage directory and Config.rootDir; the
	 * widgets read this file when they have no broadcast bitmap.
	 */
	public static final String portraitTempPath = Environment
			.getExternalStorageDirectory().getPath()
			+ "/"
			+ Config.rootDir + "/Temp/portrait/temp.png";

	public void onCreate() {
		if (logEnabled) {
			Log.i("PortraitUpdatedService", "robin : onCreate");
		}
		// The login receiver stays registered for the service's whole lifetime, so every login
		// broadcast starts a new download.
		registerLoginReceiver();
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (logEnabled) {
			Log.i("PortraitUpdatedService", "robin : onStartCommand");
		}
		// The provider query uses the current user id, so the observer is set up only while
		// AccountState reports the account online.
		if (AccountState.isOnline())
			registerPhotoObserver();
		return super.onStartCommand(intent, flags, startId);
	}


	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Opens a cursor on the current user's row and keeps it open so that its content observer
	 * stays active; each change requeries the cursor and starts a new download. One download also
	 * runs right after registration.
	 */
	private void registerPhotoObserver() {
		Handler handler = new Handler();
		final Cursor mCursor = getContentResolver()
				.query(Uri.withAppendedPath(ProviderUris.userUri, String.valueOf(AccountState.getUserId())),
						null, null, null, null);
		if (mCursor != null) {
			mCursor.registerContentObserver(new ContentObserver(handler) {
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					if ((mCursor != null) && (!mCursor.isClosed())) {
						if (logEnabled) {
							Log.w("PortraitUpdatedService",
									"robin : -------mCursor onChange--");
						}
						mCursor.requery();
						PortraitUpdatedService
								.downloadPhoto(PortraitUpdatedService.this.getApplicationContext());
					}
				}
			});
			PortraitUpdatedService
				.downloadPhoto(getApplicationContext());
		}
	}

	private void registerLoginReceiver() {
		BroadcastReceiver recevier = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE"
						.equals(intent.getAction()) || "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(intent.getAction())) {
					if (logEnabled) {
						Log.i("PortraitUpdatedService",
								"robin : -------receive cache login broadcast,sync photo--");
					}
					PortraitUpdatedService
							.downloadPhoto(PortraitUpdatedService.this.getApplicationContext());
				}
			}
		};
		IntentFilter filter = new IntentFilter("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
		filter.addAction("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
		registerReceiver(recevier, filter);
	}

	/**
	 * Synchronized on the class, so calls from the service, its observer and the widgets run this
	 * setup one at a time; the image load itself finishes later through the listener. The old temp
	 * file is deleted first, so the widgets find no local portrait until the new image is saved. A
	 * userId of -1 means nobody is logged in, and nothing is loaded.
	 */
	public static synchronized void downloadPhoto(Context context) {
		if (logEnabled) {
			Log.d("PortraitUpdatedService",
					"robin :>>>>>>>>>  downloadPhoto  <<<<<<<<<<<");
		}
		File tempFile = new File(portraitTempPath);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		// 删除临时文件
		int userId = AccountState.getUserId();

		if (userId == -1) {
			if (logEnabled) {
				Log.e("PortraitUpdatedService",
						"robin : ---no login,don't download user photo---");
			}
			return;
		}

		if (context == null) {
			if (logEnabled) {
				Log.e("PortraitUpdatedService", "robin : ---context is null---");
			}
			return;
		}

		File imgFile = Config.UserConfig.getAvatarFile();
		ImageLoader2 loader = ImageLoader2
				.getInstance(LauncherApplication.instance);
		Cursor cursor = null;
		ImageView imageView = createPortraitImageView(context);
		try {
			cursor = context.getContentResolver().query(
					ContentUris.withAppendedId(ProviderUris.userUri, userId),
					new String[] { "uri", "need_sync_photo" }, null, null, null);
			// Only the first row is used, and an empty result starts no load. The uri and
			// need_sync_photo values are passed to the loader together with the avatar cache file
			// and the placeholder drawables.
			if ((cursor != null) && (cursor.moveToFirst())) {
				int needDownload = cursor.getInt(cursor
						.getColumnIndex("need_sync_photo"));
				String uri = cursor.getString(cursor.getColumnIndex("uri"));
				ImageLoader2.LoaderData data = new ImageLoader2.LoaderData(uri,
						userId, imageView, needDownload, imgFile,
						R.drawable.activity_home_photo,
						R.drawable.activity_home_photo,
						6);
				// Runs when the loader delivers a bitmap. The image is rounded against the
				// off-screen view, written to portraitTempPath as a PNG, and the same PNG bytes
				// are broadcast as PORTRAIT_UPDATE so attached widgets can show it without reading
				// the file.
				data.setListener(new ImageLoader2.ImageLoadListener() {
					public void onImageLoaded(Bitmap bitmap,
							ImageView resultImageView) {
						if (logEnabled) {
							Log.w("PortraitUpdatedService",
									"robin : ----updateViewCallback-----");
						}
						Bitmap tempBitmap = BitmapUtils2.toRoundedBitmapForView(bitmap,
								imageView, 150);
						BitmapUtils2.saveBitmap(tempBitmap,
								Bitmap.CompressFormat.PNG, new File(
										PortraitUpdatedService.portraitTempPath));
						Intent intent = new Intent();
						intent.putExtra("cn.com.bellarex.portrait", BitmapUtils2
								.compressToBytes(tempBitmap, Bitmap.CompressFormat.PNG));
						intent.setAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
						context.sendBroadcast(intent);
					}
				});
				loader.loadUserPhoto(data);
			}
		} finally {
			// The cursor is closed once the load is queued; the listener uses only its captured
			// values, never the cursor.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Builds an unattached 95 by 95 ImageView that acts as the loader's target and the size
	 * reference for rounding; it is never shown.
	 */
	public static ImageView createPortraitImageView(Context context) {
		ImageView view = new ImageView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(95, 95);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Returns null for null bytes; BitmapFactory also returns null when the bytes cannot be
	 * decoded, and the widgets then fall back to the temp file.
	 */
	public static Bitmap decodePortrait(byte[] bytes) {
		if (bytes != null) {
			Bitmap tempBitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);
			return tempBitmap;
		}
		return null;
	}
}
