/*
 * Wraps the SQLite database behind the local wallpaper list. open() must run first, because it
 * sets the db field that every query, insert and delete uses. Callers close the helper when done
 * and close the cursors they get back. Rows are keyed by the wallpaper id string, which need not
 * be unique.
 */
package cn.com.bellarex.wallpaper.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local wallpaper list: table wallpaper(_id, wallpaperid, pictype, picres, picpath), newest
 * first. pictype 0 is a drawable (picres), 1 a picture of the user's and 2 a downloaded one
 * (picpath).
 */
public class WallpaperDbHelper extends SQLiteOpenHelper {

	public static final int TYPE_DOWNLOAD = 2;

	private static final String TABLE = "wallpaper";
	private SQLiteDatabase db;

	public WallpaperDbHelper(Context context) {
		// Opens the database file wallpaper.db at schema version 1. Using the application context
		// keeps the helper from holding on to an activity.
		super(context.getApplicationContext(), "wallpaper.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, wallpaperid TEXT, pictype INTEGER, "
				+ "picres INTEGER, picpath TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public WallpaperDbHelper open() {
		db = getWritableDatabase();
		return this;
	}

	public Cursor queryAll() {
		// _id grows with each insert, so descending _id lists the latest insert first.
		return db.query(TABLE, null, null, null, null, null, "_id DESC");
	}

	public Cursor queryByWallpaperId(String wallpaperId) {
		// The id is passed as a bound argument, not placed in the SQL text.
		return db.query(TABLE, null, "wallpaperid=?", new String[] { wallpaperId }, null, null, null);
	}

	public long insert(String wallpaperId, int picType, int picRes, String picPath) {
		ContentValues values = new ContentValues();
		values.put("wallpaperid", wallpaperId);
		values.put("pictype", picType);
		values.put("picres", picRes);
		values.put("picpath", picPath);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE, null, values);
	}

	public int delete(String wallpaperId) {
		// Removes every row with that id and returns how many were removed.
		return db.delete(TABLE, "wallpaperid=?", new String[] { wallpaperId });
	}
}
