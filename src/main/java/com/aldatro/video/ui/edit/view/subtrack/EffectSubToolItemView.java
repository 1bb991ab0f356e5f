/*
 * Timeline item for a VideoEffects entry. refresh converts the effect's range with
 * TimeRange.formatNvTimeRange, uses its start for the left gap and its duration for the width of a
 * single-line label showing the effect name.
 */
package com.aldatro.video.ui.edit.view.subtrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.imagefix.EditItemIconResources;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.MediaFileUtils;

public class EffectSubToolItemView<T extends VideoEffects> extends SubToolItemView<VideoEffects> {
    public EffectSubToolItemView(Context context, VideoEffects tagObject) {
        super(context, tagObject);
    }

    private TextView nameView;

    @Override
    @SuppressLint("SetTextI18n")
    public void refresh() {
        if (tagObject == null) {
            return;
        }
        // Without a range, the previous position and width stay and only the name is updated.
        if (tagObject.range != null) {
            TimeRange timeRange = TimeRange.formatNvTimeRange(this.tagObject.range);
            this.startTime = timeRange.getStartTimeL();
            this.endTime = this.startTime + timeRange.getDurationL();
            this.setLeftSpaceWidth(MediaFileUtils.timeToPixels(this.startTime, getContext()));
            // Width covers the duration only: start 2,000,000 and duration 3,000,000 give endTime
            // 5,000,000, a gap worth 2,000,000 and a label worth 3,000,000 in timeline pixels.
            this.setCenterWidth(MediaFileUtils.timeToPixels(timeRange.getDurationL(), getContext()));
        }
        if (nameView != null && tagObject != null) {
            nameView.setText(tagObject.getName());
        }
    }

    @Override
    public View getCenterView() {
        // The superclass constructor calls this, so the label is created here on first use; the
        // null check lets a repeated call restyle the same view.
        if (nameView == null) {
            nameView = new TextView(getContext());
        }
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setLines(1);
        nameView.setBackgroundResource(EditItemIconResources.Companion.getIconResId(EditItemType.EFFECT));
        nameView.setTextColor(getResources().getColor(R.color.white));
        nameView.setPadding(DensityUtils.dp2px(getContext(), 10), 0, 0, 0);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        return nameView;
    }

}
