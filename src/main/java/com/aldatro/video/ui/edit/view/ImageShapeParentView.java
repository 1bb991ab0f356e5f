package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldatro.video.model.ImageShapeModule;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing board of the shape panel over the preview: each picked shape is added as an
 * {@link ImageShapeItemView} in the middle and selected; a tap selects the shape under it (or
 * none), a drag moves the selected one, and the paint settings go to the selected shape. The
 * shapes are saved together as one image cut to their bounds.
 */
public class ImageShapeParentView extends FrameLayout {

    public interface Callback {
        /** The selected shape, or null when the selection was cleared. */
        void onItemSelected(ImageShapeItemView itemView);
    }

    private Callback callback;
    private ImageShapeItemView selectedItem;
    private ImageShapeItemView draggingItem;
    private float lastX;
    private float lastY;

    public ImageShapeParentView(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ImageShapeItemView getSelectedItem() {
        return selectedItem;
    }

    /** Adds a shape of the module's kind, centred at its default size, and selects it. */
    public void applyShape(ImageShapeModule shapeModule) {
        if (shapeModule == null) {
            return;
        }
        ImageShapeModule module = new ImageShapeModule();
        module.mode = shapeModule.mode;
        module.strokeColor = shapeModule.strokeColor;
        module.fillColor = shapeModule.fillColor;
        module.alpha = shapeModule.alpha;
        module.strokeWidth = shapeModule.strokeWidth;
        module.strokeGapWidth = shapeModule.strokeGapWidth;
        ImageShapeItemView itemView = new ImageShapeItemView(getContext(), module);
        Size size = itemView.getDefaultSize();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        params.leftMargin = (width - size.getWidth()) / 2;
        params.topMargin = (height - size.getHeight()) / 2;
        addView(itemView, params);
        itemView.setGesturePaintColor(module.strokeColor);
        itemView.setGesturePaintFillColor(module.fillColor);
        select(itemView);
    }

    public boolean hasShape() {
        return getChildCount() > 0;
    }

    public void setGesturePaintAlpha(float alpha) {
        if (selectedItem != null) {
            selectedItem.setGesturePaintAlpha(alpha);
        }
    }

    public void setGesturePaintSize(float strokeWidth) {
        if (selectedItem != null) {
            selectedItem.setGesturePaintSize(strokeWidth);
        }
    }

    public void setGesturePaintLine(float strokeGapWidth) {
        if (selectedItem != null) {
            selectedItem.setGesturePaintLine(strokeGapWidth);
        }
    }

    public void setGesturePaintColor(String strokeColor) {
        if (selectedItem != null) {
            selectedItem.setGesturePaintColor(strokeColor);
        }
    }

    public void setGesturePaintFillColor(String fillColor) {
        if (selectedItem != null) {
            selectedItem.setGesturePaintFillColor(fillColor);
        }
    }

    /**
     * Writes the shapes, cut to the rectangle that holds them all, to path (JPEG for a .jpg or
     * .jpeg path, else PNG) and returns that rectangle in this view's pixels.
     */
    public RectF saveBitmap(String path) throws IOException {
        RectF bounds = getShapeBounds();
        if (bounds == null || bounds.width() < 1 || bounds.height() < 1) {
            return bounds;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-bounds.left, -bounds.top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.save();
            canvas.translate(child.getX(), child.getY());
            canvas.rotate(child.getRotation(), child.getWidth() / 2f, child.getHeight() / 2f);
            child.draw(canvas);
            canvas.restore();
        }
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        } finally {
            bitmap.recycle();
        }
        return bounds;
    }

    private RectF getShapeBounds() {
        RectF bounds = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RectF rect = new RectF(child.getX(), child.getY(), child.getX() + child.getWidth(), child.getY() + child.getHeight());
            if (bounds == null) {
                bounds = rect;
            } else {
                bounds.union(rect);
            }
        }
        return bounds;
    }

    private ImageShapeItemView findItemAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ImageShapeItemView && x >= child.getX() && x <= child.getX() + child.getWidth()
                    && y >= child.getY() && y <= child.getY() + child.getHeight()) {
                return (ImageShapeItemView) child;
            }
        }
        return null;
    }

    private void select(ImageShapeItemView itemView) {
        selectedItem = itemView;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == itemView);
        }
        if (callback != null) {
            callback.onItemSelected(itemView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                draggingItem = findItemAt(lastX, lastY);
                if (draggingItem != selectedItem) {
                    select(draggingItem);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingItem != null) {
                    draggingItem.setTranslationX(draggingItem.getTranslationX() + event.getX() - lastX);
                    draggingItem.setTranslationY(draggingItem.getTranslationY() + event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingItem = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
