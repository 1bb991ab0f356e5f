/*
 * Keeps one bitmap, one sample point and one change listener in static fields shared by all
 * callers, and reads pixel colors from that bitmap. setPoint stores the point and notifies the
 * listener, which can then call getColor() to sample it. release recycles the bitmap and resets
 * all three fields.
 */
package com.aldatro.video.ui.edit.data;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.aldatro.video.ui.editor.file.FileUtils;

/**
 * 从位图取色
 */
public class GBData {
    private static final String TAG = "GBData";
    private static Bitmap bitmap;
    private static Point point = new Point();

    public interface IPointChange {
        void onChange();
    }

    private static IPointChange iPointChange;

    public static IPointChange getiPointChange() {
        return iPointChange;
    }

    public static void setiPointChange(IPointChange iPointChange) {
        GBData.iPointChange = iPointChange;
    }

    public static void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        FileUtils.saveCacheBitmap(bitmap);
    }

    public static void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        iPointChange = null;
        point.set(0, 0);
    }

    public static void setPoint(float x, float y) {
        point.set((int) x, (int) y);
        if (iPointChange != null) {
            iPointChange.onChange();
        }
    }

    public static int getColor() {
        return getColor(point.x, point.y);
    }

    public static int getColor(int x, int y) {
        // Without a bitmap the result is opaque white. Out-of-range coordinates are clamped: below
        // zero to 0, and at or past the size to size minus 5. For example, x 150 on a 100-wide
        // bitmap reads column 95.
        if (bitmap == null) return 0xffffffff;
        int x1 = x;
        int y1 = y;
        if (x <= 0) x1 = 0;
        if (x >= bitmap.getWidth()) x1 = bitmap.getWidth() - 5;
        if (y <= 0) y1 = 0;
        if (y >= bitmap.getHeight()) y1 = bitmap.getHeight() - 5;

        return bitmap.getPixel(x1, y1);
    }

}
