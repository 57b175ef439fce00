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
 * the host lacks: contacts, their raw contacts and data rows (name, phone, and the rows other apps
 * add to a profile), kept in memory and read through the provider's own URIs.
 */
public final class AddressBook extends ContentProvider {
    private SQLiteDatabase db;

    /** The address book of the phone under test. */
    public static AddressBook install() {
        return Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, version INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT)");
        return true;
    }

    /** A contact with a name and a mobile number, as the Contacts app saves it; its raw contact id. */
    public long add(String name, String mobile) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        long contactId = db.insert("contacts", null, contact);
        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        raw.put("version", 1);
        long rawId = db.insert("raw_contacts", null, raw);
        row(contactId, rawId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        row(contactId, rawId, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", mobile);
        return rawId;
    }

    /** A row an app adds to the contact's profile (its mime type, the number in data5); its URI. */
    public Uri profileRow(long rawId, String mimeType, String mobile) {
        long contactId;
        try (Cursor raw = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=" + rawId, null)) {
            raw.moveToFirst();
            contactId = raw.getLong(0);
        }
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row(contactId, rawId, mimeType, "data5", mobile));
    }

    private long row(long contactId, long rawId, String mimeType, String column, String value) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("raw_contact_id", rawId);
        data.put("mimetype", mimeType);
        data.put(column, value);
        return db.insert("data", null, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String where = selection;
        if (path.size() == 2 && "phones".equals(path.get(1))) {
            where = and(where, "mimetype='" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        } else if (path.size() == 2) {
            where = and(where, "_id=" + Long.parseLong(path.get(1)));
        }
        return db.query(path.get(0), projection, where, args, null, null, sortOrder);
    }

    private static String and(String selection, String more) {
        return selection == null ? more : "(" + selection + ") AND " + more;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app only reads the address book");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the app only reads the address book");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app only reads the address book");
    }
}
