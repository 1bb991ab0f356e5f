/*
 * Renders a small preview of a progress bar style. updatePreview wraps the stored style bean in a
 * sample layer with two ranges and draws one frame of it through the shared ProgressBarRenderer
 * into an 80x40dp bitmap. setStyleBean must come before updatePreview, which does nothing while
 * the bean is null.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.ProgressBarRenderer;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.ProgressStyleBean;

/**
 * 功能描述：进度条样式视图。
 */
public class ProgressStyleView extends AppCompatImageView {
    private ProgressStyleBean styleBean;
    public ProgressStyleView(Context context) {
        super(context);
    }

    public void updatePreview(){
        if (styleBean == null){
            return;
        }
        ProgressLayer progressLayer = new ProgressLayer();
        progressLayer.setStyleBean(styleBean);
        // The two sample ranges differ only in their first argument, 0 and 1000.
        progressLayer.getProgressRanges().add(new ProgressLayer.ProgressRange(0,1000,2000));
        progressLayer.getProgressRanges().add(new ProgressLayer.ProgressRange(1000,1000,2000));
        // The frame is rendered with the arguments 1000 and 2000, the same values the sample
        // ranges use.
        Bitmap bitmap = ProgressBarRenderer.getInstance().renderFrame(progressLayer, new Size(DensityUtils.dpToPx(80.0F),DensityUtils.dpToPx(40.0F)), 1000, 2000);

        // On a null render the previous image stays in place.
        if (bitmap == null){
            return;
        }
        setImageBitmap(bitmap);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public ProgressStyleBean getStyleBean() {
        return styleBean;
    }

    /**
     * Only stores the bean; the image changes only when updatePreview is called afterwards.
     */
    public void setStyleBean(ProgressStyleBean styleBean) {
        this.styleBean = styleBean;
    }

    public ProgressStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressStyleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
