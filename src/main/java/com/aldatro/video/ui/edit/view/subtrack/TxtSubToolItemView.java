/*
 * Timeline item for a VideoTextEntity. refresh takes start and end from the entity's time range,
 * sets the left gap and the label width from them, and shows the entity's text in a single-line
 * label on the TEXT background.
 */
package com.aldatro.video.ui.edit.view.subtrack;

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
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;

public class TxtSubToolItemView<T extends VideoTextEntity> extends SubToolItemView<VideoTextEntity> {
    public TxtSubToolItemView(Context context, VideoTextEntity tagObject) {
        super(context, tagObject);
    }

    private TextView textView;

    @Override
    public void refresh() {
        // Nothing is updated until getCenterView has created the label.
        if(textView==null){
            return;
        }
        if (tagObject == null) {
            return;
        }
        if(tagObject.getTimeRange()!=null){
            TimeRange timeRange = this.tagObject.getTimeRange();
            this.startTime=timeRange.getStartTimeL();
            // End comes straight from the range, while the width uses its duration. Start
            // 1,000,000 and duration 3,000,000 give a gap worth 1,000,000 and a label worth
            // 3,000,000 in pixels.
            this.endTime=timeRange.getEndTimeL();
            this.setLeftSpaceWidth(MediaFileUtils.timeToPixels(startTime,getContext()));
            this.setCenterWidth(MediaFileUtils.timeToPixels(timeRange.getDurationL(), getContext()));
        }
        textView.setText(tagObject.getText());
    }

    @Override
    public View getCenterView() {
        // Called from the superclass constructor; the null check lets a repeated call restyle the
        // existing label.
        if(textView==null){
            textView=new TextView(getContext());
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackgroundResource(EditItemIconResources.Companion.getIconResId(EditItemType.TEXT));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setPadding(DensityUtils.dp2px(getContext(),10),0,0,0);
        return textView;
    }
}
