package cn.com.bellarex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.com.bellarex.LauncherApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Keeps the desk's shortcuts loaded and hands them to the Launcher. It reloads them when the
 * store changes and, as a receiver, when apps are installed, removed or changed, or the locale or
 * configuration changes (a shortcut of a removed app then no longer starts).
 */
public class LauncherModel extends BroadcastReceiver {

	private final LauncherApplication app;
	private final LauncherData data;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WeakReference<Launcher> launcherRef;
	private boolean workspaceLoaded;

	public LauncherModel(LauncherApplication app, LauncherData data) {
		this.app = app;
		this.data = data;
	}

	/** Binds the Launcher that shows the desk; it gets the shortcuts at once if they are loaded. */
	public void initialize(Launcher launcher) {
		launcherRef = new WeakReference<Launcher>(launcher);
		if (workspaceLoaded) {
			launcher.bindFavorites(data.getFavorites());
		} else {
			startLoaderFromBackground();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		resetLoadedState(false, true);
		startLoaderFromBackground();
	}

	/**
	 * Marks what must be read again. The app drawer reads the apps each time it opens, so there is
	 * no apps list to reset; resetWorkspace marks the shortcuts.
	 */
	public void resetLoadedState(boolean resetAllApps, boolean resetWorkspace) {
		if (resetWorkspace) {
			workspaceLoaded = false;
		}
	}

	/** Reads the shortcuts on a worker thread, then binds them on the main thread. */
	public void startLoaderFromBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<LauncherData.Favorite> favorites = data.loadFavorites();
				handler.post(new Runnable() {
					@Override
					public void run() {
						data.setFavorites(favorites);
						workspaceLoaded = true;
						Launcher launcher = launcherRef == null ? null : launcherRef.get();
						if (launcher != null) {
							launcher.bindFavorites(favorites);
						}
					}
				});
			}
		}, "LauncherLoader").start();
	}

	private static SharedPreferences prefs() {
		return LauncherApplication.getInstance().getSharedPreferences(LauncherApplication.getPrefsName(), Context.MODE_PRIVATE);
	}

	/** The desk grid's columns, 0 when never set. */
	public static int getCellCountX() {
		return prefs().getInt("cell.count.xy", 0) / 10;
	}

	/** The desk grid's rows, 0 when never set. */
	public static int getCellCountY() {
		return prefs().getInt("cell.count.xy", 0) % 10;
	}
}
