/*
 * A Robolectric content provider, registered under the contacts authority and backed by an
 * in-memory SQLite database made in onCreate. add and profileRow seed contacts straight into the
 * database, while query, insert, update and delete serve the code under test through provider
 * URIs. Reads name a table or view by the first path segment. Writes map data to the data_rows
 * table, because reads go through a view that cannot be written.
 */
package cn.com.bellarex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stands for the phone's address book, the system Contacts provider (com.android.contacts), which
 * the host lacks: contacts, their raw contacts (with the sync account they belong to) and data rows
 * (name, phone, and the rows other apps add to a profile), kept in memory and read and written
 * through the provider's own URIs; a data row carries its raw contact's account, as the provider's
 * data view does.
 */
public final class AddressBook extends ContentProvider {
    private SQLiteDatabase db;

    /** The address book of the phone under test. */
    public static AddressBook install() {
        // Robolectric creates the provider and runs onCreate, so the database exists when this
        // returns.
        return Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory and goes away with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER,"
                + " account_type TEXT, account_name TEXT, sourceid TEXT)");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT)");
        // LEFT JOIN keeps data rows whose raw contact has no account. Raw contacts made by add
        // have none, so their account columns read null.
        db.execSQL("CREATE VIEW data AS SELECT data_rows.*, account_type, account_name, sourceid FROM data_rows"
                + " LEFT JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
        return true;
    }

    /** A contact with a name and a mobile number, as the Contacts app saves it; its raw contact id. */
    public long add(String name, String mobile) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        // The returned row ids tie the three tables together: the contact's id goes into the raw
        // contact and into both data rows.
        long contactId = db.insert("contacts", null, contact);
        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        raw.put("version", 1);
        long rawId = db.insert("raw_contacts", null, raw);
        row(contactId, rawId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        row(contactId, rawId, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", mobile);
        // Tests pass this raw contact id on to profileRow.
        return rawId;
    }

    /** A row an app adds to the contact's profile (its mime type, the number in data5); its URI. */
    public Uri profileRow(long rawId, String mimeType, String mobile) {
        long contactId;
        // An unknown rawId leaves this cursor empty, so getLong fails.
        try (Cursor raw = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=" + rawId, null)) {
            raw.moveToFirst();
            contactId = raw.getLong(0);
        }
        // query accepts the returned URI: it has two segments, and the second is parsed as the
        // _id.
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row(contactId, rawId, mimeType, "data5", mobile));
    }

    private long row(long contactId, long rawId, String mimeType, String column, String value) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("raw_contact_id", rawId);
        data.put("mimetype", mimeType);
        data.put(column, value);
        // column is data1 for name and phone rows and data5 for profile rows.
        return db.insert("data_rows", null, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String where = selection;
        // The phones path is data/phones, whose rows come from the data view filtered to the phone
        // mime type. Any other two-segment path must end in a number, so contacts/3 adds _id=3.
        // One-segment paths read the whole table.
        if (path.size() == 2 && "phones".equals(path.get(1))) {
            where = and(where, "mimetype='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        } else if (path.size() == 2) {
            where = and(where, "_id=" + Long.parseLong(path.get(1)));
        }
        // The first segment names the table or view, so reads of data also see account_type,
        // account_name and sourceid.
        return db.query(path.get(0), projection, where, args, null, null, sortOrder);
    }

    private static String and(String selection, String more) {
        // The caller's selection is put in parentheses so its OR binds first: "a OR b" with _id=3
        // becomes "(a OR b) AND _id=3".
        return selection == null ? more : "(" + selection + ") AND " + more;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The table a URI writes to. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        // SQLite views cannot be written, so writes to data go to data_rows; other names pass
        // through unchanged.
        return "data".equals(table) ? "data_rows" : table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, and that value is then appended to the URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the selection decides which rows go; an id at the end of the URI is ignored, and
        // update works the same way.
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
