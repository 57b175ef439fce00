/*
 * Service the sync manager binds to. All instances share one adapter that is built under a static
 * lock, so it is created once per process.
 */
package cn.com.bellarex.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the contacts sync adapter (manifest: action android.content.SyncAdapter,
 * meta-data xml/syncadapter).
 */
public class SyncService extends Service {

	private static final Object lock = new Object();
	private static SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (lock) {
			if (syncAdapter == null) {
				// The application context keeps the shared adapter from holding on to this
				// particular service instance.
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
