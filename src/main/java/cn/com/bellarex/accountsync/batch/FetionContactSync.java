/*
 * Reconciles the device's phone contacts with the user's Fetion contact list, which is kept as raw
 * contacts under the cn.com.bellarex.accountsync account type. syncProfile loads both lists and
 * groups the system phone rows by raw contact. It then uses matchContact to split each contact's
 * numbers into matched and unmatched ones. A group with matches goes to upsertBuddies, a group
 * without matches goes to pruneBuddies, and finally deleteOrphanRawContacts removes account raw
 * contacts whose source contact was not seen. Every helper reads the static resolver, batch,
 * account name, owner id and titles set at the start of syncProfile, so syncProfile must run
 * first.
 */
package cn.com.bellarex.accountsync.batch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import cn.com.bellarex.R;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.store.ProviderUris;

import java.util.ArrayList;

/**
 * <p>
 * 功能：飞信用户同步本地联系人
 * </p>
 * 
 */
public class FetionContactSync {
	/**
	 * Static state assigned at the start of each syncProfile call and read by every helper below.
	 */
	private static ContentResolver resolver;
	private static BatchOperation batch;
	private static Context context;
	private static long ownerId;
	private static String accountName;
	private static String[] profileTitles;

	/**
	 * 飞信用户同步开始
	 * 
	 * @param _context
	 *            上下文
	 * @param _accountName
	 *            帐户名
	 * @param _ownerId
	 *            用户id
	 */
	public static void syncProfile(Context _context, String _accountName,
			long _ownerId) {
		if (DebugLog.enabled)
			DebugLog.log("FetionContactManager", "FetionSyncProfile ...");
		context = _context;
		accountName = _accountName;
		ownerId = _ownerId;
		resolver = context.getContentResolver();
		batch = new BatchOperation(_context, resolver);

		// Load the profile options
		profileTitles = new String[] {
				context.getString(R.string.app_name),
				context.getString(R.string.profile_buddyadd),
				context.getString(R.string.profile_buddychat),
				context.getString(R.string.profile_buddyvcard) };

		// Holds the system raw contact ids visited in this run. deleteOrphanRawContacts keeps only
		// the account raw contacts whose SOURCE_ID is in this list.
		ArrayList<Long> sourceids = new ArrayList<Long>();
		// Query all the fetion contacts
		Cursor cFetionContact = resolver.query(ProviderUris.contactUri,
				new String[] { "mobile_no" },
				"ower_id=? AND contact_status=? AND mobile_no<>'0'",
				new String[] { Long.toString(ownerId), Integer.toString(1) },
				null);
		if (DebugLog.enabled)
			DebugLog.log("FetionContactManager",
					"FetionSyncProfile: cFetionContact count = "
							+ cFetionContact.getCount());

		// Load the phone numbers of all system contacts
		Cursor cSystemContact = resolver.query(
				ContactsContract.Data.CONTENT_URI, new String[] { Phone._ID,
						Phone.RAW_CONTACT_ID, Phone.NUMBER }, Data.MIMETYPE
						+ "=?", new String[] { Phone.CONTENT_ITEM_TYPE },
				Phone.RAW_CONTACT_ID + "," + Phone._ID);
		if (DebugLog.enabled)
			DebugLog.log("FetionContactManager",
					"FetionSyncProfile: cSystemContact count = "
							+ cSystemContact.getCount());

		try {
			ArrayList<String> sourceProfile = new ArrayList<String>();
			ArrayList<String> targetProfile = new ArrayList<String>();
			// Rows arrive ordered by raw contact id, so each contact's numbers are contiguous.
			// preRawContactId marks the group being collected, sourceProfile holds its numbers
			// with no Fetion match, and targetProfile holds the Fetion numbers that did match.
			long preRawContactId = -1;
			while (cSystemContact.moveToNext()) {
				long rawContactId = cSystemContact.getLong(1);
				// Strips whitespace, '|' and '-', so '139 0000-1111' becomes '13900001111' before
				// the substring match.
				String mobileno = cSystemContact.getString(2).replaceAll(
						"[\\s|-]", "");

				// The first row opens the first group, so it is never treated as a boundary.
				if (cSystemContact.isFirst()) {
					preRawContactId = rawContactId;
				}

				if (preRawContactId == rawContactId) {
					if (!matchContact(mobileno, cFetionContact, targetProfile)) {
						sourceProfile.add(mobileno);
					}
				} else {
					// A new raw contact id closes the previous group. With no matched numbers its
					// buddy rows are pruned; otherwise they are inserted or updated. The lists are
					// cleared before the current row is matched, so that row starts the new group.
					if (targetProfile.size() == 0) {
						pruneBuddies(preRawContactId, sourceProfile);
					} else {
						upsertBuddies(preRawContactId, targetProfile);
					}
					sourceProfile.clear();
					targetProfile.clear();
					sourceids.add(preRawContactId);

					if (!matchContact(mobileno, cFetionContact, targetProfile)) {
						sourceProfile.add(mobileno);
					}
					preRawContactId = rawContactId;
				}

				// The last row has no following row to trigger a boundary, so the final group is
				// flushed here. A single-row cursor is both first and last and is flushed exactly
				// once; an empty cursor never enters the loop.
				if (cSystemContact.isLast()) {
					if (targetProfile.size() == 0) {
						pruneBuddies(preRawContactId, sourceProfile);
					} else {
						upsertBuddies(preRawContactId, targetProfile);
					}
					sourceProfile.clear();
					targetProfile.clear();
					sourceids.add(preRawContactId);
				}
			}

			// With no system phone rows, sourceids is empty, so every raw contact of this account
			// is deleted.
			deleteOrphanRawContacts(sourceids);
		} finally {
			if (cFetionContact != null) {
				cFetionContact.close();
			}
			if (cSystemContact != null) {
				cSystemContact.close();
			}
		}

		Log.i("FetionContactManager", "... FetionSyncProfile");
	}

	/**
	 * 删除所有飞信用户环境
	 * 
	 * @param sourceid
	 *            source id 本地地址簿中记录的飞信联系人原来id
	 * @param sourceProfile
	 *            source profile 飞信联系人环境
	 */
	private static void pruneBuddies(long sourceid,
			ArrayList<String> sourceProfile) {
		ContentValues values = new ContentValues();
		fillDataFields(values, sourceProfile);

		// Selects this account's data rows whose raw contact carries the given system raw contact
		// id as its sourceid.
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID,
				Data.MIMETYPE, Data.RAW_CONTACT_ID },
				"account_type=? AND account_name=? AND sourceid=?",
				new String[] { "cn.com.bellarex.accountsync",
				accountName, Long.toString(sourceid) }, null);
		if (c != null) {
			try {

				if (c.getCount() > 0) {
					long raw_contact_id = -1;
					long _add_id = -1;
					long _chat_id = -1;
					long _vcard_id = -1;
					// Remembers the id of each kind of row: the StructuredName row gives the raw
					// contact id, and each of the three custom mimetypes gives its data row id. A
					// value of -1 means that kind was not found.
					while (c.moveToNext()) {
						String mimetype = c.getString(1);
						if (mimetype.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
							raw_contact_id = c.getLong(2);
						} else if (mimetype.equals("vnd.android.cursor.item/vnd.bellarex.buddyadd")) {
							_add_id = c.getLong(0);
						} else if (mimetype.equals("vnd.android.cursor.item/vnd.bellarex.buddychat")) {
							_chat_id = c.getLong(0);
						} else if (mimetype
								.equals("vnd.android.cursor.item/vnd.bellarex.buddyvcard")) {
							_vcard_id = c.getLong(0);
						}
					}

					// A chat row exists but no numbers matched, so the chat and vcard rows are
					// removed.
					if (_chat_id > -1) {
						batch.add(ContentProviderOperation
								.newDelete(Data.CONTENT_URI)
								.withSelection(Data._ID + "=?",
										new String[] { Long.toString(_chat_id) })
								.build());
						batch.add(ContentProviderOperation
								.newDelete(Data.CONTENT_URI)
								.withSelection(
										Data._ID + "=?",
										new String[] { Long
												.toString(_vcard_id) }).build());
					}

					// The add row is deleted only when its stored data5 to data9 differ from the
					// contact's current unmatched numbers.
					if (_add_id != -1) {
						if (isProfileChanged(_add_id, sourceProfile)) {
							batch.add(ContentProviderOperation
									.newDelete(Data.CONTENT_URI)
									.withSelection(
											Data._ID + "=?",
											new String[] { Long
													.toString(_add_id) })
									.build());
						}
					}
				}

				// Applying here empties the shared batch before the next contact is processed.
				if (batch.size() > 0) {
					batch.apply();
				}

			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * 无则插入，有则更新
	 * 
	 * @param sourceid
	 *            source id 本地地址簿中记录的飞信联系人原来id
	 * @param targetProfile
	 *            target profile 飞信联系人环境
	 */
	private static void upsertBuddies(long sourceid,
			ArrayList<String> targetProfile) {
		ContentValues values = new ContentValues();
		fillDataFields(values, targetProfile);

		Cursor c = resolver.query(
				Data.CONTENT_URI,
				new String[] { Data._ID, Data.MIMETYPE, Data.RAW_CONTACT_ID },
				"account_type=? AND account_name=? AND sourceid=?",
				new String[] {
						"cn.com.bellarex.accountsync", accountName,
						Long.toString(sourceid) }, Data.MIMETYPE);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					long raw_contact_id = -1;
					long _add_id = -1;
					long _chat_id = -1;
					long _vcard_id = -1;
					while (c.moveToNext()) {
						String mimetype = c.getString(1);
						if (mimetype.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
							raw_contact_id = c.getLong(2);
						} else if (mimetype.equals("vnd.android.cursor.item/vnd.bellarex.buddyadd")) {
							_add_id = c.getLong(0);
						} else if (mimetype.equals("vnd.android.cursor.item/vnd.bellarex.buddychat")) {
							_chat_id = c.getLong(0);
						} else if (mimetype
								.equals("vnd.android.cursor.item/vnd.bellarex.buddyvcard")) {
							_vcard_id = c.getLong(0);
						}
					}

					// Once any number matches, the add row is dropped, leaving chat and vcard
					// rows.
					if (_add_id > -1) {
						// remove the buddy add entry
						batch.add(ContentProviderOperation
								.newDelete(Data.CONTENT_URI)
								.withSelection(Data._ID + "=?",
										new String[] { Long.toString(_add_id) })
								.build());
					}

					// When neither row exists, both are inserted on the raw contact found through
					// its StructuredName row. Each carries the owner id in data1, the app name in
					// data2, the action title in data3, and the matched numbers in data5 to data9.
					if (_chat_id == -1 && _vcard_id == -1) {
						batch.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								// Add the Fetion
								.withValue(Data.RAW_CONTACT_ID, raw_contact_id)
								.withValue(Data.MIMETYPE,
										"vnd.android.cursor.item/vnd.bellarex.buddychat")
								.withValue("data1",
										Long.toString(ownerId))
								.withValue("data2", profileTitles[0])
								.withValue("data3", profileTitles[2])
								.withValues(values).build());

						batch.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								// Add the Fetion
								.withValue(Data.RAW_CONTACT_ID, raw_contact_id)
								.withValue(Data.MIMETYPE,
										"vnd.android.cursor.item/vnd.bellarex.buddyvcard")
								.withValue("data1",
										Long.toString(ownerId))
								.withValue("data2", profileTitles[0])
								.withValue("data3", profileTitles[3])
								.withValues(values).build());
					} else {
						// Otherwise both rows are rewritten with the new numbers, but only when
						// isProfileChanged reports that the chat row's stored numbers differ.
						if (isProfileChanged(_chat_id, targetProfile)) {
							batch.add(ContentProviderOperation
									.newUpdate(Data.CONTENT_URI)
									.withSelection(
											Data._ID + "=?",
											new String[] { Long
													.toString(_chat_id) })
									.withValues(values).build());

							batch.add(ContentProviderOperation
									.newUpdate(Data.CONTENT_URI)
									.withSelection(
											Data._ID + "=?",
											new String[] { Long
													.toString(_vcard_id) })
									.withValues(values).build());
						}
					}
				} else {
					// No rows exist for this source yet. Creates a raw contact under the account
					// with SOURCE_ID set to the system raw contact id, followed by its display
					// name, chat and vcard rows.
					batch.add(ContentProviderOperation
							.newInsert(RawContacts.CONTENT_URI)
							.withValue(RawContacts.ACCOUNT_TYPE,
									"cn.com.bellarex.accountsync")
							.withValue(RawContacts.ACCOUNT_NAME, accountName)
							.withValue(RawContacts.SOURCE_ID, sourceid).build());

					// Back reference 0 takes the id produced by the raw contact insert. That
					// insert is the first operation only because every earlier step applies, and
					// so empties, the batch before returning.
					batch.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							// add display name
							.withValueBackReference(Data.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, queryDisplayName(sourceid)).build());

					batch.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							// Add the Fetion
							.withValueBackReference(Data.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE,
									"vnd.android.cursor.item/vnd.bellarex.buddychat")
							.withValue("data1",
									Long.toString(ownerId))
							.withValue("data2", profileTitles[0])
							.withValue("data3", profileTitles[2])
							.withValues(values).build());

					batch.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							// Add the Fetion
							.withValueBackReference(Data.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE,
									"vnd.android.cursor.item/vnd.bellarex.buddyvcard")
							.withValue("data1",
									Long.toString(ownerId))
							.withValue("data2", profileTitles[0])
							.withValue("data3", profileTitles[3])
							.withValues(values).build());
				}

				if (batch.size() > 0) {
					batch.apply();
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * 把电话号码填入 data5 到 data9
	 * @param values
	 *            更新数据
	 * @param _profile
	 *			     编辑后电话号码
	 */
	private static void fillDataFields(ContentValues values,
			ArrayList<String> _profile) {
		// Always writes exactly five keys, data5 to data9. Numbers beyond the fifth are ignored
		// and missing ones become empty strings; ["111","222"] gives data5=111, data6=222, and
		// data7 to data9 empty.
		values.clear();
		for (int i = 0; i < 5; i++) {
			if (i < _profile.size()) {
				values.put(String.format("data%d", i + 5), _profile.get(i));
			} else {
				values.put(String.format("data%d", i + 5), "");
			}
		}
	}

	/**
	 * 电话号码匹配
	 * @param mobileno
	 *            原纪录电话号码
	 * @param cFetionContact
	 *            飞信联系人原纪录
	 * @param _profile
	 *			     匹配后电话号码
	 */
	private static boolean matchContact(String mobileno, Cursor cFetionContact,
			ArrayList<String> _profile) {
		boolean match = false;
		String cellphoneno;
		// Rewinds the Fetion cursor on every call and stops at the first Fetion number found
		// anywhere inside mobileno. It adds that Fetion number, not mobileno, to _profile, so
		// '+8613900001111' matches and adds '13900001111'. A null or empty cursor returns false.
		if (cFetionContact != null && cFetionContact.moveToFirst()) {
			do {
				cellphoneno = cFetionContact.getString(0);
				if (mobileno.indexOf(cellphoneno) > -1) {
					_profile.add(cellphoneno);
					match = true;
					break;
				}
			} while (cFetionContact.moveToNext());
		}
		return match;
	}

	/**
	 * 查询联系人名称
	 * @param rawContactId
	 *            联系人id
	 */
	private static String queryDisplayName(long rawContactId) {
		// Looks up the StructuredName row of the given system raw contact; returns an empty string
		// when there is none.
		Cursor cursor = resolver.query(
				Data.CONTENT_URI,
				new String[] { Data._ID, CommonDataKinds.StructuredName.DISPLAY_NAME},
				ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + "=? AND "
						+ Data.MIMETYPE + "=?",
				new String[] {
						String.valueOf(rawContactId),
						CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
		String name = "";
		try {
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * 编辑联系人环境是否改变
	 * @param _id
	 *            数据id
	 * @param _profile
	 *            编辑后电话号码
	 */
	private static boolean isProfileChanged(long _id, ArrayList<String> _profile) {
		// Stays true when no row with this id is found, so a missing row counts as changed.
		boolean changed = true;
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {
				Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9 },
				Data._ID + "=?", new String[] { String.valueOf(_id) }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// Joins the stored data5 to data9 into a form like [111222], where empty columns
				// add nothing. The list is cut to its first five entries, which truncates the
				// caller's list in place. Its toString with ", " removed gives the same form, so
				// [111, 222] becomes [111222] and equal numbers in equal order compare equal.
				String profile = String.format("[%s%s%s%s%s]",
						cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4));
				// Only the first 5 elements for comparison
				if (_profile.size() > 5) {
					_profile.subList(5, _profile.size()).clear();
				}
				changed = profile.equals(_profile.toString().replace(", ", "")) ? false: true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return changed;
	}

	/**
	 * 删除原始联系人
	 * @param _sourceids
	 *            联系人id
	 */
	private static void deleteOrphanRawContacts(ArrayList<Long> _sourceids) {
		// Lists every raw contact of this account together with its SOURCE_ID.
		Cursor cSystemRawcontact = resolver.query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID, RawContacts.SOURCE_ID },
				RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME
						+ "=?", new String[] {
						"cn.com.bellarex.accountsync", accountName }, null);

		try {
			while (cSystemRawcontact != null && cSystemRawcontact.moveToNext()) {
				long rid = cSystemRawcontact.getLong(0);
				long sourceid = cSystemRawcontact.getLong(1);
				// A SOURCE_ID that no system phone row had in this run marks an orphan; the orphan
				// raw contact and all its data rows are deleted.
				if (!_sourceids.contains(sourceid)) {
					batch.add(ContentProviderOperation
							.newDelete(RawContacts.CONTENT_URI)
							.withSelection(RawContacts._ID + "=?",
									new String[] { String.valueOf(rid) })
							.build());
					batch.add(ContentProviderOperation
							.newDelete(Data.CONTENT_URI)
							.withSelection(Data.RAW_CONTACT_ID + "=?",
									new String[] { String.valueOf(rid) })
							.build());
				}

				// apply the operations in batches of 20
				if (batch.size() >= 20) {
					// Each orphan adds two operations, so this flushes after every ten orphans.
					batch.apply();
				}
			}
			// Sends whatever remains after the last full group of twenty.
			if (batch.size() > 0) {
				batch.apply();
			}
		} finally {
			if (cSystemRawcontact != null) {
				cSystemRawcontact.close();
			}
		}
	}
}
