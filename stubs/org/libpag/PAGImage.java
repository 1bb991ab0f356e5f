/*
 * Stand-in for org.libpag.PAGImage of libpag (native library that doesn't load on the JVM): an image to
 * put in a file's image slot, from a bitmap, a file or a GL texture; only its size and scale mode are
 * kept (nothing is drawn).
 */
package org.libpag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PAGImage {
    final int width;
    final int height;
    /** Letterbox (2) unless the app sets another. */
    int scaleMode = 2;

    private PAGImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static PAGImage FromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new PAGImage(bitmap.getWidth(), bitmap.getHeight());
    }

    /** An image of a picture file; null when it doesn't decode. */
    public static PAGImage FromPath(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        return options.outWidth > 0 && options.outHeight > 0 ? new PAGImage(options.outWidth, options.outHeight) : null;
    }

    public static PAGImage FromTexture(int textureID, int textureTarget, int width, int height, boolean flipY) {
        return width > 0 && height > 0 ? new PAGImage(width, height) : null;
    }

    public void setScaleMode(int mode) {
        this.scaleMode = mode;
    }
}
