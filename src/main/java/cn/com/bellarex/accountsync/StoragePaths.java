package cn.com.bellarex.accountsync;

import android.content.Context;
import android.os.Environment;

import cn.com.bellarex.util.AppUtils;

public class StoragePaths {

	/**
	 * get external storage path
	 * 
	 * @return external storage path, or null if the storage is not mounted
	 */
	public static String getExternalStoragePath() {
		if (!AppUtils.isSdCardMounted()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * get theme file path
	 * 
	 * @return theme file path, or null if the storage is not mounted
	 */
	public static String getThemeDirectory() {
		return getExternalStoragePath() != null ? getExternalStoragePath()
				+ "/BellaRex/theme" : null;
	}
	
	/**
	 * Throws a NullPointerException when getExternalFilesDir returns null, for example when shared
	 * storage is unavailable.
	 */
	public static String getPicturesDirectory(Context context){
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/";
	}
}
