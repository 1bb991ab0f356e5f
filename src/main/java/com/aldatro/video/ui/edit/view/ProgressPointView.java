/*
 * Places small markers along a horizontal timeline, one at the start time of each range in a
 * progress layer, and enlarges the marker whose time window contains the current time. setLayer
 * rebuilds the markers and a map from each marker to its time window, then calls highlightAt.
 * highlightAt scales the markers and passes the matching range to the callback. A static scale
 * value, derived from the marker width, sets the width of every window.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：进度条锚点视图。
 */
public class ProgressPointView extends FrameLayout {
    /**
     * Initial value only. Every constructor replaces it with 4dp.
     */
    private int pointSize = 40;
    /**
     * Static, so all instances share it. This class sets it in its constructors, so the last
     * instance built wins.
     */
    public static double secondsPerPixel;
    /**
     * Filled by setLayer with one entry per visible marker, cleared at the start of every
     * setLayer, and read by highlightAt. Each marker's tag holds its ProgressRange.
     */
    private Map<ImageView, TimeRange> viewRanges = new HashMap<>();
    private ProgressPointCallback callback;
    /**
     * Receives the range whose window contains the current time, or null when none does.
     */
    public interface ProgressPointCallback{
        void onRangeSelected(ProgressLayer.ProgressRange range);
    }
    public ProgressPointView(@NonNull Context context) {
        super(context);
        initSizes(context);
    }

    /**
     * Clipping is turned off so markers scaled to 1.6x can draw beyond this view's bounds.
     */
    private void initSizes(@NonNull Context context) {
        pointSize = DensityUtils.dpToPx(context,4.0F);
        // The time covered by one marker width, divided by 1e6. For example, if pixelsToTime
        // returns 200000 for the marker width, the value is 0.2.
        secondsPerPixel = MediaFileUtils.pixelsToTime(pointSize,getContext())/1e6;
        setClipChildren(false);
    }

    private ImageView createPointView(){
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(2131231967);
        return imageView;
    }

    /**
     * Clears first, so a null layer leaves an empty view and no windows. getHeight() centres
     * markers vertically, so a call made before layout (height 0) gives a topMargin of minus half
     * a marker.
     */
    public void setLayer(ProgressLayer progressLayer, long currentPointTime,long layerInPoint){
        removeAllViews();
        viewRanges.clear();
        if (progressLayer == null){
            return;
        }
        // 根据progressLayer的rangeTime生成对应的时间位置的点位view
        for (ProgressLayer.ProgressRange progressRange : progressLayer.getProgressRanges()) {
            long startTime = progressRange.getStartTime(layerInPoint);
            // 开始时间不超过1秒的点位不显示
            if (startTime <=1000000){
                continue;
            }
            int pointX = MediaFileUtils.timeToPixels(progressRange.getStartTime(layerInPoint),getContext());
            ImageView pointView = createPointView();
            pointView.setTag(progressRange);
            LayoutParams layoutParams = new LayoutParams(pointSize, pointSize);
            // Centres the marker on pointX. With pointSize 12 and pointX 300, leftMargin is 294.
            layoutParams.leftMargin = pointX - pointSize / 2;
            layoutParams.topMargin = getHeight() / 2 - pointSize / 2;
            addView(pointView,layoutParams);
            // The window starts half a marker width before the start time converted by /1e6. A
            // start of 3000000 with secondsPerPixel 0.2 gives TimeRange(2.9, 0.2).
            viewRanges.put(pointView,new TimeRange(progressRange.getStartTime(layerInPoint)/1e6 - secondsPerPixel /2,secondsPerPixel));
        }
        // Applies the highlight to the new markers right away, so the callback also fires on every
        // rebuild.
        highlightAt(currentPointTime);
    }

    /**
     * Does nothing while the view is not VISIBLE, so the callback is not told then. If several
     * windows contain the time, all of them are enlarged. The callback gets the last match in
     * HashMap order, which is unspecified.
     */
    public void highlightAt(long currentTime){
        if (getVisibility() != VISIBLE ){
            return;
        }
        ProgressLayer.ProgressRange currentRange = null;
        for (Map.Entry<ImageView, TimeRange> entry:viewRanges.entrySet()){
            ImageView imageView = entry.getKey();
            if (entry.getValue().contains(currentTime)){
                currentRange = (ProgressLayer.ProgressRange) imageView.getTag();
                imageView.setScaleY(1.6f);
                imageView.setScaleX(1.6f);
                imageView.setImageResource(2131231967);
            }else {
                imageView.setScaleY(1f);
                imageView.setScaleX(1f);
                imageView.setImageResource(2131231967);
            }
        }
        // A null range is passed on as well, so the listener sees when no marker matches.
        if (callback != null)
            callback.onRangeSelected(currentRange);
    }

    public void setProgressPointCallback(ProgressPointCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Delegates with defStyleAttr 0, so initSizes runs through the three-argument constructor.
     */
    public ProgressPointView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPointView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
    }
}
