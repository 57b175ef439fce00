/*
 * Serves the contact search to the system search bar and to other callers as a read-only content
 * provider. query sends each URI through the shared UriMatcher to one of four private helpers.
 * Each helper picks a fixed column list and hands off to the ContactSearchDatabase that onCreate
 * creates. Search paths take the typed text from selectionArgs[0], while id and shortcut paths
 * take a row id from the URI's last segment. insert, update and delete always throw
 * UnsupportedOperationException.
 */
package cn.com.bellarex.widget.search.qsb;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class FetionSuggestionProvider extends ContentProvider {
	public static String AUTHORITY = "cn.com.bellarex.widget.search.qsb.FetionSuggestionProvider";

	/** Search access to the contact store. */
	private ContactSearchDatabase contactDatabase;

	/**
	 * This URI matches SEARCH_CONTACT, and appending a numeric row id to it, such as "/contact/7",
	 * matches GET_CONTACT.
	 */
	public static final Uri CONTACT_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/contact");

	private static final int SEARCH_CONTACT = 0;
	private static final int GET_CONTACT = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;

	private static final UriMatcher sURIMatcher = buildUriMatcher();

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh
	 * queries.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// to get search-contacts
		matcher.addURI(AUTHORITY, "contact", SEARCH_CONTACT);
		// "#" matches only digits, so "contact/abc" yields NO_MATCH and query throws
		// IllegalArgumentException.
		matcher.addURI(AUTHORITY, "contact/#", GET_CONTACT);

		// to get search suggestions
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);

		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);

		// to refresh shortcuts
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
				REFRESH_SHORTCUT);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT
				+ "/*", REFRESH_SHORTCUT);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		contactDatabase = new ContactSearchDatabase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_CONTACT:
			return "vnd.android.cursor.dir/vnd.cn.com.bellarex";
		case GET_CONTACT:
			return "vnd.android.cursor.item/vnd.cn.com.bellarex";
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case REFRESH_SHORTCUT:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_CONTACT:
			// Only a null array is rejected here; the first element becomes the search text.
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor = queryContactSearch(selectionArgs[0]);
			break;
		case GET_CONTACT:
			cursor = queryContactById(uri);
			break;
		case SEARCH_SUGGEST:
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor = querySearchSuggestions(selectionArgs[0]);
			break;
		case REFRESH_SHORTCUT:
			// A shortcut whose row no longer exists gets a null cursor, because queryContacts
			// returns null when no row matches.
			cursor = querySuggestShortcut(uri);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return cursor;
	}

	private Cursor querySuggestShortcut(Uri uri){
		// The projection map sets each suggestion's shortcut id to its rowid, so the last segment
		// is looked up as a rowid; for example, ".../search_suggest_shortcut/42" queries rowid =
		// 42.
		final String shorturi = uri.getLastPathSegment();
		final String[] SHORT_COL = new String[] { "_id",
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, };
		return contactDatabase.queryContactById(shorturi, SHORT_COL);
	}
	
	private Cursor querySearchSuggestions(String selectionArgs0) {
		// The text is lowercased before it feeds both LIKE patterns, so "Li" searches nick_name
		// for "%li%" and sort_key for the pinyin of "li".
		String query = selectionArgs0.toLowerCase();

		// The columns we'll include in our search suggestions.
		final String[] SUGGEST_COL = new String[] { "_id",
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, };

		// return a suggestion cursor to Fetion
		return contactDatabase.searchContacts(query, SUGGEST_COL);
	}

	private Cursor queryContactSearch(final String selectionArgs0) {
		String query = selectionArgs0.toLowerCase();

		// The columns we'll include in our contact query
		final String[] CONTACT_COL = new String[] { "_id",
				SearchManager.SUGGEST_COLUMN_TEXT_1 };

		// return a suggestion cursor to Fetion
		return contactDatabase.searchContacts(query, CONTACT_COL);
	}

	private Cursor queryContactById(Uri uri) {
		final String contacturi = uri.getLastPathSegment();
		// Only user_id is projected, so resolving a single contact returns its account id and not
		// its display name.
		final String[] CONTACT_COL = new String[] { "user_id" };
		return contactDatabase.queryContactById(contacturi, CONTACT_COL);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
