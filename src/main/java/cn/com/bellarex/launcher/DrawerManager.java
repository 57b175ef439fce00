package cn.com.bellarex.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.bellarex.LauncherApplication;

/**
 * The app grid size chosen in the desk settings ("apps.cell.count.xy" = x*10+y, default
 * "apps.cell.count.defaultxy" or 4X5).
 */
public class DrawerManager {

	private static DrawerManager instance;

	private DrawerManager() {
	}

	public static synchronized DrawerManager getInstance() {
		if (instance == null) {
			instance = new DrawerManager();
		}
		return instance;
	}

	/** Nothing to do: the grid size is read from the settings each time it is asked for. */
	public void refreshLayout() {
	}

	public int getCellCountX() {
		SharedPreferences prefs = LauncherApplication.getInstance().getSharedPreferences(LauncherApplication.getPrefsName(),
				Context.MODE_PRIVATE);
		int xy = prefs.getInt("apps.cell.count.xy", 0);
		if (xy == 0) {
			xy = prefs.getInt("apps.cell.count.defaultxy", 45);
		}
		return xy / 10;
	}
}
