/*
 * Turns system time broadcasts into one custom clock-update broadcast while the service is alive.
 * onCreate registers a receiver for the minute tick, time-set and time-zone-change broadcasts, and
 * onDestroy unregisters it, so the forwarding lasts exactly as long as the service.
 */
package cn.com.bellarex.fetionwidget.timewidget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class TimeUpdatedService extends Service {
	
	private boolean debug = true;
	private TimeUpdatedReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service only runs when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		if(debug)
			Log.d("TimeUpdatedService", "onCreate");
		IntentFilter intentFilter = new IntentFilter();
		// ACTION_TIME_TICK, sent each minute, reaches only receivers registered at runtime, as
		// this one is.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		
		receiver = new TimeUpdatedReceiver();
		registerReceiver(receiver, intentFilter);
		
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(debug)
			Log.d("TimeUpdatedService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if(debug)
			Log.d("TimeUpdatedService", "onDestroy");
		// Pairs with the registration in onCreate; without it the receiver outlives the service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	class TimeUpdatedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The incoming action is not checked, so each of the three system broadcasts produces
			// the same update broadcast.
			Intent updateIntent = new Intent();
			updateIntent.setAction("cn.com.bellarex.widget.action.DIGITAL_CLOCK_UPDATE");
			context.sendBroadcast(updateIntent);
			if(debug)
				Log.d("TimeUpdatedService", "onReceive  time update action : " + intent.toString());
		}
		
	}
	
}
