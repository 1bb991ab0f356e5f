/*
 * Timeline item for an AttachedMusic clip, built from a waveform layer, a tempo-point strip along
 * the bottom, and a name and volume label on the MUSIC background. refresh positions the item from
 * the clip's start time and trimmed duration, updates the labels, then calls loadWaveform and
 * addTempoPoints. loadWaveform asks WaveformView for new data only when updateTrimRange reports a
 * changed trim range, and applyWaveform passes the result to the waveform view. The composition
 * given to the constructor is kept for that load.
 */
package com.aldatro.video.ui.edit.view.subtrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.imagefix.EditItemIconResources;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.template.model.MediaAssetsComposition.AttachedMusic;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.TempoPointView;
import com.aldatro.video.widget.WaveformView;

import java.util.List;

public class MusicSubToolItemView<T extends AttachedMusic> extends SubToolItemView<AttachedMusic> {

    public MusicSubToolItemView(Context context, AttachedMusic tagObject, TemplateMediaAssetsComposition composition) {
        super(context, tagObject);
        this.template = composition;
    }

    /**
     * Stores a copy of the clip's trim range and returns true when none was stored yet or its
     * start or duration differs. Returns false for a null clip, a null trim range or an unchanged
     * range, which lets loadWaveform skip a reload.
     */
    private boolean updateTrimRange(AttachedMusic attachedMusic) {
        if (attachedMusic == null || attachedMusic.musicTrimRange == null) {
            return false;
        }
        TimeRange timeRange = attachedMusic.musicTrimRange;
        if (trimRange == null) {
            trimRange = new TimeRange(timeRange.startTime, timeRange.getDuration());
            return true;
        }
        if(timeRange.getStartTimeL()==trimRange.getStartTimeL() && timeRange.getDuration()==trimRange.getDuration()){
            return false;
        }
        trimRange = new TimeRange(timeRange.startTime, timeRange.getDuration());
        return true;
    }

    /**
     * getCenterView runs from the superclass constructor before these initializers, so Java resets
     * both fields to 0 afterwards; addTempoPoints therefore computes them again before use.
     */
    private int tempoMargin = 0;
    private int tempoSize = 0;

    /**
     * 添加节奏点
     */
    private void addTempoPoints() {
        if (tagObject == null || tagObject.musicTrimRange == null) {
            return;
        }
        tempoMargin = MediaFileUtils.dpToPx(getContext(), 3);
        // Both values are 3 dp here, so each point is 3 dp square and its top margin (tempoMargin
        // - tempoSize) / 2 is 0.
        tempoSize = MediaFileUtils.dpToPx(getContext(), 3);
        AttachedMusic tagObject = this.tagObject;
        tempoLayer.setVisibility(VISIBLE);
        // Points are rebuilt from scratch on each call, so repeated refreshes don't stack
        // duplicates.
        tempoLayer.removeAllViews();
        List<Double> points = tagObject.getTempoPoints();
        for (Double item : points) {
            // Each point is multiplied by 1000 into the trim range's units. With a trim starting
            // at 1,000,000, a point at 1500 becomes 1,500,000 and sits at offset 500,000.
            long time = (long) (item * 1000);
            long offset = (time - tagObject.musicTrimRange.getStartTimeL());
            // Points before the trim start or after its end are skipped, so only the trimmed part
            // of the music gets markers.
            if (offset < 0 || time > tagObject.musicTrimRange.getEndTimeL()) {
                continue;
            }
            int left = MediaFileUtils.timeToPixels(offset, getContext());
            TempoPointView pointView = new TempoPointView(getContext(), item, left);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempoSize, tempoSize);
            // Shifting left by half the point size centres the point on its pixel position.
            layoutParams.leftMargin = left - tempoSize / 2;
            layoutParams.topMargin = (tempoMargin - tempoSize) / 2;
            tempoLayer.addView(pointView, layoutParams);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void refresh() {
        if (tagObject == null) {
            return;
        }
        if (tagObject.musicTrimRange != null) {
            // getStartTime is scaled by 1e06 into the trim range's units; a start of 1.5 becomes
            // 1,500,000.
            this.startTime = (long) (tagObject.getStartTime() * 1e06);
            this.endTime = this.startTime + tagObject.musicTrimRange.getDurationL();
            this.setLeftSpaceWidth(MediaFileUtils.timeToPixels(this.startTime, getContext()));
            // A negative start reduces the width by the part before zero, while the left gap is
            // clamped to 0.
            this.setCenterWidth(MediaFileUtils.timeToPixels(tagObject.musicTrimRange.getDurationL() + (startTime > 0 ? 0 : startTime), getContext()));
        }
        if (tagObject.music != null) {
            if (nameView != null) {
                nameView.setText(tagObject.music.name + "");
            }
            if (volumeView != null) {
                volumeView.setText(tagObject.volume + "%");
            }
                // loadWaveform reloads only when the trim range changed since its last call.
                loadWaveform();
            addTempoPoints();
        }
    }

    private TextView nameView;
    private TextView volumeView;
    private WaveformView waveformView;
    private FrameLayout tempoLayer;

    @Override
    public View getCenterView() {
        tempoMargin = MediaFileUtils.dpToPx(getContext(), 3);
        tempoSize = MediaFileUtils.dpToPx(getContext(), 2);
        FrameLayout frameLayout = new FrameLayout(getContext());
        // Clipping is off so tempo points can draw outside their strip.
        frameLayout.setClipChildren(false);
        waveformView = new WaveformView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameLayout.addView(waveformView, layoutParams);
        tempoLayer = new FrameLayout(getContext());
        // The tempo strip is tempoMargin (3 dp) tall and pinned to the bottom, over the waveform.
        FrameLayout.LayoutParams atLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tempoMargin);
        atLayoutParams.gravity = Gravity.BOTTOM;
        tempoLayer.setClipChildren(false);
        frameLayout.addView(tempoLayer, atLayoutParams);
        LinearLayout infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // The info column is added last, so it draws on top; its name and volume rows each take
        // half its height through weight 1.
        infoLayout.setBackgroundResource(EditItemIconResources.Companion.getIconResId(EditItemType.MUSIC));
        infoLayout.setPadding(DensityUtils.dp2px(getContext(), 10), 0, 0, 0);
        nameView = new TextView(getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setLines(1);
        nameView.setTextColor(getResources().getColor(R.color.white));
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        nameLayoutParams.weight = 1;
        infoLayout.addView(nameView, nameLayoutParams);

        LinearLayout volumeInfoLayout = new LinearLayout(getContext());
        volumeInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.mipmap.volume);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        int iconSize = DensityUtils.dp2px(getContext(), 8);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        volumeInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        volumeInfoLayout.addView(icon, iconLayoutParams);

        volumeView = new TextView(getContext());
        volumeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
        volumeView.setGravity(Gravity.CENTER_VERTICAL);
        volumeView.setLines(1);
        volumeView.setTextColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textLayoutParams.setMarginStart(iconSize / 2);
        volumeInfoLayout.addView(volumeView, textLayoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        layoutParams1.weight = 1;
        infoLayout.addView(volumeInfoLayout, layoutParams1);

        FrameLayout.LayoutParams infoLayoutLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        infoLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameLayout.addView(infoLayout, infoLayoutLayoutParams);
        return frameLayout;
    }

    private TemplateMediaAssetsComposition template;
    private TimeRange trimRange;

    protected  final  String tagName = getClass().getSimpleName();
    public void loadWaveform() {
        final AttachedMusic item = tagObject;
        if(item==null){
            return;
        }
        AttachedMusic attachedMusic = item;
        if (!updateTrimRange(attachedMusic)) {
            return;
        }

        // The context must be a JFTBaseActivity for this cast. The callback passes the clip
        // captured at request time together with the data.
        WaveformView.loadWaveform((JFTBaseActivity) getContext(), template, attachedMusic, data -> {
            applyWaveform(attachedMusic, data);
        });
    }

    private void applyWaveform(AttachedMusic item, int[] datas) {
        if (waveformView != null) {
            waveformView.setWaveformData(item, datas);
        }
    }
}
