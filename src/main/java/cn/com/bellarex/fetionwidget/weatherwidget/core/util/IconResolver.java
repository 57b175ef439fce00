package cn.com.bellarex.fetionwidget.weatherwidget.core.util;

import android.content.Context;

/**
 * Finds a weather icon drawable by name.
 */
public class IconResolver {

	/** The id of the app's drawable with this name, or 0 if there is none. */
	public static int resolveDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
