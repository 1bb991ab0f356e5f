/*
 * Static bitmap helpers that share no state. They decode a file at reduced size, capture a view,
 * rotate, scale, letterbox, compress under a byte limit and save as PNG. decodeSampledBitmap reads
 * only the bounds first and passes them to calculateInSampleSize for a power-of-two subsample. It
 * then decodes and feeds readExifRotation into rotateBitmap so the result is upright. rotateBitmap
 * recycles its input whenever it returns a different bitmap, so callers must keep only the
 * returned one.
 */
package com.aldatro.video.ui.editor.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.model.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {


    public static byte[] compressToSize(Bitmap bitmap, int targetSize) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The PNG attempt comes first, and if it already fits it is returned without any JPEG
        // attempt.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // Lower the JPEG quality in steps of 10 until the data fits or quality reaches 10
        int quality = 100;
        // The first retry is JPEG at 100, then 90, 80 and so on down to 20, because the loop
        // breaks when quality hits 10. That last attempt is returned even if it still exceeds
        // targetSize.
        while (outputStream.toByteArray().length > targetSize) {
            int i = quality;
            if (i == 10) {
                break;
            }
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, outputStream);
            quality = i - 10;
        }
        return outputStream.toByteArray();
    }

    /**
     * Picks the largest power of two that keeps both halved dimensions above the request. Example:
     * 4000x3000 with a request of 1000x750 halves to 2000x1500. Since 2000>1000 and 1500>750, it
     * becomes 2; then 1000>1000 fails, so 2 is returned. Null options or an image already within
     * the request give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null) {
            return 1;
        }

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            // The stream is opened before this check, so a missing file fails into the catch and
            // also yields null.
            if (reqWidth <= 0 || reqHeight <= 0) {
                fis.close();
                return null;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this only fills outWidth and outHeight. It consumes the
            // stream, which is why a new one is opened for the real decode.
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);

            options.inJustDecodeBounds = false;
            fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null,
                    options);
            fis.close();
            if (bitmap == null) {
                return null;
            }
            return rotateBitmap(bitmap, readExifRotation(file));
        } catch (Exception e) {
            LogUtils.exception("BitmapUtil", e);

        }
        return null;
    }

    public static Bitmap createTransparentBitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);
        return bitmap;
    }

    public static int readExifRotation(String file) {
        int rotate = 0;
        try {

            ExifInterface exifReader = new ExifInterface(
                    file);
            int exifOrientation = exifReader.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored orientations, a missing tag
            // and read errors all give 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }


        } catch (IOException localIOException) {
        }
        return rotate;
    }


    public static Bitmap rotateBitmap(Bitmap src, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src
                    .getHeight(), matrix, true);
        } catch (Exception e) {
        }
        // If createBitmap throws or returns null, the source comes back as is and is not recycled.
        if (result == null) {
            result = src;
        }
        // Once a new bitmap exists, the source is recycled, so callers must drop their reference
        // to src.
        if (src != result) {
            src.recycle();
        }
        return result;
    }


    public static boolean saveBitmapAsPng(String path, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            // Returns true after flushing. Only an IOException while opening or flushing gives
            // false, and errors while closing are only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return true;
        } catch (IOException e1) {
            LogUtils.exception("BitmapUtil", e1);
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.exception("BitmapUtil", e);
            }

        }
    }

    public static Bitmap scaleBitmap(Bitmap source, int newWidth, int newHeight) {
        Bitmap bitmap = null;
        if (source == null || newWidth <= 0 || newHeight <= 0) {
            return bitmap;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the aspect ratio follows the requested size: 200x100 to
        // 100x100 gives scales 0.5 and 1.0.
        float widthScale = (float) newWidth / width;
        float heightScale = (float) newHeight / height;
        matrix.postScale(widthScale, heightScale);
        bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        return bitmap;
    }
    
    // Scales the bitmap to fit the size and draws it centered on a background of the given color
    public static Bitmap fitBitmapToSize(Size size, Bitmap cutBitmap, int backgroundColor){
        // Any exception is logged and the input is returned unscaled.
        try {
            float scaleWidth = (float) (cutBitmap.getWidth() / size.w);
            float scaleHeight = (float) (cutBitmap.getHeight() / size.h);
            float scaleCut = (float) cutBitmap.getWidth() / (float) cutBitmap.getHeight();
            Bitmap cutTargetBitmap;
            Bitmap targetBitmap;

            Canvas canvas;
            // The axis with the larger source-to-target ratio is fitted exactly, and the other
            // follows the aspect ratio. Example: 800x400 into 400x400 gives ratios 2 and 1, so the
            // width becomes 400 and the height 400/2 = 200, drawn at top (400-200)/2 = 100.
            if (scaleWidth > scaleHeight) {

                float newW = cutBitmap.getWidth() / scaleWidth;
                float h = newW / scaleCut;
                cutTargetBitmap = scaleBitmap(cutBitmap, (int) newW, (int) h);
            } else {
                float newH = cutBitmap.getHeight() / scaleHeight;
                float w = newH * scaleCut;
                cutTargetBitmap = scaleBitmap(cutBitmap, (int) w, (int) newH);
            }
            targetBitmap = Bitmap.createBitmap((int) size.w, (int) size.h, Bitmap.Config.ARGB_8888);
            targetBitmap.eraseColor(backgroundColor);
            canvas = new Canvas(targetBitmap);
            float bitmapWidth = cutTargetBitmap.getWidth();
            float canvasWidth = targetBitmap.getWidth();
            float bitmapHeight = cutTargetBitmap.getHeight();
            float canvasHeight = targetBitmap.getHeight();
            float left = (canvasWidth - bitmapWidth) / 2;
            float top = (canvasHeight - bitmapHeight) / 2;

            canvas.drawBitmap(cutTargetBitmap, left, top, null);
            return targetBitmap;
        } catch (Exception e) {
            LogUtils.exception("BitmapUtil", e);
        }
        return cutBitmap;
    }
}
