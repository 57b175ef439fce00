/*
 * Two static helpers with no shared state: one builds a theme icon's file path, the other writes
 * an event and its parameter map to the debug log when that log is on.
 */
package cn.com.bellarex.theme.update.util;

import android.text.TextUtils;

import cn.com.bellarex.DebugLog;

import java.util.Map;

/**
 * Theme helpers: the path of a theme icon, and the log of theme and wallpaper events.
 */
public class EventLogger {

	/** The icon file iconDir + iconName + ".png", or null when the theme names no icon. */
	public static String getIconPath(String iconDir, String iconName) {
		if (TextUtils.isEmpty(iconName)) {
			return null;
		}
		return iconDir + iconName + ".png";
	}

	public static void logEvent(String event, Map<String, String> params) {
		if (DebugLog.enabled) {
			DebugLog.log("EventLogger", event + (params == null ? "" : " " + params));
		}
	}
}
