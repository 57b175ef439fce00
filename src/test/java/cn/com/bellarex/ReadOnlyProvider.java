/*
 * Base for the tests' read-only providers: it loads without setup and has no type by default.
 * Every write fails at once, so a test breaks loudly if the app ever tries to insert, update or
 * delete through it. Subclasses only add query and, if needed, getType.
 */
package cn.com.bellarex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A provider of the phone that the app only reads; each one says what its query gives. */
public abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // True marks the provider as loaded; there is nothing to set up.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throwing, rather than returning null or 0, makes an unexpected write fail the test where
        // it happens.
        throw new UnsupportedOperationException("the app only reads it");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the app only reads it");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app only reads it");
    }
}
