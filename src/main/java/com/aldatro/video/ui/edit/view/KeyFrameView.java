/*
 * Overlays a clickable keyframe icon on a timeline track for each keyframe of a media asset, a
 * video effect or a text entity, and highlights whichever icon lies under the playhead. Each show
 * method clears old icons and hit windows, skips keyframes outside the item's time range, and
 * converts time to an x position with MediaFileUtils.timeToPixels. It centers the icon there and
 * records a hit window in seconds. updateSelection() tests a time against those windows, while
 * clicks and selection changes are reported through KeyFrameCallback.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;
import com.aldatro.video.utils.MediaFileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关键帧view
 */
public class KeyFrameView extends FrameLayout {
    /**
     * Static, so it is shared by every instance and written by each constructor.
     * The hit window is 70% of the icon width converted to seconds; a result of
     * 500,000 from pixelsToTime gives 0.5.
     */
    public static double keyframeTimeSpan;
    /**
     * Maps each icon to its hit window and is rebuilt by every show method. HashMap order is
     * unspecified, so if windows overlap, whichever match updateSelection meets last wins.
     */
    private Map<ImageView, TimeRange> keyFrameRanges = new HashMap<>();
    private KeyFrameCallback keyFrameCallback;
    /**
     * Both defaults are replaced in initSizes, by 45dp for the height and 30dp for the icon.
     */
    private int minHeight = 40;
    private int iconSize = 40;

    public KeyFrameView(@NonNull Context context) {
        super(context);
        initSizes(context);
    }

    private void initSizes(@NonNull Context context) {
        // Every constructor converts both sizes from dp.
        iconSize = DensityUtils.dpToPx(context, 30);
        minHeight = DensityUtils.dpToPx(context, 45);
        // Example: 30dp at density 3 is 90px, and 70% of it is 63px, the width turned into the hit
        // window time.
        float pixels = iconSize * 0.7f;
        long microseconds = MediaFileUtils.pixelsToTime(pixels, getContext());
        keyframeTimeSpan = microseconds / 1000000.0;
    }

    public KeyFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public KeyFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
    }

    /**
     * Each icon starts with the normal drawable; clicks and updateSelection switch it to the
     * current one.
     */
    private ImageView createKeyFrameIcon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.clip_key_icon_normal_image);
        return imageView;
    }

    // 设置素材关键帧
    public void showAssetKeyframes(long sequenceStartTime, MediaAsset asset) {
        showAssetKeyframesWithOffset(sequenceStartTime, 0, asset);
    }

    // 显示轨道关键帧
    public void showAssetKeyframesWithOffset(long sequenceStartTime, long lengthOffset, MediaAsset asset) {
        // A null asset returns before clearing, so the old icons stay; an asset with no keyframes
        // clears everything and shows none.
        if (asset == null)
            return;
        removeAllViews();
        keyFrameRanges.clear();
        List<Keyframe> keyFrames = asset.keyframes;
        if (keyFrames == null || keyFrames.isEmpty()) {
            return;
        }
        for (Keyframe keyframe : keyFrames) {
            // Follow keyframes get no icon and no hit window.
            if (keyframe.isFollow) {
                continue;
            }
            // Maps the keyframe from asset time to sequence time, e.g. sequence start 10,000,000,
            // asset range start 2,000,000 and keyframe time 3,000,000 give 11,000,000.
            long globalTime = sequenceStartTime + (keyframe.getTimeL() - asset.range.getStartTimeL());
            TimeRange timeRange = TimeRange.fromMicrosecond(sequenceStartTime, asset.range.getDurationL());
            if (!timeRange.contains(globalTime)) {
                continue;
            }
            // lengthOffset is subtracted so the x position is measured from the start of this
            // view's content.
            int leftX = MediaFileUtils.timeToPixels(globalTime - lengthOffset, getContext());
            ImageView imageView = createKeyFrameIcon();
            imageView.setTag(keyframe);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
            // Centers the icon on its time, e.g. leftX 300 and icon 90 give a left margin of 255.
            params.leftMargin = (leftX - iconSize / 2);
            // getHeight() is 0 before layout, so minHeight is used then, e.g. 135 / 2 - 90 / 2 =
            // 67 - 45 = 22.
            params.topMargin = Math.max(getHeight(), minHeight) / 2 - iconSize / 2;
            addView(imageView, params);
            imageView.setOnClickListener(view -> onKeyframeClick(imageView, globalTime, keyframe, view));
            // The window is centered on the keyframe in seconds, e.g. 11,000,000 becomes 11.0, and
            // a 0.5 span gives a window from 10.75 lasting 0.5.
            keyFrameRanges.put(imageView, new TimeRange(globalTime / 1000000.0 - keyframeTimeSpan / 2.0f, keyframeTimeSpan));
        }
    }

    /**
     * Only the clicked icon is set to current here; the others are reset on the next
     * updateSelection.
     */
    private void onKeyframeClick(ImageView imageView, long globalTime, Keyframe keyframe, View view) {
        imageView.setImageResource(R.drawable.clip_key_icon_current);
        if (keyFrameCallback != null)
            keyFrameCallback.onKeyframeChanged(globalTime, keyframe);
    }

    //设置特效关键帧
    public void showEffectKeyframes(long sequenceStartTime, long lengthOffset, VideoEffects videoEffects) {
        if (videoEffects == null) {
            return;
        }
        removeAllViews();
        keyFrameRanges.clear();
        List<Keyframe> keyFrames = videoEffects.getKeyframes();
        if (keyFrames == null || keyFrames.isEmpty()) {
            return;
        }
        for (Keyframe keyframe : keyFrames) {
            // Unlike asset keyframes, the effect keyframe time is used as-is, without shifting by
            // sequenceStartTime.
            long value = keyframe.getTimeL();
            TimeRange timeRange = TimeRange.fromMicrosecond(sequenceStartTime, videoEffects.getRange().getDurationL());
            if (!timeRange.contains(value)) {
                continue;
            }
            int leftX = MediaFileUtils.timeToPixels(value - lengthOffset, getContext());
            ImageView imageView = createKeyFrameIcon();
            imageView.setTag(keyframe);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
            params.leftMargin = (leftX - iconSize / 2);
            params.topMargin = Math.max(getHeight(), minHeight) / 2 - iconSize / 2;
            addView(imageView, params);
            imageView.setOnClickListener(view -> onEffectKeyframeClick(imageView, value, keyframe, view));
            keyFrameRanges.put(imageView, new TimeRange(value / 1000000.0 - keyframeTimeSpan / 2.0f, keyframeTimeSpan));
        }
    }

    private void onEffectKeyframeClick(ImageView imageView, long value, Keyframe keyframe, View view) {
        imageView.setImageResource(R.drawable.clip_key_icon_current);
        if (keyFrameCallback != null)
            keyFrameCallback.onKeyframeChanged(value, keyframe);
    }

    //设置文本关键帧
    public void showTextKeyframes(long sequenceStartTime, long lengthOffset, VideoTextEntity textEntity) {
        if (textEntity == null) {
            return;
        }
        removeAllViews();
        keyFrameRanges.clear();
        List<WordsKeyframe> keyFrames = textEntity.getKeyframes();
        if (keyFrames == null || keyFrames.isEmpty()) {
            return;
        }
        for (WordsKeyframe keyframe : keyFrames) {
            long value = keyframe.getTimeL();
            TimeRange timeRange = TimeRange.fromMicrosecond(sequenceStartTime, textEntity.getTimeRange().getDurationL());
            if (!timeRange.contains(value)) {
                continue;
            }
            int leftX = MediaFileUtils.timeToPixels(value - lengthOffset, getContext());
            ImageView imageView = createKeyFrameIcon();
            imageView.setTag(keyframe);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
            params.leftMargin = (leftX - iconSize / 2);
            params.topMargin = Math.max(getHeight(), minHeight) / 2 - iconSize / 2;
            addView(imageView, params);
            imageView.setOnClickListener(view -> onTextKeyframeClick(imageView, value, keyframe, view));
            keyFrameRanges.put(imageView, new TimeRange(value / 1000000.0 - keyframeTimeSpan / 2.0f, keyframeTimeSpan));
        }
    }

    /**
     * Passes the WordsKeyframe itself to the callback, together with its unshifted time.
     */
    private void onTextKeyframeClick(ImageView imageView, long value, WordsKeyframe keyframe, View view) {
        imageView.setImageResource(R.drawable.clip_key_icon_current);
        if (keyFrameCallback != null)
            keyFrameCallback.onKeyframeChanged(value, keyframe);
    }

    // 更新当前选中的关键帧
    public void updateSelection(long time) {
        // A hidden view returns without touching icons or calling onKeyframeSelected.
        if (getVisibility() != View.VISIBLE)
            return;
        Keyframe selectedKeyframe = null;
        for (Map.Entry<ImageView, TimeRange> entry : keyFrameRanges.entrySet()) {
            ImageView imageView = entry.getKey();
            TimeRange range = entry.getValue();
            if (range.contains(time)) {
                selectedKeyframe = (Keyframe) imageView.getTag();
                imageView.setImageResource(R.drawable.clip_key_icon_current);
            } else {
                imageView.setImageResource(R.drawable.clip_key_icon_normal_image);
            }
        }
        // Fires on every call, with null when no window contains the time.
        if (keyFrameCallback != null)
            keyFrameCallback.onKeyframeSelected(selectedKeyframe);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setKeyFrameCallback(KeyFrameCallback keyFrameCallback) {
        this.keyFrameCallback = keyFrameCallback;
    }

    public interface KeyFrameCallback {
        // 点击跳转时间
        void onKeyframeChanged(long time, Keyframe keyframe);

        //当前选中的关键帧变化
        void onKeyframeSelected(Keyframe keyframe);
    }

}
