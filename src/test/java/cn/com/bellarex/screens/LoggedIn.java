/*
 * Logs a fresh test phone into a fake server and waits until the session is usable, then gives the
 * screen tests a few helpers on top of the app's content provider. The constructor's order
 * matters: navigation parameters first, then the two accounts and their friendship, then login,
 * then waiting for the server to see the account online and for the buddy's row to reach the
 * contact provider. After that, contact and insert write rows as the logic would, rows counts
 * them, and cursor reads a list's data. close shuts the harness down, so each test uses it in
 * try-with-resources.
 */
package cn.com.bellarex.screens;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.store.ProviderUris;
import replacement.Account;
import replacement.Accounts;
import replacement.Navigation;

/** The phone logged in from the login screen as 13800001111, with 13800002222 as a buddy. */
final class LoggedIn implements AutoCloseable {
    /**
     * The harness that owns the app, the fake server and the waiting helper; close() ends it.
     */
    final AppHarness phone;
    final Account me;
    final Account friend;
    /**
     * The main screen returned by login, ready for taps.
     */
    final ContactAndConversationListActivity main;

    /** Logs in with the navigation parameters given as key, value pairs. */
    LoggedIn(String... navParameters) throws Exception {
        phone = new AppHarness();
        // The arguments are read in pairs, so an odd count fails on the missing value with an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < navParameters.length; i += 2) {
            Navigation.setParameter(phone.server, navParameters[i], navParameters[i + 1]);
        }
        me = phone.server.createAccount("13800001111", "123456");
        friend = phone.server.createAccount("13800002222", "654321");
        Accounts.befriend(me, friend);
        main = phone.login("13800001111", "123456");
        // Both waits must finish before any test writes rows, so nothing a test inserts races with
        // the first contact sync.
        phone.await(() -> phone.server.accountOnline(me.userId));
        phone.await(() -> rows(ProviderUris.contactUri, "user_id=" + friend.userId) > 0);
    }

    /** The cursor of the list's adapter, under the list's headers. */
    static Cursor cursor(ListView list) {
        // Works only for a list whose adapter is a HeaderViewListAdapter around a CursorAdapter;
        // any other adapter fails the cast. The cursor is null until the adapter has been given
        // one.
        return ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
    }

    int rows(Uri uri, String selection) {
        // try-with-resources closes the cursor after it is counted, so repeated polling leaves no
        // open cursors.
        try (Cursor cursor = phone.app.getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /** A contact of this account as the contact sync leaves it, with the columns given. */
    void contact(int userId, Object... columnsAndValues) {
        // The fixed columns come first and the caller's pairs after, so a caller can override
        // contact_status or sid, because a later put on the same key replaces the earlier one. The
        // contact then counts as a synced contact of this account.
        List<Object> row = new ArrayList<>(Arrays.asList("user_id", userId, "contact_status", 1, "sid", userId - 300000));
        row.addAll(Arrays.asList(columnsAndValues));
        insert(ProviderUris.contactUri, row.toArray());
    }

    /** Writes a small picture to the file. */
    static File png(File file) throws IOException {
        // The parent directories are created first, because the app's picture directory may not
        // exist yet in a fresh test run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A row as the logic writes it into the provider; returns its id. */
    long insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as its string form, so 5, "5" and 5L all write the same text.
            // Keys must sit at even indexes and values at odd ones.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // The returned id is the last segment of the uri the provider hands back; callers use it
        // to link rich-text rows to messages.
        return ContentUris.parseId(phone.app.getContentResolver().insert(uri, values));
    }

    @Override
    public void close() throws Exception {
        phone.close();
    }
}
