package cn.com.bellarex.launcher;

import android.content.Context;

import cn.com.bellarex.util.AppUtils;

/**
 * Converts density-independent pixels to pixels of the given context's screen.
 */
public class DensityUtil {

	public static int dipToPx(Context context, float dip) {
		return AppUtils.dpToPx(context, dip);
	}
}
