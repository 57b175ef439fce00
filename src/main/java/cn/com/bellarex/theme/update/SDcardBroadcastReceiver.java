/*
 * Turns media eject and removal broadcasts into one listener callback. Any other action, or the
 * lack of a listener, is ignored.
 */
package cn.com.bellarex.theme.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the external storage is ejected or removed (register it for
 * ACTION_MEDIA_EJECT / ACTION_MEDIA_REMOVED with the "file" scheme).
 */
public class SDcardBroadcastReceiver extends BroadcastReceiver {

	public interface SdCardEjectListener {
		void onSdCardEject();
	}

	/**
	 * Each setSdCardEjectListener call replaces it, and passing null stops the callbacks.
	 */
	private SdCardEjectListener listener;

	public SDcardBroadcastReceiver(Context context) {
	}

	public void setSdCardEjectListener(SdCardEjectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) && listener != null) {
			listener.onSdCardEject();
		}
	}
}
