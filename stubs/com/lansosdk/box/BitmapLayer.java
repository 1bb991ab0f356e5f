/*
 * Stand-in for com.lansosdk.box.BitmapLayer of the LanSong video SDK (vendor jar with native code, served
 * by no registry): a picture layer (one picture or a sequence). It keeps its pictures and place; it draws
 * nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BitmapLayer extends Layer {
    private final List<Bitmap> bitmaps;

    public BitmapLayer(Bitmap bitmap) {
        bitmaps = Collections.singletonList(bitmap);
    }

    /** A sequence, each picture shown for frameDurationUs. */
    BitmapLayer(ArrayList<Bitmap> bitmaps, long frameDurationUs, boolean loop) {
        this.bitmaps = bitmaps;
    }
}
