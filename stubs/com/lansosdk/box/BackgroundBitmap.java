/*
 * Stand-in for com.lansosdk.box.BackgroundBitmap, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): a picture a layer shows, recycled on release when it was handed
 * over.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class BackgroundBitmap {
    final Bitmap bitmap;
    private final boolean recycle;

    public BackgroundBitmap(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
        this.recycle = recycle;
    }

    public void release() {
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
    }
}
