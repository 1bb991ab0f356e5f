/*
 * Rounds the corners of Glide-loaded bitmaps. It draws the source through a clamped bitmap shader
 * into an ARGB_8888 bitmap of the source's own size, limited to a rounded rectangle. The radius is
 * given in dp and converted to pixels with the system display density. The cache key, equals and
 * hashCode all depend only on that pixel radius, so Glide treats two instances with the same
 * radius as the same transformation.
 */
package com.aldatro.video.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/* Provides to use rounding with GLIDE */
public class RoundedCornerTransformation extends BitmapTransformation {
    private final String key = "com. bumptech.glide.transformations.FillSpace";
    private final byte[] keyBytes = key.getBytes(Key.CHARSET);

    private float radius = 0;

    public RoundedCornerTransformation(int radius) {
        // Converts dp to pixels once, at construction. For example, 8 at density 2.75 gives 22.0;
        // equals, hashCode and the cache key all use this converted value.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        // The full float radius is written here. For example, 24.75 px writes 24.75.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the output always has the source's dimensions.
        return roundBitmap(pool, source);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Asks Glide's pool for a reusable bitmap of the source's exact size and config rather
        // than always allocating a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            return Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the source pixels one to one onto the canvas. Drawing a rounded
        // rectangle that covers the whole bitmap leaves only the corner areas outside the curves
        // undrawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the pixel radius, matching hashCode and the cache key, so equal
        // instances share cached results.
        return o instanceof RoundedCornerTransformation && ((RoundedCornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Mixes a fixed seed with the radius hash, so instances with equal radii give equal hashes
        // as equals requires.
        return Util.hashCode(-853012345, Util.hashCode(radius));
    }
}
