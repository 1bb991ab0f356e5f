/*
 * Stand-in for com.lansosdk.box.LSOCamModule of the LanSong video SDK (vendor jar with native code, served
 * by no registry): a camera module: its MV video (a), cover (b), mask (c) and music (d). Its length is the
 * MV's.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class LSOCamModule {
    public AudioPlayer a;
    public Bitmap b;
    public MaskSource c;
    public String d;

    public long getDurationUs() {
        return a != null ? a.getDurationUs() : 0;
    }
}
