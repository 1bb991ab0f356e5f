/*
 * Page entry pairing a bitmap with its media asset and a selected flag.
 */
package com.aldatro.video.model;

import android.graphics.Bitmap;

import com.aldatro.video.ui.template.model.MediaAsset;

public class BookPageBean {
    public Bitmap mBitmap;
    public MediaAsset mMediaAsset;
    public boolean isSelected;
}
