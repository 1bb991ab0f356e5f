/*
 * Stand-in for com.meicam.sdk.NvsLiveWindowExt of the Meishe video SDK (vendor jar with native code): the
 * view a connected timeline is shown in, with its fill mode, opacity and clear colour. The stand-in
 * renders no frames: it is a plain View, and a grab of it is a blank bitmap of its size.
 */
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindowExt extends View {
    private int fillMode;
    private boolean opaque = true;
    private final float[] clearColor = new float[3];

    public NvsLiveWindowExt(Context context) {
        super(context);
    }

    public NvsLiveWindowExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindowExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    /** The colour (components 0..1) shown where no frame covers the window. */
    public void setBackgroundColor(float r, float g, float b) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
    }

    /** The frame on screen, as big as the view; null before the view has a size. */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }
}
