// Stand-in for the phone's media provider (authority "media"): Robolectric's own refuses an insert
// that sets _data. SQLite-backed, with the MediaStore audio columns the app reads and writes. The
// host registers it: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _size INTEGER,"
                + " mime_type TEXT, is_ringtone INTEGER, is_alarm INTEGER, is_music INTEGER, is_notification INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored, so a URI ending in a row id still returns every row the selection
        // matches; the real provider limits such a URI to that one row.
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The mime type of the row that a content URI with an id names. */
    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = db.query("audio", new String[]{"mime_type"}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, selection, selectionArgs);
    }
}
