package cn.com.bellarex.launcher;

import android.content.Intent;
import android.database.Cursor;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.fetionwidget.FetionWidgetInfos;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the desk shows: the built-in widgets and the shortcuts loaded from the store.
 */
public class LauncherData {

	/** A shortcut on the desk. */
	public static class Favorite {
		public final String title;
		public final Intent intent;

		Favorite(String title, Intent intent) {
			this.title = title;
			this.intent = intent;
		}
	}

	private final LauncherApplication app;
	private List<Favorite> favorites = Collections.emptyList();

	public LauncherData(LauncherApplication app) {
		this.app = app;
	}

	/** The widget descriptors (FetionAppWidgetProviderInfo), in desk order. */
	public ArrayList<Object> getWidgetInfos() {
		ArrayList<Object> infos = new ArrayList<Object>();
		FetionWidgetInfos.addAll(infos, app);
		return infos;
	}

	public List<Favorite> getFavorites() {
		return favorites;
	}

	void setFavorites(List<Favorite> favorites) {
		this.favorites = favorites;
	}

	/** Reads the shortcuts from the store; rows whose intent cannot be read are left out. */
	List<Favorite> loadFavorites() {
		List<Favorite> list = new ArrayList<Favorite>();
		Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { LauncherSettings.Favorites.TITLE, LauncherSettings.Favorites.INTENT }, null, null, "_id");
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				try {
					list.add(new Favorite(c.getString(0), Intent.parseUri(c.getString(1), 0)));
				} catch (URISyntaxException e) {
					// skipped
				}
			}
		} finally {
			c.close();
		}
		return list;
	}
}
