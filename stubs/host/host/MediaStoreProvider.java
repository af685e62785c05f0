/*
 * Keeps one provider registered at a time: register attaches a new one, whose onCreate builds the
 * table, and each query walks the card before reading, so pictures get rows without an insert.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host stand-in for the phone's media store (MediaStore.Images, authority "media"): an index of
 * the pictures under /sdcard. Like the phone's media scanner, each query first adds the pictures
 * not yet indexed; rows of files deleted since stay until the app deletes them, as on a phone.
 * Queries, by the images table or by one row's id, and deletes run on an SQLite table. A row's
 * picture is opened by its uri, as the gallery's shares are read.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};
    private static MediaStoreProvider current;
    private SQLiteDatabase db;

    /** Registers the media store for the application being set up (the last one's index is closed). */
    public static void register(Context context) {
        if (current != null) {
            current.db.close();
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        current = new MediaStoreProvider();
        current.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, current);
    }

    @Override
    public boolean onCreate() {
        // The index is held in memory only, so each newly registered provider starts with no rows,
        // unlike the phone's media store, which keeps its rows across processes.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DATA + " TEXT UNIQUE, " + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, " + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Images.Media.SIZE + " INTEGER, " + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan(new File(HostApp.SDCARD));
        if (isItem(uri)) {
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An item uri does not narrow the update to its row here, unlike the phone's media store,
        // which updates only that row; insert likewise ignores the uri it is given.
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (isItem(uri)) {
            try (Cursor row = query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                path = row.moveToFirst() ? row.getString(0) : null;
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /** The media scanner's walk: every picture file outside hidden folders gets a row. */
    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File f : files) {
            if (f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f);
            } else if (isPicture(f.getName())) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DATA, f.getPath());
                row.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
                row.put(MediaStore.Images.Media.MIME_TYPE, mimeType(f.getName()));
                row.put(MediaStore.Images.Media.SIZE, f.length());
                row.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
                db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
    }
}
