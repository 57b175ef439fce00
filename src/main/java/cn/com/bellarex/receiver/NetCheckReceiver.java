/*
 * Logs network connect and disconnect events taken from connectivity broadcasts.
 */
package cn.com.bellarex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.com.bellarex.util.LogUtil;

/**
 * 此广播接收器 用于检测网络连接状态变化 并记录日志消息
 */
public class NetCheckReceiver extends BroadcastReceiver {
	/**
	 * Holds the last state seen by this receiver instance, so a connect is logged only on the
	 * change from disconnected, while every disconnect broadcast is logged.
	 */
	private boolean connected;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (!noConnectivity) {
				if (!connected) {
					LogUtil.logAction("网络已连上");
					connected = true;
				}
			} else {
				LogUtil.logAction("网络连接断开");
				connected = false;
			}
		}
	}
}
