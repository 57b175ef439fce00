package cn.com.bellarex.util;

import android.os.Environment;

/**
 * Device and app helpers shared by the screens and the logics.
 */
public class AppUtils
{
	/** External storage is mounted and writable. */
	public static boolean isSdCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
