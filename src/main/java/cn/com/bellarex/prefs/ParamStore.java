/*
 * Reads version strings from the content provider: nav section versions by section and account,
 * and user and contact versions from the user's row. Every getter goes through read(), which
 * queries one column and always closes the cursor. read() returns the default for a null cursor,
 * an empty result or an SQL NULL value.
 */
package cn.com.bellarex.prefs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.com.bellarex.store.ProviderUris;

/**
 * The versions the client sends so that the server answers only with what changed: of each nav
 * section, of the user's own info and of the contact list.
 */
public class ParamStore {

    public static String getNavParam(Context context, String account, String section, String defValue) {
        return read(context, ProviderUris.navNodeUri, "version", "node_name=? AND account_name=?",
                new String[] { section, account }, defValue);
    }

    public static int getUserVersion(Context context, int userId, int defValue) {
        // A null default is passed so that a missing value comes back as null and is mapped to
        // defValue here.
        String version = read(context, ContentUris.withAppendedId(ProviderUris.userUri, userId), "version", null,
                null, null);
        try {
            // Text that is not an integer, such as "", also yields defValue instead of throwing.
            return version == null ? defValue : Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String getContactListVersion(Context context, int userId, String defValue) {
        return read(context, ContentUris.withAppendedId(ProviderUris.userUri, userId), "contact_version", null,
                null, defValue);
    }

    private static String read(Context context, Uri uri, String column, String selection, String[] args,
            String defValue) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection, args, null);
        if (cursor == null) {
            return defValue;
        }
        try {
            // Only the first row counts, and a NULL value gives the default, so a row without a
            // version acts like no row.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : defValue;
        } finally {
            cursor.close();
        }
    }
}
