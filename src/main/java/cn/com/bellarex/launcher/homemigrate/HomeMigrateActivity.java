/*
 * On a tap, importFrom asks findFavorites for the picked app's favorites URI, reads every row that
 * has an intent and bulk-inserts each title and intent into LauncherSettings.Favorites. It then
 * reports the count in a toast and closes. queryLaunchers is a static helper for callers that
 * build the list; onCreate only reads that list from the intent. When the source provider cannot
 * be found or queried, the count is -1, nothing is written and a failure toast is shown.
 */
package cn.com.bellarex.launcher.homemigrate;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.launcher.LauncherSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports the shortcuts of another home app into this desk. It lists the home apps given in the
 * extra "homeList" (see queryLaunchers); the one picked is read through its own settings provider
 * (an authority of its package ending in ".settings", table "favorites", columns title and
 * intent), which the home app must let this app read.
 */
public class HomeMigrateActivity extends Activity {

	/**
	 * Set in onCreate from the intent extra; positions in the ListView match indexes in this list,
	 * and onItemClick relies on that.
	 */
	private List<ResolveInfo> homes;

	/** The home apps other than this one. */
	public static List<ResolveInfo> queryLaunchers() {
		LauncherApplication app = LauncherApplication.getInstance();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ArrayList<ResolveInfo> homes = new ArrayList<ResolveInfo>();
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
			// Leaves out entries from this app's own package, so the desk cannot be imported into
			// itself.
			if (!app.getPackageName().equals(info.activityInfo.packageName)) {
				homes.add(info);
			}
		}
		return homes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be an ArrayList of ResolveInfo; when it is missing or empty the screen
		// closes at once, because there is nothing to pick.
		homes = getIntent().getParcelableArrayListExtra("homeList");
		if (homes == null || homes.isEmpty()) {
			finish();
			return;
		}
		setTitle("导入桌面");
		List<CharSequence> labels = new ArrayList<CharSequence>();
		for (ResolveInfo home : homes) {
			labels.add(home.loadLabel(getPackageManager()));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int count = importFrom(homes.get(position).activityInfo.packageName);
				// A negative count means the source could not be found or read; zero is reported
				// as a successful import of no icons.
				Toast.makeText(HomeMigrateActivity.this, count < 0 ? "无法读取该桌面" : "已导入" + count + "个图标",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		setContentView(list);
	}

	/** Copies the home app's shortcuts; returns how many, or -1 when they cannot be read. */
	private int importFrom(String packageName) {
		Uri source = findFavorites(packageName);
		if (source == null) {
			return -1;
		}
		Cursor c;
		try {
			// Only rows that have an intent are requested. A RuntimeException, such as the
			// SecurityException thrown when the other app's provider is not readable, counts as a
			// failure.
			c = getContentResolver().query(source, new String[] { "title", "intent" }, "intent IS NOT NULL", null, null);
		} catch (RuntimeException e) {
			return -1;
		}
		if (c == null) {
			return -1;
		}
		List<ContentValues> rows = new ArrayList<ContentValues>();
		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put(LauncherSettings.Favorites.TITLE, c.getString(0));
				values.put(LauncherSettings.Favorites.INTENT, c.getString(1));
				rows.add(values);
			}
		} finally {
			c.close();
		}
		// The returned count is the number of rows read, not bulkInsert's result; when there are
		// no rows an empty array is passed.
		getContentResolver().bulkInsert(LauncherSettings.Favorites.CONTENT_URI, rows.toArray(new ContentValues[0]));
		return rows.size();
	}

	private Uri findFavorites(String packageName) {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
			if (info.providers != null) {
				for (ProviderInfo provider : info.providers) {
					// A provider may declare several authorities joined by ';', so each one is
					// checked; the first authority ending in ".settings", across all of the
					// package's providers, is used.
					for (String authority : provider.authority.split(";")) {
						if (authority.endsWith(".settings")) {
							return Uri.parse("content://" + authority + "/favorites");
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package
		}
		return null;
	}
}
