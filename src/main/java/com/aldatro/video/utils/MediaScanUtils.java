package com.aldatro.video.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Publishes finished media: adds files to the media library, shares them and opens them.
 */
public class MediaScanUtils {
    public static final MediaScanUtils INSTANCE = new MediaScanUtils();
    private static final String AUTHORITY = "com.aldatro.video.fileProvider";

    private MediaScanUtils() {
    }

    /** Adds a file to the media library so galleries and players list it. */
    public void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public void shareImage(Context context, String path) {
        share(context, path, "image/*");
    }

    public void shareVideo(Context context, String path) {
        share(context, path, "video/*");
    }

    public void shareAudio(Context context, String path) {
        share(context, path, "audio/*");
    }

    public void shareFile(Context context, String path) {
        share(context, path, mimeTypeOf(path));
    }

    /** Plays a video in the system's player. */
    public void openVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, path), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Copies a file into the public folder of its kind (pictures, movies or music) and adds the
     * copy to the media library. Returns false when the copy failed.
     */
    public boolean saveToAlbum(Context context, String path) {
        String mime = mimeTypeOf(path);
        String folder = mime.startsWith("image") ? Environment.DIRECTORY_PICTURES
                : mime.startsWith("audio") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES;
        File source = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        File target = new File(dir, source.getName());
        dir.mkdirs();
        try {
            if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
                scanFile(context, target.getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return false;
        }
        scanFile(context, target.getAbsolutePath());
        return true;
    }

    private void share(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static Uri uriOf(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    private static String mimeTypeOf(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
