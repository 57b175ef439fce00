/*
 * Starts the app's background service once the device finishes booting, by passing the boot intent
 * to startFetionService; every other action is ignored.
 */
package cn.com.bellarex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.util.AppUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
	private final String tag = "BootCompletedReceiver";

	private LauncherApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is cast to LauncherApplication, so this receiver only works
		// inside that application class.
		app = (LauncherApplication) context.getApplicationContext();

		if (DebugLog.enabled) {
			DebugLog.log(tag, "onReceive.intent = " + AppUtils.intentToString(intent));
		}

		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			app.startFetionService(intent);
		}
	}
}
