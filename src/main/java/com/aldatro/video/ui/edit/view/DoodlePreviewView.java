/*
 * Draws the path of a single DoodlePaintBean with that bean's own paint, as a static brush
 * preview; nothing is drawn until a bean is set. Setting the bean switches the view to a software
 * layer and schedules a redraw. onMeasure re-applies the current bean after each measure pass,
 * repeating both steps.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldatro.video.model.DoodlePaintBean;

public class DoodlePreviewView extends View {
    private DoodlePaintBean paintBean;

    public DoodlePreviewView(Context context) {
        super(context);
    }

    public DoodlePreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodlePreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPaintBean(DoodlePaintBean paintBean) {
        this.paintBean = paintBean;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintBean == null) {
            return;
        }
        // Only the bean's path is drawn; material stamps are not shown here.
        canvas.drawPath(this.paintBean.path, this.paintBean.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setPaintBean(paintBean);
    }
}
