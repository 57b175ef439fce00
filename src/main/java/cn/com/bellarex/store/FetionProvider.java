/*
 * Serves the app's SQLite data through a content provider: the first URI path segment names the
 * table, and the matched URI code only decides extra handling. Most rows are scoped to one user
 * through the "ower_id" column, whose value is read from configuration at creation and replaced by
 * a broadcast. Insert, update, delete and query all build their WHERE text the same way: a numeric
 * second segment becomes an "_id" condition, otherwise the owner condition is appended. Contact
 * writes get derived sort columns from a name, turned into pinyin when it holds Chinese, and the
 * default query orders read those columns. Every successful write notifies the URI and any view
 * URI that depends on it.
 */
package cn.com.bellarex.store;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.util.CrashMonitor;
import cn.com.bellarex.util.RegexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

public class FetionProvider extends ContentProvider {

	/**
	 * Maps paths under the "cn.com.bellarex" authority to the codes below; an unmatched URI yields
	 * NO_MATCH, which is -1.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Codes come in pairs: the plain code for the collection path and the _ID code for the same
	 * path followed by a numeric row id.
	 */
	private final static int USER = 1;

	private final static int USER_ID = 12;

	private final static int NAV_NODE = 2;

	private final static int NAV_NODE_ID = 13;

	private final static int NAV_INFO = 3;

	private final static int NAV_INFO_ID = 14;

	private final static int CONTACT = 4;

	private final static int CONTACT_ID = 15;

	private final static int MESSAGE = 5;

	private final static int MESSAGE_ID = 16;

	private final static int RECENT_CONVERSATION = 6;

	private final static int RECENT_CONVERSATION_ID = 17;

	private static final int DISCUSSION_GROUP_MEMBER = 9;

	private static final int DISCUSSION_GROUP_MEMBER_ID = 20;

	private static final int DISCUSSION_GROUP = 7;

	private static final int DISCUSSION_GROUP_ID = 18;

	private static final int BULK_SMS_MESSAGE = 10;

	private static final int BULK_SMS_MESSAGE_ID = 21;

	private static final int SYSTEM_CONTACT = 11;

	private static final int SYSTEM_CONTACT_ID = 22;

	private static final int DISCUSSION_GROUP_RELATIONSHIP = 23;

	private static final int DISCUSSION_GROUP_RELATIONSHIP_ID = 24;

	private static final int APP = 25;

	private static final int APP_ID = 26;

	private static final int SYSTEM_MESSAGE = 27;

	private static final int SYSTEM_MESSAGE_ID = 28;

	private static final int MESSAGE_VIEW = 29;

	private static final int MESSAGE_VIEW_ID = 46;

	private static final int RICH_TEXT_MESSAGE = 30;

	private static final int RICH_TEXT_MESSAGE_ID = 31;

	private static final int CONTACT_GROUP = 32;

	private static final int CONTACT_GROUP_ID = 33;

	private static final int CONTACT_VIEW = 34;

	private static final int CONTACT_VIEW_ID = 35;

	private static final int OPENAPI = 36;

	private static final int OPENAPI_ID = 37;

	private static final int SMSBIBLE_TAB = 38;

	private static final int SMSBIBLE_TAB_ID = 39;

	private static final int SMSBIBLE_MESSAGE = 40;

	private static final int SMSBIBLE_MESSAGE_ID = 41;

	private static final int PG_GROUP = 42;

	private static final int PG_GROUP_ID = 43;

	private static final int CONTACT_GROUP_RELATION = 44;

	private static final int CONTACT_GROUP_RELATION_ID = 45;

	/**
	 * These four codes have no "/#" form, so a path such as "group_member/5" matches nothing and
	 * gets code -1.
	 */
	private static final int GROUP_MEMBER = 47;

	private static final int AUDIOS_MESSAGE = 48;

	private static final int PUBLIC_PLATFORM = 49;

	private static final int RECOMMEND_FRIENDS = 50;

	static {
		// Registration only sets codes; the table used by every operation is still taken from the
		// first path segment, not from the code.
		uriMatcher.addURI("cn.com.bellarex", "user", USER);
		uriMatcher.addURI("cn.com.bellarex", "user/#", USER_ID);
		uriMatcher.addURI("cn.com.bellarex", "nav_node", NAV_NODE);
		uriMatcher.addURI("cn.com.bellarex", "nav_node/#", NAV_NODE_ID);
		uriMatcher.addURI("cn.com.bellarex", "nav_info", NAV_INFO);
		uriMatcher.addURI("cn.com.bellarex", "nav_info/#", NAV_INFO_ID);
		uriMatcher.addURI("cn.com.bellarex", "contact", CONTACT);
		uriMatcher.addURI("cn.com.bellarex", "contact/#", CONTACT_ID);
		uriMatcher.addURI("cn.com.bellarex", "message", MESSAGE);
		uriMatcher.addURI("cn.com.bellarex", "message/#", MESSAGE_ID);
		uriMatcher.addURI("cn.com.bellarex", "recent_conversation",
				RECENT_CONVERSATION);
		uriMatcher.addURI("cn.com.bellarex", "recent_conversation/#",
				RECENT_CONVERSATION_ID);
		uriMatcher.addURI("cn.com.bellarex", "discussion_group_member",
				DISCUSSION_GROUP_MEMBER);
		uriMatcher.addURI("cn.com.bellarex", "discussion_group_member/#",
				DISCUSSION_GROUP_MEMBER_ID);
		uriMatcher.addURI("cn.com.bellarex", "discussion_group",
				DISCUSSION_GROUP);
		uriMatcher
				.addURI("cn.com.bellarex", "discussion_group/#", DISCUSSION_GROUP_ID);
		uriMatcher.addURI("cn.com.bellarex", "bulk_sms_message",
				BULK_SMS_MESSAGE);

		uriMatcher.addURI("cn.com.bellarex", "bulk_sms_message/#",
				BULK_SMS_MESSAGE_ID);

		uriMatcher.addURI("cn.com.bellarex", "system_contact", SYSTEM_CONTACT);
		uriMatcher
				.addURI("cn.com.bellarex", "system_contact/#", SYSTEM_CONTACT_ID);
		uriMatcher.addURI("cn.com.bellarex", "discussion_group_relationship",
				DISCUSSION_GROUP_RELATIONSHIP);
		uriMatcher.addURI("cn.com.bellarex", "discussion_group_relationship/#",
				DISCUSSION_GROUP_RELATIONSHIP_ID);

		uriMatcher.addURI("cn.com.bellarex", "app", APP);
		uriMatcher.addURI("cn.com.bellarex", "app/#", APP_ID);
		uriMatcher.addURI("cn.com.bellarex", "system_message", SYSTEM_MESSAGE);
		uriMatcher.addURI("cn.com.bellarex", "system_message/#",
				SYSTEM_MESSAGE_ID);
		uriMatcher.addURI("cn.com.bellarex", "message_view", MESSAGE_VIEW);
		uriMatcher.addURI("cn.com.bellarex", "message_view/#", MESSAGE_VIEW_ID);
		uriMatcher.addURI("cn.com.bellarex", "rich_text_message",
				RICH_TEXT_MESSAGE);
		uriMatcher.addURI("cn.com.bellarex", "rich_text_message/#",
				RICH_TEXT_MESSAGE_ID);
		uriMatcher.addURI("cn.com.bellarex", "contact_group", CONTACT_GROUP);
		uriMatcher
				.addURI("cn.com.bellarex", "contact_group/#", CONTACT_GROUP_ID);
		uriMatcher.addURI("cn.com.bellarex", "contact_group_view", CONTACT_VIEW);
		uriMatcher.addURI("cn.com.bellarex", "contact_group_view/#",
				CONTACT_VIEW_ID);
		uriMatcher.addURI("cn.com.bellarex", "openapi", OPENAPI);
		uriMatcher.addURI("cn.com.bellarex", "openapi/#", OPENAPI_ID);

		uriMatcher.addURI("cn.com.bellarex", "smsbible_tab", SMSBIBLE_TAB);
		uriMatcher.addURI("cn.com.bellarex", "smsbible_tab/#", SMSBIBLE_TAB_ID);

		uriMatcher
				.addURI("cn.com.bellarex", "smsbible_message", SMSBIBLE_MESSAGE);
		uriMatcher.addURI("cn.com.bellarex", "smsbible_message/#",
				SMSBIBLE_MESSAGE_ID);

		uriMatcher.addURI("cn.com.bellarex", "pg_group", PG_GROUP);
		uriMatcher.addURI("cn.com.bellarex", "pg_group/#", PG_GROUP_ID);
		uriMatcher.addURI("cn.com.bellarex", "contact_group_relation",
				CONTACT_GROUP_RELATION);
		uriMatcher.addURI("cn.com.bellarex", "contact_group_relation/#",
				CONTACT_GROUP_RELATION_ID);
		uriMatcher.addURI("cn.com.bellarex", "group_member", GROUP_MEMBER);
		uriMatcher.addURI("cn.com.bellarex", "audios_message", AUDIOS_MESSAGE);
		uriMatcher.addURI("cn.com.bellarex", "public_platform", PUBLIC_PLATFORM);
		uriMatcher.addURI("cn.com.bellarex", "recommend_friends", RECOMMEND_FRIENDS);
	}

	/**
	 * Shared by all calls and set in onCreate, so no provider method may run before onCreate has
	 * returned.
	 */
	private static FetionDatabaseHelper databaseHelper;

	/**
	 * The current owner id stamped on inserts and used in owner filters; -1 means unknown, and
	 * appendOwnerFilter then adds no owner condition.
	 */
	private static int userId;

	@Override
	public boolean onCreate() {
		// Config must be initialised before UserConfig is read a few lines below.
		Config.init(getContext());
		CrashMonitor uncaughtExceptionHandler = new CrashMonitor(
				"FetionProvider");
		// When the monitor reports termination the provider kills its own process, so a crash
		// never leaves it running in a half-failed state.
		uncaughtExceptionHandler.install(2000L, new CrashMonitor.CrashListener() {

			@Override
			public void onTerminate(Thread thread, Throwable ex) {
				int myPid = android.os.Process.myPid();
				if (DebugLog.enabled) {
					DebugLog.log("FetionProvider", "onTerminate.myPid = " + myPid);
				}
				android.os.Process.killProcess(myPid);

			}

			@Override
			public void onException(Thread thread, Throwable ex) {

			}

		});
		// Reads the stored owner; -1 stays in place until a broadcast supplies a real id.
		userId = Config.UserConfig.getInt3("USER_ID", -1);
		if (DebugLog.enabled) {
			DebugLog.log("FetionProvider", "onCreate.mUserId = " + userId);
		}
		BroadcastReceiver userIdReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra leaves userId unchanged, so it can never be
				// cleared back to -1 this way.
				int extraUserId = intent.getIntExtra("cn.com.bellarex.store.FetionProvider.EXTRA_USER_ID", -1);
				if (extraUserId != -1) {
					userId = extraUserId;
				}
				if (DebugLog.enabled) {
					DebugLog.log("FetionProvider", "onCreate.onReceive.mUserId = " + userId);
				}
			}
		};
		IntentFilter userIdFilter = new IntentFilter("cn.com.bellarex.store.FetionProvider.ACTION_SET_USER_ID");
		// From Android 13 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits this one to broadcasts from the app itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(userIdReceiver, userIdFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(userIdReceiver, userIdFilter);
		}
		databaseHelper = FetionDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Returns values.length even when some rows fail to insert, and the rows are not wrapped
		// in a transaction. Observers are notified once after the loop rather than once per row.
		int count = 0;
		if (values != null && values.length != 0) {
			count = values.length;
			int length = values.length;
			for (int i = 0; i < length; i++) {
				insertRow(uri, values[i]);
			}
			notifyUriChange(uri, null);
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert returns -1, which still gets appended, e.g. ".../contact/-1"; observers
		// are notified only on success.
		long rowId = insertRow(uri, values);
		if (rowId != -1) {
			notifyUriChange(uri, null);
		}
		return ContentUris.withAppendedId(uri, rowId);
	}

	private void notifyUriChange(Uri uri, ContentObserver observer) {
		// Views built from the message and contact tables are notified as well, so cursors on
		// those view URIs refresh when the underlying rows change.
		getContext().getContentResolver().notifyChange(uri, null);
		if (isMessageUri(uri)) {
			getContext().getContentResolver().notifyChange(
					ProviderUris.messageViewUri, null);
		}
		if (isContactUri(uri)) {
			getContext().getContentResolver().notifyChange(
					ProviderUris.contactGroupViewUri, null);
		}
	}

	private boolean isContactUri(Uri uri) {
		int code = uriMatcher.match(uri);
		switch (code) {
		case CONTACT:
		case CONTACT_ID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns the new row id or -1. An insert through an id URI such as "contact/5" still goes to
	 * the "contact" table. The caller's ContentValues is changed in place by the owner and
	 * sort-key steps.
	 */
	private long insertRow(Uri uri, ContentValues values) {
		long rowId = -1;
		String table = null;
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && !pathSegments.isEmpty()) {
			table = pathSegments.get(0);
		}
		String logMessage = null;
		if (DebugLog.enabled) {
			logMessage = "insert.uri = " + uri + ", table= " + table
					+ ", values = " + values;
		}
		if (table != null) {
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			int code = uriMatcher.match(uri);
			// userId is written exactly as it stands, so it is -1 if no owner is known yet.
			if (needsOwnerFilter(code)) {
				values.put("ower_id", userId);
			}
			switch (code) {
			// Both contact codes derive the sort columns from the name fields before the row is
			// written.
			case CONTACT:
				setSortKeyFromName(values);
				break;
			case CONTACT_ID:
				setSortKeyFromName(values);
				break;
			}
			rowId = database.insert(table, null, values);
		}
		if (DebugLog.enabled) {
			DebugLog.log("FetionProvider", logMessage + ", rowId = " + rowId);
		}
		return rowId;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int affectedRowCount = 0;
		// Empty or null values skip the write entirely and return 0 without notifying.
		if (values != null && values.size() != 0) {
			StringBuffer query = new StringBuffer();
			if (!TextUtils.isEmpty(selection)) {
				query.append(selection);
			}
			int code = uriMatcher.match(uri);
			String table = null;
			List<String> pathSegments = uri.getPathSegments();
			if (pathSegments != null && !pathSegments.isEmpty()) {
				table = pathSegments.get(0);
			}
			String logMessage = null;
			if (DebugLog.enabled) {
				logMessage = "update.uri = " + uri + ", table= " + table
						+ ", selection = \"" + query.toString()
						+ "\", selectionArgs = "
						+ Arrays.toString(selectionArgs) + ", values = "
						+ values;
			}
			if (table != null) {
				long rowId = getRowIdFromUri(uri);
				// With an id, the caller's selection is wrapped so OR terms cannot escape the id:
				// "a=? OR b=?" on "contact/7" becomes "(a=? OR b=?) AND _id = 7". The id path adds
				// no owner condition.
				if (rowId != -1) {
					if (query.length() > 0) {
						query.insert(0, "(").append(")").append(" AND ");
					}
					query.append("_id").append(" = ").append(rowId);
				} else {
					appendOwnerFilter(code, query);
				}
				switch (code) {
				case CONTACT:
				case CONTACT_ID:
					String locationName = values.getAsString("local_name");
					String nickName = values.getAsString("nick_name");
					// Sort columns are recomputed only when a name column is in the update; a
					// change to mobile_no or sid alone leaves them as they were.
					if (!TextUtils.isEmpty(locationName) || !TextUtils.isEmpty(nickName)) {
						setSortKeyFromName(values);
					}
					break;
				}
				SQLiteDatabase database = databaseHelper.getWritableDatabase();
				affectedRowCount = database.update(table, values, query
						.toString(), selectionArgs);
			}
			if (affectedRowCount > 0) {
				notifyUriChange(uri, null);
			}
			if (DebugLog.enabled) {
				logMessage += ", affectedRowCount = " + affectedRowCount;
				DebugLog.log("FetionProvider", logMessage);
			}
		}
		return affectedRowCount;
	}

	private boolean isMessageUri(Uri uri) {
		int code = uriMatcher.match(uri);
		switch (code) {
		case MESSAGE:
		case MESSAGE_ID:
		case RICH_TEXT_MESSAGE:
		case RICH_TEXT_MESSAGE_ID:
			return true;
		default:
			return false;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectedRowCount = 0;
		StringBuffer query = new StringBuffer();
		if (!TextUtils.isEmpty(selection)) {
			query.append(selection);
		}
		int code = uriMatcher.match(uri);
		String table = null;
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && !pathSegments.isEmpty()) {
			table = pathSegments.get(0);
		}
		String logMessage = null;
		if (DebugLog.enabled) {
			logMessage = "delete.uri = " + uri + ", table= " + table
					+ ", selection = \"" + query.toString()
					+ "\", selectionArgs = " + Arrays.toString(selectionArgs);
		}

		if (table != null) {
			long id = getRowIdFromUri(uri);
			// Same id-or-owner rule as update. If neither applies, for example on the "user" table
			// or while userId is -1, the WHERE text can stay empty, and SQLiteDatabase.delete then
			// removes every row of the table.
			if (id != -1) {
				if (query.length() > 0) {
					query.insert(0, "(").append(")").append(" AND ");
				}
				query.append("_id").append(" = ").append(id);
			} else {
				appendOwnerFilter(code, query);
			}
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			affectedRowCount = database.delete(table, query.toString(),
					selectionArgs);
		}

		if (affectedRowCount > 0) {
			notifyUriChange(uri, null);
		}
		if (DebugLog.enabled) {
			logMessage += ", affectedRowCount = " + affectedRowCount;
			DebugLog.log("FetionProvider", logMessage);
		}
		return affectedRowCount;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		StringBuffer query = new StringBuffer();
		if (!TextUtils.isEmpty(selection)) {
			query.append(selection);
		}
		int code = uriMatcher.match(uri);
		String table = null;
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && !pathSegments.isEmpty()) {
			table = pathSegments.get(0);
		}
		String logMessage = null;
		if (DebugLog.enabled) {
			logMessage = "query.uri = " + uri + ", table = " + table
					+ ", projection = " + Arrays.toString(projection)
					+ ", selection = \"" + query.toString()
					+ "\", selectionArgs = " + Arrays.toString(selectionArgs);
		}
		if (table != null) {
			// Unlike the write methods, an unmatched URI is never queried and the method returns
			// null.
			if (code != -1) {
				long rowId = getRowIdFromUri(uri);
				if (rowId != -1) {
					if (query.length() > 0) {
						query.insert(0, "(").append(")").append(" AND ");
					}
					query.append("_id").append(" = ").append(rowId);
				} else {
					appendOwnerFilter(code, query);
				}
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(table);
				// Default orders are applied only when the caller gives none; an explicit
				// sortOrder always wins.
				switch (code) {
				case CONTACT:
				case DISCUSSION_GROUP:
				case DISCUSSION_GROUP_MEMBER:
				case CONTACT_VIEW:
					if (TextUtils.isEmpty(sortOrder)) {
						// special_characters puts rows starting with a letter or Chinese (0)
						// before digits and symbols (1). The first sort_key character groups by
						// initial, and english_chinese_order 2 then puts a Latin name before one
						// whose pinyin starts with the same letter (4).
						sortOrder = "is_top, special_characters, LOWER(SUBSTR(sort_key, 1, 1)), english_chinese_order, sort_key";
					}
					break;
				case RECENT_CONVERSATION:
					if (TextUtils.isEmpty(sortOrder)) {
						sortOrder = "message_top_time DESC , last_active_date DESC,send_sort_key DESC";
					}
					break;
				case MESSAGE:
					if (TextUtils.isEmpty(sortOrder)) {
						sortOrder = "send_sort_key";
					}
					break;
				case BULK_SMS_MESSAGE:
					if (sortOrder == null || TextUtils.isEmpty(sortOrder)) {
						sortOrder = "sort_key";
					}
					break;
				case SYSTEM_CONTACT:
					if (TextUtils.isEmpty(sortOrder)) {
						sortOrder = "special_characters, SUBSTR(sort_key, 1, 1), english_chinese_order, sort_key";
					}
					break;
				case PG_GROUP:
					if (TextUtils.isEmpty(sortOrder)) {
						sortOrder = "identify_sort,is_top, special_characters, LOWER(SUBSTR(sort_key, 1, 1)), english_chinese_order, sort_key";
					}
					break;
				}
				if (DebugLog.enabled) {
					String sql = queryBuilder.buildQuery(projection, query.toString(),
							selectionArgs, null, null, sortOrder, null);
					logMessage += ", sortOrder = " + sortOrder + ", sql = "
							+ sql;
				}
				if (selectionArgs != null) {
					for (int i = 0; i < selectionArgs.length; i++) {

					}
				}
				// The contact group view is grouped by _id so rows sharing an _id come back once.
				if (code == CONTACT_VIEW) {
					cursor = queryBuilder.query(
							databaseHelper.getReadableDatabase(), projection,
							query.toString(), selectionArgs, "_id",
							null, sortOrder);
				} else {
					cursor = queryBuilder.query(
							databaseHelper.getReadableDatabase(), projection,
							query.toString(), selectionArgs, null, null,
							sortOrder);
				}
			}
		}

		if (cursor != null) {
			// Lets the returned cursor observe notifyUriChange for this URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	/**
	 * Max number of operations allowed between yield points
	 */
	private static final int MAX_OPERATIONS_PER_YIELD_POINT = 500;

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// All operations share one transaction; each operation.apply calls back into this
		// provider's insert, update or delete, so each still notifies on its own.
		SQLiteDatabase database = databaseHelper.getWritableDatabase();

		int yieldPoints = 0;
		try {

			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			database.beginTransaction();
			int numOperationsInTransaction = 0;

			for (int i = 0; i < numOperations; i++) {
				// The counter counts operations since the last yield-allowed one. Starting from 0,
				// the 500th operation without a yield throws, which leaves the transaction
				// unsuccessful so endTransaction rolls it back.
				if (++numOperationsInTransaction >= MAX_OPERATIONS_PER_YIELD_POINT) {

					throw new OperationApplicationException(
							"Too many content provider operations between "
									+ "yield points. "
									+ "The maximum number of operations per yield point is "
									+ MAX_OPERATIONS_PER_YIELD_POINT,
							yieldPoints);
				}
				ContentProviderOperation operation = operations.get(i);
				// yieldIfContendedSafely may commit and reopen the transaction so other threads
				// can use the database. Work before a successful yield then stays committed even
				// if a later operation fails.
				if (i > 0 && operation.isYieldAllowed()) {
					if (database.yieldIfContendedSafely(
							SLEEP_AFTER_YIELD_DELAY)) {
						yieldPoints++;
					}
					numOperationsInTransaction = 0;
				}
				results[i] = operation.apply(this, results, i);
			}
			database.setTransactionSuccessful();
			return results;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Delay in milliseconds passed to yieldIfContendedSafely.
	 */
	private static final long SLEEP_AFTER_YIELD_DELAY = 5000;

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Returns an id only for exactly two segments with a numeric second one: "contact/42" gives
	 * 42, while "contact" or "contact/abc" gives -1 and falls back to the owner filter.
	 */
	private long getRowIdFromUri(Uri uri) {
		long id = -1;
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && !pathSegments.isEmpty()
				&& pathSegments.size() == 2
				&& RegexUtil.isNumeric((pathSegments.get(1)))) {
			id = ContentUris.parseId(uri);
		}
		return id;
	}

	/**
	 * The user, system contact and nav tables are never scoped by owner. Every other code,
	 * including the unmatched -1, gets the owner condition.
	 */
	private boolean needsOwnerFilter(int code) {
		switch (code) {
		case USER:
		case USER_ID:

		case SYSTEM_CONTACT:
		case SYSTEM_CONTACT_ID:

		case NAV_INFO:
		case NAV_INFO_ID:
		case NAV_NODE:
		case NAV_NODE_ID:
			return false;
		default:
			return true;
		}
	}

	private void appendOwnerFilter(int code, StringBuffer query) {
		if (needsOwnerFilter(code)) {
			// A selection that already names "ower_id" anywhere is left alone, so a caller's
			// explicit owner condition replaces this one. With no known owner nothing is added.
			if (query.indexOf("ower_id") == -1 && userId != -1) {
				if (!TextUtils.isEmpty(query.toString())) {
					// Example: "read = 0" with owner 8 becomes "(read = 0) AND ower_id = 8". A
					// one-character selection is joined without the parentheses.
					if (query.length() > 1) {
						query.insert(0, "(").append(")").append(" AND ");
					} else {
						query.append(" AND ");
					}
				}
				query.append("ower_id").append(" = ").append(
						userId);
			}
		}
	}

	/**
	 * Picks the first non-blank of local_name, nick_name and mobile_no, in that order. sid is used
	 * without the blank check and may be null, in which case setSortKey writes nothing.
	 */
	public static void setSortKeyFromName(ContentValues values) {
		String locationName = values.getAsString("local_name");
		String nickName = values.getAsString("nick_name");
		String mobileNo = values.getAsString("mobile_no");
		String sortKey = null;
		if (!TextUtils.isEmpty(locationName) && locationName.trim().length() > 0) {
			sortKey = locationName;
		} else if (!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0) {
			sortKey = nickName;
		} else if (!TextUtils.isEmpty(mobileNo) && mobileNo.trim().length() > 0) {
			sortKey = mobileNo;
		} else {
			sortKey = values.getAsString("sid");
		}
		setSortKey(values, sortKey);
	}

	/**
	 * Writes special_characters, english_chinese_order and sort_key into values from the key's
	 * first character. Examples: a key starting with a Chinese character gets 0, 4 and its pinyin;
	 * "3" followed by Chinese text gets 1 and pinyin; "#x" gets 1, 2 and stays "#x".
	 */
	public static void setSortKey(ContentValues values, String sortKey) {
		if (!TextUtils.isEmpty(sortKey)) {
			char firstChar = sortKey.charAt(0);
			String pinyins = null;
			if (RegexUtil.isLetter(firstChar)) {
				values.put("special_characters", 0);
				values.put("english_chinese_order", 2);
				if (RegexUtil.containsChinese(sortKey)) {
					pinyins = PinyinHelper.getInstance().getPinyins(sortKey, " ");
				}

			} else if (RegexUtil.isNumeric(String.valueOf(firstChar))) {
				values.put("special_characters", 1);
				if (RegexUtil.containsChinese(sortKey)) {
					pinyins = PinyinHelper.getInstance().getPinyins(sortKey, " ");
				}

			} else if (RegexUtil.isChinese(firstChar)) {
				values.put("special_characters", 0);
				values.put("english_chinese_order", 4);
				pinyins = PinyinHelper.getInstance().getPinyins(sortKey, " ");

			} else {
				values.put("special_characters", 1);
				values.put("english_chinese_order", 2);
			}
			// The raw key is stored when no pinyin was produced, for example for pure Latin text.
			values.put("sort_key",
					!TextUtils.isEmpty(pinyins) ? pinyins : sortKey);
		}
	}

	/**
	 * Same derivation as setSortKeyFromName, but the caller chooses which columns to try and in
	 * what order.
	 */
	public static void resetSortKeyFromColumns(ContentValues values,
			String[] columns) {

		if (null == columns || columns.length <= 0 || null == values || values.size() <= 0) {
			return;
		}

		String verifyValue = null;
		// Stops at the first column with non-blank text. If none has any, verifyValue keeps the
		// last column's value, which may be null or only spaces.
		for (int i = 0; i < columns.length; i++) {
			verifyValue = values.getAsString(columns[i]);
			if (!TextUtils.isEmpty(verifyValue) && verifyValue.trim().length() > 0) {
				break;
			}
		}

		if (DebugLog.enabled) {
			StringBuilder debugValues = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				debugValues.append("sort column:").append(columns[i]).append("  column value:")
						.append(values.getAsString(columns[i]));
			}
			DebugLog.log("reset_values", "---resetContactValues, sortKey = " + debugValues.toString());
		}

		resetSortKey(values, verifyValue);
	}

	/**
	 * Identical branch rules to setSortKey, with debug logging of the chosen branch and pinyin; a
	 * null or empty key changes nothing.
	 */
	private static void resetSortKey(ContentValues values, String sortKey) {
		if (!TextUtils.isEmpty(sortKey)) {
			char firstChar = sortKey.charAt(0);
			String pinyins = null;

			if (RegexUtil.isLetter(firstChar)) {
				values.put("special_characters", 0);
				values.put("english_chinese_order", 2);
				if (RegexUtil.containsChinese(sortKey)) {
					pinyins = PinyinHelper.getInstance().getPinyins(sortKey, " ");
				}

				if (DebugLog.enabled) {
					DebugLog.log("FetionProvider", "resetContactValues.sortKey = " + sortKey + ", firstChar is letter"
							+ (null == pinyins ? "" : ", pinyins = " + pinyins));
				}

			} else if (RegexUtil.isNumeric(String.valueOf(firstChar))) {
				values.put("special_characters", 1);
				if (RegexUtil.containsChinese(sortKey)) {
					pinyins = PinyinHelper.getInstance().getPinyins(sortKey, " ");
				}

				if (DebugLog.enabled) {
					DebugLog.log("FetionProvider", "resetContactValues.sortKey = " + sortKey + ", firstChar is digit"
							+ (null == pinyins ? "" : ", pinyins = " + pinyins));
				}

			} else if (RegexUtil.isChinese(firstChar)) {
				values.put("special_characters", 0);
				values.put("english_chinese_order", 4);
				pinyins = PinyinHelper.getInstance().getPinyins(sortKey, " ");

				if (DebugLog.enabled) {
					DebugLog.log("FetionProvider", "resetContactValues.sortKey = " + sortKey + ", firstChar is cjk, pinyins = " + pinyins);
				}

			} else {
				values.put("special_characters", 1);
				values.put("english_chinese_order", 2);
			}
			// Falls back to the raw key whenever the pinyin conversion gave nothing.
			values.put("sort_key", !TextUtils.isEmpty(pinyins) ? pinyins : sortKey);
		}
	}

}
