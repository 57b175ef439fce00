/*
 * A ContentProvider registered under the media authority that answers each image URI with a
 * one-column cursor. The cursor holds the file path given to add for that id. add keeps paths in
 * order and hands out ids that count from 1, and query maps an id back to its place in the list.
 * install registers the provider and returns the very instance, so tests can call add on it.
 */
package cn.com.bellarex;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stands for the phone's picture gallery, the system media provider (media), which the host lacks:
 * the pictures on the phone, each read back as the file its "_data" column names.
 */
public final class Gallery extends ReadOnlyProvider {
    /**
     * Index i holds the picture whose id is i + 1.
     */
    private final List<String> pictures = new ArrayList<>();

    /** The gallery of the phone under test. */
    public static Gallery install() {
        // The returned instance is the one the app's resolver queries.
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A picture the phone has; the URI the gallery hands out when it is picked. */
    public Uri add(File picture) {
        pictures.add(picture.getPath());
        // The id is the new size: the first picture gets .../media/1, the second .../2.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
        // Projection, selection and sort are ignored; the row comes from the id alone. For
        // .../media/1, parseId gives 1 and the row is pictures.get(0). An id outside 1 to size
        // throws IndexOutOfBoundsException.
        cursor.addRow(new Object[] { pictures.get((int) ContentUris.parseId(uri) - 1) });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The same wildcard image type for every URI, whatever the id.
        return "image/*";
    }
}
