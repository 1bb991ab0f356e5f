/*
 * Stand-in for com.lansosdk.box.TextureUtil, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): loads a bitmap as a GL texture. No texture is made; each load gets a new
 * id.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static int loadTexture(Bitmap bitmap, int usedId, boolean recycle) {
        return usedId > 0 ? usedId : NEXT_ID.getAndIncrement();
    }
}
