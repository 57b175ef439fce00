/*
 * Names the content URI and the two columns that other code uses to read and write desk shortcuts
 * in the launcher's own provider.
 */
package cn.com.bellarex.launcher;

import android.net.Uri;

/**
 * The launcher's store (LauncherProvider).
 */
public class LauncherSettings {

	/** The shortcuts on the desk: a title and the intent they start (Intent.toUri form). */
	public static final class Favorites {
		public static final String AUTHORITY = "cn.com.bellarex.launcher.settings";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
		public static final String TITLE = "title";
		public static final String INTENT = "intent";
	}
}
