/*
 * Turns the external theme root and the current theme name into folder paths, and maps image URLs
 * to cache files. When the external root is null, the theme folder methods return null. The cache
 * instead falls back to the app's own cache folder, which works only after init has run.
 */
package cn.com.bellarex.theme.update;

import android.content.Context;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.accountsync.StoragePaths;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where theme files and downloaded images live. Theme files sit under the theme directory of the
 * external storage, one folder a theme; downloaded images are cached by URL.
 */
public class ThemeUpdateHelper {

	/**
	 * Holds the application context rather than the one passed in, so the static field keeps no
	 * Activity alive.
	 */
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The folders of the theme in use. Each path ends with "/" (callers append the file name), or
	 * is null when the external storage is not mounted.
	 */
	public static class ThemeDirectory {

		public static String getThemeDir(Context context) {
			String root = StoragePaths.getThemeDirectory();
			// Root R with theme card gives R/card/, and the two methods below then give
			// R/card/homewidget/ and R/card/weather/.
			return root == null ? null : root + "/" + LauncherApplication.currentTheme + "/";
		}

		public static String getHomeWidgetDir(Context context) {
			String dir = getThemeDir(context);
			return dir == null ? null : dir + "homewidget/";
		}

		public static String getWeatherIconDir(Context context) {
			String dir = getThemeDir(context);
			return dir == null ? null : dir + "weather/";
		}
	}

	/**
	 * The image cache: each URL maps to one file, named from the URL's MD5. The cache is on the
	 * external storage when mounted, else in the app's cache folder.
	 */
	public static class LocalCache {

		/** The cache folder, created if needed and ending with "/", or null when there is none. */
		public static String getCacheDir() {
			String root = StoragePaths.getThemeDirectory();
			File dir;
			if (root != null) {
				dir = new File(root, "cache");
			} else if (appContext != null) {
				dir = new File(appContext.getCacheDir(), "theme-cache");
			} else {
				return null;
			}
			// An existing folder is reused. Otherwise a failed mkdirs returns null rather than a
			// path that cannot be written.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
			return dir.getPath() + "/";
		}

		public static String getLocalPath(String httpUrl) {
			String dir = getCacheDir();
			if (dir == null || httpUrl == null) {
				return null;
			}
			try {
				// The digest is taken over the URL's UTF-8 bytes, so the same URL always maps to
				// the same file.
				byte[] digest = MessageDigest.getInstance("MD5").digest(httpUrl.getBytes(StandardCharsets.UTF_8));
				// BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex
				// digits, so a digest starting with byte 0x0a still gives a name starting "0a".
				// The file name carries no extension.
				return dir + String.format("%032x", new BigInteger(1, digest));
			} catch (NoSuchAlgorithmException e) {
				return null;
			}
		}
	}
}
