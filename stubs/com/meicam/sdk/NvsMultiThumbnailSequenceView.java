/*
 * Stand-in for com.meicam.sdk.NvsMultiThumbnailSequenceView of the Meishe video SDK (vendor jar with
 * native code): a scrolling strip of thumbnails of clip ranges. The stand-in keeps the ranges and scale
 * the app sets and sizes its content to them; it decodes and draws no thumbnails.
 */
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    private final View content;
    private ArrayList<ThumbnailSequenceDesc> descs = new ArrayList<>();
    private double pixelPerMicrosecond = 720.0 / 15000000;

    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
    }

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new View(context);
        addView(content, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> descArray) {
        this.descs = descArray == null ? new ArrayList<>() : descArray;
        resizeContent();
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        if (pixelPerMicrosecond > 0) {
            this.pixelPerMicrosecond = pixelPerMicrosecond;
            resizeContent();
        }
    }

    private void resizeContent() {
        long end = 0;
        for (ThumbnailSequenceDesc desc : descs) {
            end = Math.max(end, desc.outPoint);
        }
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.width = (int) Math.round(end * pixelPerMicrosecond);
        content.setLayoutParams(params);
    }
}
