package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut-out photo of the ID-photo screen. With line drawing on, finger strokes erase the photo
 * where they pass (to clean up the cut-out); {@link #undo()} takes the last stroke back and
 * {@link #reset()} all of them. Strokes are kept in bitmap pixels, so they stay in place however
 * the image is shown. setScale tells the view the zoom of the layout it sits in, so a stroke keeps
 * the same width on screen.
 */
public class DecorateImageView extends AppCompatImageView {

    /** isEmpty is true when there is no stroke left to undo. */
    public interface IReCallback {
        void onChanged(boolean isEmpty);
    }

    static final float STROKE_DP = 20;

    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap original;
    private Bitmap working;
    private boolean canDrawLine;
    private float scale = 1f;
    private IReCallback callback;
    private Stroke current;

    public DecorateImageView(Context context) {
        this(context, null);
    }

    public DecorateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        original = bm;
        working = bm == null ? null : bm.copy(Bitmap.Config.ARGB_8888, true);
        redraw();
        super.setImageBitmap(working);
    }

    public void setiReCallback(IReCallback callback) {
        this.callback = callback;
    }

    public void setCanDrawLine(boolean canDrawLine) {
        this.canDrawLine = canDrawLine;
    }

    public void setScale(float scale) {
        if (scale > 0) {
            this.scale = scale;
        }
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redraw();
        }
        notifyChanged();
    }

    public void reset() {
        strokes.clear();
        redraw();
        notifyChanged();
    }

    int getStrokeCount() {
        return strokes.size();
    }

    /** Rebuilds the shown bitmap from the original with every stroke erased from it. */
    private void redraw() {
        if (working == null || original == null) {
            return;
        }
        Canvas canvas = new Canvas(working);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(original, 0, 0, null);
        for (Stroke stroke : strokes) {
            erasePaint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, erasePaint);
        }
        invalidate();
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onChanged(strokes.isEmpty());
        }
    }

    /** Maps a touch point into bitmap pixels through the image matrix. */
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] pt = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(pt);
        return pt;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrawLine || working == null) {
            return super.onTouchEvent(event);
        }
        float[] pt = toBitmap(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] unit = {0, 0, 1, 0};
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                inverse.mapPoints(unit);
                float bitmapPerViewPx = (float) Math.hypot(unit[2] - unit[0], unit[3] - unit[1]);
                current = new Stroke(STROKE_DP * getResources().getDisplayMetrics().density / scale * bitmapPerViewPx);
                current.path.moveTo(pt[0], pt[1]);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(pt[0], pt[1]);
                    redraw();
                }
                break;
            default:
                if (current != null) {
                    current = null;
                    redraw();
                    notifyChanged();
                }
                break;
        }
        return true;
    }
}
