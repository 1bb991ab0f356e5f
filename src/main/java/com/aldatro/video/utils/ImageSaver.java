package com.aldatro.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves images into the public pictures folder and adds them to the gallery.
 */
public class ImageSaver {

    /** Saves a bitmap as a PNG (it keeps transparency); false when it could not be written. */
    public static boolean saveToAlbum(Context context, Bitmap bitmap) {
        return write(context, bitmap, "png");
    }

    /**
     * Saves the image at path into the gallery in the given format ("jpg" or "png"); with recycle
     * the decoded copy is recycled afterwards.
     */
    public static boolean saveToAlbum(String path, Context context, String format, boolean recycle) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        boolean saved = write(context, bitmap, format);
        if (recycle) {
            bitmap.recycle();
        }
        return saved;
    }

    private static boolean write(Context context, Bitmap bitmap, String format) {
        if (bitmap == null) {
            return false;
        }
        boolean png = "png".equalsIgnoreCase(format);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        MediaScanUtils.INSTANCE.scanFile(context, target.getAbsolutePath());
        return true;
    }
}
