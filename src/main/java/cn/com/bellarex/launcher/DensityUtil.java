package cn.com.bellarex.launcher;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the given context's screen.
 */
public class DensityUtil {

	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
