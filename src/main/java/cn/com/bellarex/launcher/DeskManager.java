package cn.com.bellarex.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The desk as a whole: its reset to the default desk, and its backups. A backup is a JSON file
 * {"cell": desk grid x*10+y, "apps": app grid x*10+y, "favorites": [{"title", "intent"}]} in the
 * app's "deskbackup" folder.
 */
public class DeskManager {

	private static DeskManager instance;

	public static synchronized DeskManager getInstance() {
		if (instance == null) {
			instance = new DeskManager();
		}
		return instance;
	}

	private static Context context() {
		return LauncherApplication.getInstance();
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences(LauncherApplication.getPrefsName(), Context.MODE_PRIVATE);
	}

	/**
	 * Removes the desk's shortcuts and the grid sizes chosen, then broadcasts "shutDownDeskSetings",
	 * which closes the desk settings screen waiting for the reset.
	 */
	public void resetToDefault() {
		context().getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
		prefs().edit().remove("cell.count.xy").remove("apps.cell.count.xy").commit();
		DrawerManager.getInstance().refreshLayout();
		context().sendBroadcast(new Intent("shutDownDeskSetings"));
	}

	private File getBackupDir() {
		return new File(context().getFilesDir(), "deskbackup");
	}

	/** The backups, newest first. */
	public List<File> listBackups() {
		File[] files = getBackupDir().listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (int i = files.length - 1; i >= 0; i--) {
				list.add(files[i]);
			}
		}
		return list;
	}

	/** Writes the desk to a new backup; returns it, or null when it could not be written. */
	public File backup() {
		try {
			JSONObject json = new JSONObject();
			json.put("cell", prefs().getInt("cell.count.xy", 0));
			json.put("apps", prefs().getInt("apps.cell.count.xy", 0));
			JSONArray favorites = new JSONArray();
			for (LauncherData.Favorite favorite : LauncherApplication.getInstance().getLauncherData().loadFavorites()) {
				favorites.put(new JSONObject().put("title", favorite.title).put("intent", favorite.intent.toUri(0)));
			}
			json.put("favorites", favorites);
			File file = new File(getBackupDir(), "desk_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".json");
			return FileUtils.writeBytes(file, json.toString().getBytes(StandardCharsets.UTF_8), false) ? file : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Reads a backup; null when it cannot be read. */
	public JSONObject readBackup(File file) {
		try {
			return new JSONObject(FileUtils.readString(file));
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces the desk with a backup's; false when the backup cannot be read. */
	public boolean restore(File file) {
		JSONObject json = readBackup(file);
		if (json == null) {
			return false;
		}
		ContentResolver resolver = context().getContentResolver();
		resolver.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
		JSONArray favorites = json.optJSONArray("favorites");
		ContentValues[] rows = new ContentValues[favorites == null ? 0 : favorites.length()];
		for (int i = 0; i < rows.length; i++) {
			JSONObject favorite = favorites.optJSONObject(i);
			ContentValues values = new ContentValues();
			values.put(LauncherSettings.Favorites.TITLE, favorite.optString("title"));
			values.put(LauncherSettings.Favorites.INTENT, favorite.optString("intent"));
			rows[i] = values;
		}
		resolver.bulkInsert(LauncherSettings.Favorites.CONTENT_URI, rows);
		prefs().edit().putInt("cell.count.xy", json.optInt("cell")).putInt("apps.cell.count.xy", json.optInt("apps")).commit();
		DrawerManager.getInstance().refreshLayout();
		return true;
	}
}
