package cn.com.bellarex.widget.search.qsb;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import cn.com.bellarex.store.FetionDatabaseHelper;

import java.util.HashMap;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

/**
 *         description: search over Fetion's contact store.
 */
public class ContactSearchDatabase {

	private boolean debug = false;

	// get Fetion database
	private FetionDatabaseHelper store;

	public ContactSearchDatabase(Context context) {
		// get a handle to the database
		store = FetionDatabaseHelper.getInstance(context);
	}

	// There are two kinds of columns SearchManager needs. One set to define the
	// suggestion, and the other to apply an action to a selection.
	private static final HashMap<String, String> PROJECTION_MAP = buildProjectionMap();

	// build a projection map
	private static HashMap<String, String> buildProjectionMap() {

		// Keys are the column names callers may request, and values are the SQL put in the select
		// list. With a projection map set, SQLiteQueryBuilder rejects any requested column that is
		// not a key here.
		final HashMap<String, String> map = new HashMap<String, String>();
		// This columns are required for the quick search assistant bar
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
				"nick_name"
						+ " as "
						+ SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_2,
				"sort_key"
						+ " as "
						+ SearchManager.SUGGEST_COLUMN_TEXT_2);
		map.put("user_id", "user_id");

		// Other columns are values useful to our query
		map.put(BaseColumns._ID, "rowid" + " AS " + BaseColumns._ID);

		// Add in SearchManager required locations
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				"rowid"
						+ " AS "
						+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				"rowid"
						+ " AS "
						+ SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		return map;
	}

	/**
	 * Perform a query on the contact table with the given selection arguments.
	 * Returns null when nothing was found.
	 */
	private Cursor queryContacts(String selection, String[] selectionArgs,
			String[] columns) {

		// use the SQLiteQueryBuilder
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		// Specify the table
		builder.setTables("contact");

		// Specify the map names
		builder.setProjectionMap(PROJECTION_MAP);

		// get the cursor from the database
		Cursor cursor = builder.query(store.getReadableDatabase(), columns,
				selection, selectionArgs, null, null, null);

		// No match gives null, never an empty cursor, so every caller must null-check. A returned
		// cursor is already on its first row.
		if (cursor == null) {
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// if anything was found, get a cursor
		return cursor;
	}

	/**
	 * Search contacts whose nick_name contains the query or whose sort_key
	 * contains the query's pinyin.
	 */
	public Cursor searchContacts(String query, String[] columns) {
		// This computes the pinyin a second time, and only when debug is set.
		if (debug) {
			Log.e("FetionContactDatabase", ">>>>>>>>>>query is " + query
					+ "   pinyin is "
					+ PinyinHelper.getInstance().getPinyins(query, " "));
		}
		// Both terms are bound as arguments, so a % or _ typed by the user still acts as a LIKE
		// wildcard. For example, query "li" binds "%li%" for nick_name.
		String selection = "nick_name like ? "
				+ " or " + "sort_key like ? ";
		// wrap both terms in '%' to match anywhere in the column
		String[] selectionArgs = new String[] { "%" + query + "%",
				"%"
						+ PinyinHelper.getInstance().getPinyins(query, " ")
						+ "%" };

		// returns a contact cursor
		return queryContacts(selection, selectionArgs, columns);

	}

	/**
	 * Retrieve the data for specific contact
	 * @param rowId
	 *            of the entry to retrieve
	 * @return contact
	 */
	public Cursor queryContactById(String rowId, String[] columns) {
		// set the selection combine the rowId with the main selection
		String selection = "rowid = ?";

		// return a single item cursor of contact or null if not found/error
		return queryContacts(selection, new String[] { rowId }, columns);
	}
}
