package cn.com.bellarex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;

/**
 * Counts the unread messages (the sum of unread_count over the recent conversations) into
 * LauncherApplication.unreadCount when a screen reports a change or the session ends, and has the
 * Launcher it is registered for show the new count.
 */
public class CounterReceiver extends BroadcastReceiver {

	/** Sent when the count may have changed (conversations read or deleted). */
	public static final String ACTION_UPDATE_COUNTER = "cn.com.bellarex.launcher.action.UPDATE_COUNTER";
	/** Sent when the session ends (logout, exit, kicked off); the count drops to 0. */
	public static final String counterAction = "cn.com.bellarex.launcher.action.CLEAR_COUNTER";

	private final Launcher launcher;

	public CounterReceiver(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LauncherApplication.unreadCount = counterAction.equals(intent.getAction()) ? 0 : countUnread(context);
		launcher.invalidateOptionsMenu();
	}

	private static int countUnread(Context context) {
		if (!Config.UserConfig.isLoggedIn() && !AccountState.isOnline()) {
			return 0;
		}
		Cursor c = context.getContentResolver().query(ProviderUris.recentConversationUri,
				new String[] { "sum(unread_count)" }, "unread_count>0", null, null);
		if (c == null) {
			return 0;
		}
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
