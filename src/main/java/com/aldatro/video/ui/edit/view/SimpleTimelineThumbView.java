/*
 * Reports each scroll change as a microsecond position to the listener set through
 * setM_scrollchangeListener. The scale is read once in initView, which every constructor runs. It
 * also exposes the thumbnail sequence view and the scale, and can toggle the left volume view.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;

/**
 * Maps the horizontal scroll offset to timeline time using the scale from
 * MediaFileUtils.getPixelPerMicrosecond.
 */
public class SimpleTimelineThumbView extends LinearLayout {
    private LeftViewCallback leftViewCallback;
    private ScrollChangeListener scrollChangeListener;

    private long positionMicros = 0;

    private NvsMultiThumbnailSequenceView thumbnailSequenceView;
    private View leftVolumeView;

    private int unusedWidth = 0;
    private int unusedHeight = 0;
    /**
     * Starts at 1 but is replaced in initView during construction, before any scroll can happen.
     */
    private double pixelPerMicrosecond = 1;
    private boolean showLeftVolume = false;

    public SimpleTimelineThumbView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        pixelPerMicrosecond = MediaFileUtils.getPixelPerMicrosecond(getContext());
        unusedWidth = 0;
        unusedHeight = 0;
    }

    public LeftViewCallback getILeftViewCallback() {
        return this.leftViewCallback;
    }

    public NvsMultiThumbnailSequenceView getMultiThumbnailSequenceView() {
        return this.thumbnailSequenceView;
    }

    public double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Adding 0.5 before floor rounds to the nearest microsecond. At 0.0003 px per µs, l = 1
        // gives 3333.33 + 0.5, which floors to 3333. With no listener set, the position is
        // computed and dropped.
        long microSecondPosition = (long) Math.floor((double) l / pixelPerMicrosecond + 0.5);
        if (this.scrollChangeListener != null)
            this.scrollChangeListener.onScrolled(microSecondPosition);
    }


    public void setM_scrollchangeListener(ScrollChangeListener m_scrollchangeListener) {
        this.scrollChangeListener = m_scrollchangeListener;
    }

    /**
     * The flag is stored even when the volume view is null; visibility only changes on a view that
     * already exists.
     */
    public void setShowLeftVolumeView(boolean en) {
        showLeftVolume = en;
        if (null != leftVolumeView)
            leftVolumeView.setVisibility(showLeftVolume ? VISIBLE : GONE);
    }

    public void setmILeftViewCallback(LeftViewCallback mILeftViewCallback) {
        this.leftViewCallback = mILeftViewCallback;
    }

    public SimpleTimelineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleTimelineThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface ScrollChangeListener {
        void onScrolled(long microSecondPosition);
    }

    public interface LeftViewCallback {
    }
}
