package com.aldatro.video.ui.picselect;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media store for picker tests (Robolectric has none): the "media" authority answers the picker's
 * (and the local audio list's) queries from one SQLite table of files, with their own selection, arguments and order.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh, empty media store. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, width INTEGER,"
                + " height INTEGER, duration INTEGER, _size INTEGER, bucket_display_name TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, date_added INTEGER, orientation INTEGER, media_type INTEGER, title TEXT, date_modified INTEGER)");
        return true;
    }

    /** Writes a real file of that size into dir and adds it; returns its path. */
    public String add(File dir, String name, String mimeType, int width, int height, long durationMs) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (mimeType.startsWith("image")) {
                // noise, so the file passes the picker's 1 KB floor
                int[] pixels = new int[width * height];
                java.util.Random random = new java.util.Random(name.hashCode());
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = 0xff000000 | random.nextInt(0xffffff);
                }
                Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[4096]);
            }
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("mime_type", mimeType);
        v.put("width", width);
        v.put("height", height);
        v.put("duration", durationMs);
        v.put("_size", file.length());
        v.put("bucket_display_name", dir.getName());
        v.put("_display_name", name);
        v.put("bucket_id", dir.getAbsolutePath().hashCode());
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("orientation", 0);
        v.put("media_type", mimeType.startsWith("image") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mimeType.startsWith("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        db.insert("files", null, v);
        return file.getAbsolutePath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        return db.query("files", projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
