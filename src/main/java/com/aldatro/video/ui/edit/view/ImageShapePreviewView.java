package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.aldatro.video.model.ImageShapeModule;

/**
 * Grid cell of the shape panel: shows one shape kind, drawn white and scaled to fit the cell.
 */
public class ImageShapePreviewView extends FrameLayout {

    private ImageShapeModule shapeModule;

    public ImageShapePreviewView(Context context) {
        super(context);
    }

    public ImageShapePreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageShapeModule getShapeModule() {
        return shapeModule;
    }

    public void setShapeModule(ImageShapeModule module) {
        this.shapeModule = module;
        removeAllViews();
        if (module == null) {
            return;
        }
        ImageShapeModule preview = new ImageShapeModule();
        preview.mode = module.mode;
        ImageShapeItemView itemView = new ImageShapeItemView(getContext(), preview);
        Size size = itemView.getDefaultSize();
        addView(itemView, new LayoutParams(size.getWidth(), size.getHeight(), Gravity.CENTER));
        String white = "#" + Integer.toHexString(Color.WHITE);
        itemView.setGesturePaintColor(white);
        itemView.setGesturePaintFillColor(white);
        fitItem();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitItem();
    }

    /** The shape keeps its proportions and fills at most 80% of the cell. */
    private void fitItem() {
        if (getChildCount() == 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        float scale = Math.min(getWidth() * 0.8f / params.width, getHeight() * 0.8f / params.height);
        getChildAt(0).setScaleX(scale);
        getChildAt(0).setScaleY(scale);
    }
}
