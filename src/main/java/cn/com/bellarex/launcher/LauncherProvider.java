package cn.com.bellarex.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.com.bellarex.LauncherApplication;

/**
 * The launcher's store: table favorites(_id, title, intent) at LauncherSettings.Favorites. Every
 * change is announced on Favorites.CONTENT_URI, which the application watches to reload the desk.
 */
public class LauncherProvider extends ContentProvider {

	private static final String TABLE = "favorites";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ LauncherSettings.Favorites.TITLE + " TEXT, " + LauncherSettings.Favorites.INTENT + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		Context app = getContext().getApplicationContext();
		if (app instanceof LauncherApplication) {
			((LauncherApplication) app).setLauncherProvider(this);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.cn.com.bellarex.favorites";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		notifyChange();
		return id < 0 ? null : ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, id);
	}

	/** Inserts the rows in one transaction and announces them once. */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (values.length == 0) {
			return 0;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues row : values) {
				db.insert(TABLE, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange();
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(LauncherSettings.Favorites.CONTENT_URI, null);
	}
}
