package com.aldatro.video.ui.img.idphoto;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the ID photo screens, kept in the app's cache folder "id_photo".
 */
public final class ImageFileUtils {
    private static File dir;

    private ImageFileUtils() {
    }

    public static void init(Context context) {
        dir = new File(context.getCacheDir(), "id_photo");
        dir.mkdirs();
    }

    public static File createFile(Context context, String prefix, String ext) {
        if (dir == null) {
            init(context);
        }
        return new File(dir, prefix + "_" + System.currentTimeMillis() + "." + ext);
    }

    /**
     * Writes PNG or JPEG by the file's extension. A JPEG over maxKb (when positive) is written at
     * lower quality until it fits; a positive dpi is stored as the print resolution.
     */
    public static void saveBitmap(Bitmap bitmap, File file, int maxKb, int dpi) throws IOException {
        boolean png = file.getName().toLowerCase().endsWith(".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 95;
        do {
            out.reset();
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (!png && maxKb > 0 && out.size() > maxKb * 1024 && quality > 0);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.writeTo(stream);
        }
        if (!png && dpi > 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, dpi + "/1");
            exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, dpi + "/1");
            exif.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, "2");
            exif.saveAttributes();
        }
    }
}
