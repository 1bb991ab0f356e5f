/*
 * Draws a preview of a puzzle layout. The whole view is filled with the line color, each shape of
 * the model is punched out as a transparent hole, and each hole is outlined in that same color, so
 * the shapes read as openings separated by lines. setModel stores the model and schedules a
 * redraw. onMeasure caches the size that onDraw scales the fractional shape points by, and onDraw
 * draws nothing until there is both a model and a nonzero size.
 */
package com.aldatro.video.ui.edit.puzzleimg.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;

public class PuzzleImgLayoutView extends View {
    private Paint linePaint, clearPaint;
    private PuzzleImgModel model;
    private int viewHeight, viewWidth;
    /**
     * Edge inset in pixels: 2dp converted at the display density. It is also the stroke width of
     * both paints, so clamping points this far inside the edges keeps the whole stroke on screen.
     */
    private float edgePadding;

    private String lineColor = "#343434";

    public PuzzleImgLayoutView(Context context) {
        super(context);
        initPaints(context);
    }

    public PuzzleImgLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PuzzleImgLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }


    /**
     * Builds a closed polygon from the shape's points, which are fractions of the view size. Each
     * point is scaled by the width and height and then clamped into [edgePadding, size -
     * edgePadding]. With a 1000px width and a 4px edgePadding, x = 1.0 becomes 1000 and is clamped
     * to 996, and x = 0 is raised to 4. A null size gives an empty path.
     */
    private Path createShapePath(Size sizie, PuzzleImgModel.ShapeMode mode) {
        Path path = new Path();

        if (null == sizie) {
            return path;
        }

        Puzzle.PuzzlePath pp = mode.getPath();

        for (int j = 0; j < pp.getPoints().size(); j++) {
            Point temp = pp.getPoints().get(j);
            float x = (float) temp.x;
            float y = (float) temp.y;
            x = x * (float) sizie.getWidth();
            y = y * (float) sizie.getHeight();
            // 图片裁剪时的几何坐标(减去右下角的参考线宽度)的最小和最大值
            float maxX = (float) sizie.getWidth() - edgePadding;
            float minX = edgePadding;
            float maxY = (float) sizie.getHeight() - edgePadding;
            float minY = edgePadding;


            x = Math.min(maxX, x);
            x = Math.max(minX, x);
            y = Math.min(maxY, y);
            y = Math.max(minY, y);

            if (j == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

        }
        path.close();
        return path;
    }

    private void initPaints(Context context) {
        edgePadding = DensityUtils.dpToPx(context, 2);

        // Eraser paint: under DST_OUT only the source alpha counts, so the opaque white removes
        // layer pixels wherever the shape is filled or stroked.
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setStrokeWidth(edgePadding);
        clearPaint.setColor(getResources().getColor(R.color.white));

        clearPaint.setAntiAlias(true);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(edgePadding);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor(lineColor));
    }

    public void setModel(PuzzleImgModel model) {
        this.model = model;
        postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (model == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // The offscreen layer confines DST_OUT erasing to this layer's own pixels, so the holes
        // become transparent instead of cutting into content drawn beneath the view.
        int layer = canvas.saveLayer(0, 0, viewWidth, viewHeight, null);
        canvas.drawColor(Color.parseColor(lineColor));

        linePaint.setColor(Color.parseColor(lineColor));
        // Each shape is erased first and then outlined, so the line stays on top of the hole's
        // edge.
        for (PuzzleImgModel.ShapeMode mode : model.getShapeModes()) {
            Path path = createShapePath(new Size(viewWidth, viewHeight), mode);

            canvas.drawPath(path, clearPaint);
            canvas.drawPath(path, linePaint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw, which skips drawing while either value is still 0.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setLineColor(String color) {
        lineColor = color;
    }
}
