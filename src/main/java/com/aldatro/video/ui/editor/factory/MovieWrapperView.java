/*
 * Sizes a frame from its width and a width-to-height ratio: after normal measuring, the measured
 * height is replaced by the width divided by ratio, while the width stays as measured.
 */
package com.aldatro.video.ui.editor.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 控制movie尺寸
 */
public class MovieWrapperView extends FrameLayout {
    /**
     * Width divided by height; the default 9/16 gives a portrait frame.
     */
    private float ratio = 9/16F;

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * The new value is used only at the next measure pass, as nothing here requests one.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, width 1080 with ratio 0.5625 gives 1080 / 0.5625 = 1920; children were
        // already measured by super with the original specs and are not measured again.
        int height = (int) ((float)width/ratio);
        this.setMeasuredDimension(width, height);
    }
}
