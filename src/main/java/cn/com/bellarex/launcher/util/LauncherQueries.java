/*
 * Static helpers: bitmap decoding from resources and files that returns null instead of failing, a
 * lookup of file paths in the theme image cache, and activity queries that each build an intent
 * for one kind of system app and hand it to query.
 */
package cn.com.bellarex.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import cn.com.bellarex.theme.update.ThemeUpdateHelper;

import java.io.File;
import java.util.List;

/**
 * Bitmap loading for the widgets and the queries that find the phone's own apps for the theme
 * shortcuts. The query methods never return null.
 */
public class LauncherQueries {

	/** Returns null for id 0 or a resource that is not a bitmap. */
	public static Bitmap decodeResource(Context context, int resId) {
		if (resId == 0) {
			return null;
		}
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Gives the same result as decodeResource, with the same null cases.
	 */
	public static Bitmap decodeBitmap(Context context, int resId) {
		return decodeResource(context, resId);
	}

	/**
	 * A null view is skipped instead of failing.
	 */
	public static void applyBackground(View view, Drawable drawable) {
		if (view != null) {
			view.setBackground(drawable);
		}
	}

	/** Returns null for an empty path or a missing file. */
	public static Bitmap decodeFile(String path) {
		// An existing file that BitmapFactory cannot decode still yields null, returned by
		// BitmapFactory.decodeFile itself.
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Alias of decodeFile, with the same null cases.
	 */
	public static Bitmap loadBitmap(String path) {
		return decodeFile(path);
	}

	/** The path of a file kept in the image cache, or null when there is no cache. */
	public static String queryPath(String fileName) {
		String dir = ThemeUpdateHelper.LocalCache.getCacheDir();
		// The name is appended with no separator added, so the cache dir string must end with one:
		// for the dir "/cache/" and the name "a.png" the result is "/cache/a.png".
		return dir == null ? null : dir + fileName;
	}

	public static List<ResolveInfo> queryPhoneApps(Context context) {
		return query(context, new Intent(Intent.ACTION_DIAL));
	}

	public static List<ResolveInfo> queryContactApps(Context context) {
		return query(context, new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
	}

	public static List<ResolveInfo> queryCameraApps(Context context) {
		return query(context, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
	}

	public static List<ResolveInfo> querySettingApps(Context context) {
		return query(context, new Intent(Settings.ACTION_SETTINGS));
	}

	public static List<ResolveInfo> queryMessageApps(Context context) {
		return query(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
	}

	public static List<ResolveInfo> queryBrowserApps(Context context) {
		return query(context, new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
	}

	public static List<ResolveInfo> queryLauncherApps(Context context) {
		return query(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * With flags 0, MATCH_DEFAULT_ONLY is not set, so activities that lack CATEGORY_DEFAULT are
	 * listed too; an empty list means no app handles the intent.
	 */
	private static List<ResolveInfo> query(Context context, Intent intent) {
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}
}
