package com.aldatro.video.ui.img.idphoto;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.print.PrintHelper;

/**
 * Prints a photo sheet through the system print service.
 */
public final class PrintUtils {
    private PrintUtils() {
    }

    /** False when the device has no print support. */
    public static boolean printBitmap(Activity activity, Bitmap bitmap, String jobName) {
        if (!PrintHelper.systemSupportsPrint()) {
            return false;
        }
        PrintHelper helper = new PrintHelper(activity);
        helper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        helper.printBitmap(jobName, bitmap);
        return true;
    }
}
