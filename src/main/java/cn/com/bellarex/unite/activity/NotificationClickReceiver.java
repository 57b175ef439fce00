/*
 * Receives broadcasts, but onReceive is empty, so every delivered intent is ignored.
 */
package cn.com.bellarex.unite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
