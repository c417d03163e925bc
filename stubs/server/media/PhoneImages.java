/*
 * Stand-in for the phone's media store (the host's part, which Robolectric leaves out): a run or
 * test registers it under MediaStore.AUTHORITY with the pictures the gallery holds. Each picture
 * gets a content://media/external/images/media/<id> address, as a gallery answers, and a query on
 * that address gives its DATA (the picture's file path).
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class PhoneImages extends ContentProvider {

    private static final List<String> PATHS = new ArrayList<>();

    /** A picture in the gallery; its id is its row number. */
    public static Uri add(String path) {
        PATHS.add(path);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PATHS.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > PATHS.size()) {
            return cursor;
        }
        Object[] values = new Object[projection.length];
        for (int c = 0; c < projection.length; c++) {
            values[c] = MediaStore.Images.Media.DATA.equals(projection[c]) ? PATHS.get(id - 1) : null;
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

}
