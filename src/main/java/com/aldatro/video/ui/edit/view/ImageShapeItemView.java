/*
 * Draws one editable shape, chosen by shapeModule.mode, into the view's measured area and writes
 * every style change back into that module. The constructor fixes the starting strokeSize and
 * creates the paints and empty paths. updateBounds, run from onMeasure, refresh,
 * setGesturePaintSize and setScaleX, derives the inset rectangles and rebuilds all paths from the
 * measured size, and draw then picks one branch by mode. The setters change paints and module
 * fields, then post a redraw. For line shapes (any mode except 0–4 and 13), stroke and fill
 * colours are kept equal, and a stroke size change also rescales the view's layout height.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.ImageShapeModule;

public class ImageShapeItemView extends View {
    /**
     * Stroke thickness in pixels: the inset for fillRect and strokeRect, and the width of
     * strokePaint and linePaint once setGesturePaintSize runs. It starts at 3dp for line shapes
     * and 0 for the rest.
     */
    private float strokeSize;
    private ImageShapeModule shapeModule;
    //画笔
    private Paint fillPaint;

    /**
     * Inset by half of strokeSize, so a stroke centred on this edge stays inside the view.
     */
    private RectF strokeRect;
    //描边画笔
    private Paint strokePaint;

    //线条画笔
    private Paint linePaint;
    // Opacity from setGesturePaintAlpha, 0..1; full until it is called.
    private float alpha = 1f;
    /**
     * Built as a four-point diamond through the midpoints of the view's edges, and drawn for mode
     * 3.
     */
    private Path triangleUpPath;

    /**
     * Triangle with its apex at top centre and its base along the bottom edge, drawn for mode 4.
     */
    private Path triangleDownPath;
    private Path trailingArrowPath;
    private Path doubleArrowPath;
    private Path halfArrowPath;
    private Path splitArrowPath;
    private Path doubleSplitArrowPath;
    /**
     * Copied from fillPaint's stroke width in rebuildPaths and used to pull arrowheads and end
     * circles in from the view's edges.
     */
    private float strokeWidth;
    private Path basePath = new Path();
    /**
     * bounds, fillRect and strokeRect stay null until updateBounds sees a positive measured size;
     * draw reads them for modes 0–4 and 13.
     */
    private RectF bounds;
    private RectF fillRect;

    /**
     * strokeSize has to be set before initPaints, because linePaint takes its width from it.
     */
    public ImageShapeItemView(Context context, ImageShapeModule shapeModule) {
        super(context);
        this.shapeModule = shapeModule;
        if (isLineShape()) {
            this.strokeSize = DensityUtils.dp2px(getContext(), 3);
        } else {
            this.strokeSize = 0;
        }
        initPaints();
    }

    /**
     * Right-pointing triangle 0.2×height wide and tall, with its tip strokeWidth in from the right
     * edge. For example, width 300, height 120 and strokeWidth 6 give tip (294,60) and back edge
     * x=270 from y=48 to 72.
     */
    private void buildTrailingArrow(int width, int height) {
        // 箭头
        trailingArrowPath.reset();
        trailingArrowPath.moveTo(width - height * 0.2f - strokeWidth, height * 0.5f);
        trailingArrowPath.lineTo(width - height * 0.2f - strokeWidth, height * 0.6f);
        trailingArrowPath.lineTo(width - strokeWidth, height * 0.5f);
        trailingArrowPath.lineTo(width - height * 0.2f - strokeWidth, height * 0.4f);
        trailingArrowPath.close();
    }

    /**
     * Rhombus 0.2×height wide; with 300×120 and strokeWidth 6 its corners are (270,60), (282,48),
     * (294,60) and (282,72).
     */
    private void buildDoubleArrow(int width, int height) {
        // 双箭头
        doubleArrowPath.reset();
        doubleArrowPath.moveTo(width - height * 0.2f - strokeWidth, height * 0.5f);
        doubleArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.4f);
        doubleArrowPath.lineTo(width - strokeWidth, height * 0.5f);
        doubleArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.6f);
        doubleArrowPath.lineTo(width - height * 0.2f - strokeWidth, height * 0.5f);
        doubleArrowPath.close();
    }

    /**
     * Triangle with its flat side on x = width − strokeWidth, from 0.4 to 0.6 of the height, and
     * its apex 0.1×height further left on the centre line.
     */
    private void buildHalfArrow(int width, int height) {
        // 半箭头
        halfArrowPath.reset();
        halfArrowPath.moveTo(width - height * 0.1f - strokeWidth, height / 2f);
        halfArrowPath.lineTo(width - strokeWidth, height * 0.4f);
        halfArrowPath.lineTo(width - strokeWidth, height * 0.6f);
        halfArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.5f);
        halfArrowPath.close();
    }

    /**
     * Two contours in one path: a left-pointing triangle at the left edge and a right-pointing
     * triangle at the right edge, each 0.1×height deep.
     */
    private void buildSplitArrow(int width, int height) {
        // X状箭头
        splitArrowPath.reset();
        // 箭头1
        splitArrowPath.moveTo(strokeWidth, height * 0.5f);
        splitArrowPath.lineTo(height * 0.1f + strokeWidth, height * 0.4f);
        splitArrowPath.lineTo(height * 0.1f + strokeWidth, height * 0.6f);
        splitArrowPath.close();
        // 箭头2
        splitArrowPath.moveTo(width - height * 0.1f - strokeWidth, height * 0.5f);
        splitArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.4f);
        splitArrowPath.lineTo(width - strokeWidth, height * 0.5f);
        splitArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.6f);
        // The second contour ends back at its start point without close(); only the first contour
        // is closed.
        splitArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.5f);
    }

    /**
     * Two rhombi, each 0.2×height wide and on the centre line, inset by strokeWidth from the left
     * and right edges.
     */
    private void buildDoubleSplitArrow(int width, int height) {
        // 双X箭头
        doubleSplitArrowPath.reset();
        // 箭头1
        doubleSplitArrowPath.moveTo(strokeWidth, height * 0.5f);
        doubleSplitArrowPath.lineTo(strokeWidth + height * 0.1f, height * 0.4f);
        doubleSplitArrowPath.lineTo(strokeWidth + height * 0.2f, height * 0.5f);
        doubleSplitArrowPath.lineTo(strokeWidth + height * 0.1f, height * 0.6f);
        doubleSplitArrowPath.close();
        // 箭头2
        doubleSplitArrowPath.moveTo(width - height * 0.2f - strokeWidth, height * 0.5f);
        doubleSplitArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.4f);
        doubleSplitArrowPath.lineTo(width - strokeWidth, height * 0.5f);
        doubleSplitArrowPath.lineTo(width - height * 0.1f - strokeWidth, height * 0.6f);
        doubleSplitArrowPath.lineTo(width - height * 0.2f - strokeWidth, height * 0.5f);
    }

    /**
     * Skipped while either measured dimension is 0, so the rectangles and paths keep their last
     * values until the view has a real size.
     */
    private void updateBounds() {
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        if (measuredWidth > 0 && measuredHeight > 0) {
            basePath.reset();
            bounds = new RectF(0, 0, measuredWidth, measuredHeight);
            // For example, 300×120 with strokeSize 9 gives fillRect (9,9,291,111) and strokeRect
            // (4.5,4.5,295.5,115.5).
            fillRect = new RectF(bounds.left + strokeSize, bounds.top + strokeSize, bounds.right - strokeSize, bounds.bottom - strokeSize);
            strokeRect = new RectF(bounds.left + strokeSize / 2, bounds.top + strokeSize / 2, bounds.right - strokeSize / 2, bounds.bottom - strokeSize / 2);
            rebuildPaths(measuredWidth, measuredHeight);
        }
    }

    /**
     * strokeWidth must be read first, because every arrow builder below insets by it. Its value
     * comes from fillPaint, which getDefaultSize sets to 2dp for modes 5–12.
     */
    private void rebuildPaths(int width, int height) {
        strokeWidth = fillPaint.getStrokeWidth();
        // 菱形
        triangleUpPath.reset();
        triangleUpPath.moveTo(0, height / 2f);
        triangleUpPath.lineTo(width / 2f, 0);
        triangleUpPath.lineTo(width, height / 2f);
        triangleUpPath.lineTo(width / 2f, height);
        triangleUpPath.close();

        // 三角形
        triangleDownPath.reset();
        triangleDownPath.moveTo(width / 2f, 0);
        triangleDownPath.lineTo(0, height);
        triangleDownPath.lineTo(width, height);
        triangleDownPath.close();
        buildTrailingArrow(width, height);
        buildDoubleArrow(width, height);
        buildHalfArrow(width, height);
        buildSplitArrow(width, height);
        buildDoubleSplitArrow(width, height);
    }

    /**
     * strokePaint starts with width 0, a hairline, until setGesturePaintSize sets it. All paths
     * are created here so that updateBounds can reset them on the first measure.
     */
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.GRAY);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.GRAY);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeSize);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(Color.GRAY);
        triangleUpPath = new Path();
        triangleDownPath = new Path();
        trailingArrowPath = new Path();
        doubleArrowPath = new Path();
        halfArrowPath = new Path();
        splitArrowPath = new Path();
        doubleSplitArrowPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when there is no module. Modes outside 0–13 reach the empty default
        // branch.
        super.draw(canvas);
        if (shapeModule==null){
            return;
        }
        switch (shapeModule.mode) {
            case 0://矩形
                // The fill corner radius is reduced by strokeSize so its curve sits inside the
                // stroke's. With strokeRect height 100 and strokeSize 10, the radii are 20 for the
                // fill and 25 for the stroke.
                canvas.drawRoundRect(fillRect, (strokeRect.height() - strokeSize*2) / 4, (strokeRect.height() - strokeSize*2) / 4, fillPaint);
                canvas.drawRoundRect(strokeRect, strokeRect.height() / 4, strokeRect.height() / 4, strokePaint);
                break;
            case 1://椭圆
                // Corner radii of half the width and half the height make the rounded rect an
                // ellipse.
                canvas.drawRoundRect(fillRect, fillRect.width() / 2, fillRect.height() / 2, fillPaint);
                canvas.drawRoundRect(strokeRect, strokeRect.width() / 2, strokeRect.height() / 2, strokePaint);
                break;
            case 2://圆形
                canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, fillRect.width() / 2, fillPaint);
                canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, strokeRect.width() / 2, strokePaint);
                break;
            case 3://菱形
                canvas.save();
                // The path spans the full view, so the canvas is scaled about the centre to pull
                // it in. With width 200 and strokeSize 10, the stroke pass scales by 0.929 and the
                // fill pass by 0.9. Fill is drawn second and covers the inner part of the stroke.
                canvas.scale((bounds.width()-strokeSize*1.414f)/bounds.width(),(bounds.height()-strokeSize*1.414f)/bounds.height(),bounds.width()/2,bounds.height()/2);
                canvas.drawPath(triangleUpPath, strokePaint);
                canvas.restore();
                canvas.save();
                canvas.scale((bounds.width()-strokeSize*2)/bounds.width(),(bounds.height()-strokeSize*2)/bounds.height(),bounds.width()/2,bounds.height()/2);
                canvas.drawPath(triangleUpPath, fillPaint);
                canvas.restore();
                break;
            case 4://三角形
                canvas.save();
                // Same two-pass scaling as the diamond, applied to the triangle path.
                canvas.scale((bounds.width()-strokeSize*1.414f)/bounds.width(),(bounds.height()-strokeSize*1.414f)/bounds.height(),bounds.width()/2,bounds.height()/2);
                canvas.drawPath(triangleDownPath, strokePaint);
                canvas.restore();
                canvas.save();
                canvas.scale((bounds.width()-strokeSize*2)/bounds.width(),(bounds.height()-strokeSize*2)/bounds.height(),bounds.width()/2,bounds.height()/2);
                canvas.drawPath(triangleDownPath, fillPaint);
                canvas.restore();
                break;
            case 5://直线
                canvas.drawLine(0, this.getMeasuredHeight() / 2f, this.getMeasuredWidth(), this.getMeasuredHeight() / 2f, linePaint);
                break;
            case 6://箭头
                // The line stops at width − 0.1×height − strokeWidth, which is inside the
                // arrowhead spanning width − 0.2×height − strokeWidth to width − strokeWidth, so
                // the round cap is hidden under the head.
                canvas.drawLine(0 , this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - this.getMeasuredHeight() * 0.1f - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                canvas.drawPath(trailingArrowPath, fillPaint);
                break;
            case 7://双箭头
                canvas.drawLine(0 , this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - this.getMeasuredHeight() * 0.1f - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                canvas.drawPath(doubleArrowPath, fillPaint);
                break;
            case 8://圆
                canvas.drawLine(strokeWidth , this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - this.getMeasuredHeight() * 0.1f - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                // End circle of radius 0.1×height centred at width − 0.15×height; unlike the other
                // heads it is not inset by strokeWidth.
                canvas.drawCircle(this.getMeasuredWidth() - this.getMeasuredHeight() * 0.15f , this.getMeasuredHeight() / 2f, this.getMeasuredHeight() * 0.1f, fillPaint);
                break;
            case 9://半箭头
                canvas.drawLine(strokeWidth , this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - this.getMeasuredHeight() * 0.1f - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                canvas.drawPath(halfArrowPath, fillPaint);
                break;
            case 10://X状箭头
                // The line starts 0.1×height in from the left, the depth of the left triangle, so
                // it meets that triangle's base.
                canvas.drawLine(strokeWidth  + this.getMeasuredHeight() * 0.1f, this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - this.getMeasuredHeight() * 0.1f - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                canvas.drawPath(splitArrowPath, fillPaint);
                break;
            case 11://双X箭头
                canvas.drawLine(strokeWidth  + this.getMeasuredHeight() * 0.1f, this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - this.getMeasuredHeight() * 0.1f - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                canvas.drawPath(doubleSplitArrowPath, fillPaint);
                break;
            case 12://双圆
                // Circles of radius 0.1×height sit at both ends with centres inset by strokeWidth
                // + 0.1×height, so each touches the line's end.
                canvas.drawLine(strokeWidth , this.getMeasuredHeight() / 2f, this.getMeasuredWidth() - strokeWidth , this.getMeasuredHeight() / 2f, linePaint);
                canvas.drawCircle(this.getMeasuredWidth() - strokeWidth - this.getMeasuredHeight() * 0.1f , this.getMeasuredHeight() / 2f, this.getMeasuredHeight() * 0.1f, fillPaint);
                canvas.drawCircle(strokeWidth + this.getMeasuredHeight() * 0.1f , this.getMeasuredHeight() / 2f, this.getMeasuredHeight() * 0.1f, fillPaint);
                break;
            case 13://矩形描边
                // Fill and stroke share strokeRect, so the fill reaches the middle of the stroke.
                canvas.drawRect(strokeRect, fillPaint);
                canvas.drawRect(strokeRect, strokePaint);
                break;
            default:
                break;
        }
    }

    /**
     * Base size is 100×100dp. Modes 0 and 1 become 100×60dp, and modes 5–12 become 100×40dp. For
     * modes 5–12 it also sets fillPaint's stroke width to 2dp, which reaches the arrow insets only
     * at the next rebuildPaths. shapeModule must be non-null here.
     */
    public Size getDefaultSize() {
        int width = DensityUtils.dp2px(getContext(), 100);
        int height = DensityUtils.dp2px(getContext(), 100);
        switch (shapeModule.mode) {
            case 0:
            case 1:
                height = DensityUtils.dp2px(getContext(), 60);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                fillPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
                height = DensityUtils.dp2px(getContext(), 40);
                break;
        }
        return new Size(width, height);
    }

    public ImageShapeModule getShapeModule() {
        return shapeModule;
    }

    /**
     * True for any mode other than 0–4 and 13, including values that draw does not handle; false
     * when there is no module.
     */
    public boolean isLineShape() {
        if (this.shapeModule == null) {
            return false;
        }
        return !(shapeModule.mode == 0 || shapeModule.mode == 1 || shapeModule.mode == 2 || shapeModule.mode == 3 || shapeModule.mode == 4 || shapeModule.mode == 13);

    }

    /**
     * Recomputes geometry from the current measured size, then schedules a redraw. postInvalidate
     * may be called off the UI thread.
     */
    public void refresh() {
        updateBounds();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super has stored the new measured size, which updateBounds reads.
        updateBounds();
    }

    /**
     * Scales all three paints to 255×alpha, so 0.5 gives 127. The stored value lets later colour
     * changes keep this opacity.
     */
    public void setGesturePaintAlpha(float alpha) {
        this.alpha = alpha;
        fillPaint.setAlpha((int) (255 * alpha));
        strokePaint.setAlpha((int) (255 * alpha));
        linePaint.setAlpha((int) (255 * alpha));
        shapeModule.alpha = alpha;
        postInvalidate();
    }

    /**
     * Null or empty input is ignored. Color.parseColor throws IllegalArgumentException on a string
     * it cannot parse.
     */
    public void setGesturePaintColor(String strokeColor) {
        if (TextUtils.isEmpty(strokeColor)) {
            return;
        }
        setColorKeepAlpha(strokePaint, Color.parseColor(strokeColor));
        setColorKeepAlpha(linePaint, Color.parseColor(strokeColor));
        shapeModule.strokeColor = strokeColor;
        // Line shapes draw heads and circles with fillPaint, so the fill colour follows the stroke
        // colour to match the line.
        if (isLineShape()) {
            setColorKeepAlpha(fillPaint, Color.parseColor(strokeColor));
            shapeModule.fillColor = strokeColor;
        }
        postInvalidate();
    }

    public void setGesturePaintFillColor(String fillColor) {
        if (TextUtils.isEmpty(fillColor)) {
            return;
        }
        setColorKeepAlpha(fillPaint, Color.parseColor(fillColor));
        shapeModule.fillColor = fillColor;
        // The reverse link: for line shapes the stroke and line colours follow the fill colour.
        if (isLineShape()) {
            setColorKeepAlpha(strokePaint, Color.parseColor(fillColor));
            setColorKeepAlpha(linePaint, Color.parseColor(fillColor));
            shapeModule.strokeColor = fillColor;
        }
        postInvalidate();
    }

    private void setColorKeepAlpha(Paint paint, int color) {
        // The colour's own alpha (0 for the cleared "#00000000") is scaled by the shape's opacity.
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * alpha));
    }

    /**
     * strokeGapWidth is used directly as pixels. Values up to 0.6, including 0 and negatives,
     * leave the lines solid; the first branch also rebuilds the paths when a dash effect is being
     * removed.
     */
    public void setGesturePaintLine(float strokeGapWidth) {
        if (strokeGapWidth == 0 && strokePaint.getPathEffect() != null) {
            strokePaint.setPathEffect(null);
            linePaint.setPathEffect(null);
            rebuildPaths(getMeasuredWidth(), getMeasuredHeight());
        } else if (strokeGapWidth <= 0.6) {
            strokePaint.setPathEffect(null);
            linePaint.setPathEffect(null);
        } else {
            // Equal on and off lengths of twice the gap, at phase 1; a gap of 3 gives 6px dashes
            // and 6px spaces. Each paint gets its own effect object, and fillPaint is never
            // dashed.
            DashPathEffect effects = new DashPathEffect(new float[]{strokeGapWidth * 2, strokeGapWidth * 2}, 1);
            strokePaint.setPathEffect(effects);
            DashPathEffect effects2 = new DashPathEffect(new float[]{strokeGapWidth * 2, strokeGapWidth * 2}, 1);
            linePaint.setPathEffect(effects2);
        }
        shapeModule.strokeGapWidth = strokeGapWidth;
        postInvalidate();
    }

    /**
     * strokeWidth is in dp and stored in the module unconverted. For line shapes, values below 2
     * are ignored.
     */
    public void setGesturePaintSize(float strokeWidth) {
        if (isLineShape()){
            if(strokeWidth<2)return;
        }
        // The ratio must be taken before strokeSize is overwritten. It is only used for line
        // shapes, whose strokeSize starts at 3dp and is never set below 2dp here, so the divisor
        // is non-zero. For example, going from 3dp to 6dp gives ratio = 2, so a 40dp-high line view
        // becomes 80dp high.
        float ratio = DensityUtils.dp2px(getContext(), strokeWidth) / strokeSize;
        strokeSize = DensityUtils.dp2px(getContext(), strokeWidth);
        strokePaint.setStrokeWidth(strokeSize);
        linePaint.setStrokeWidth(strokeSize);
        if (isLineShape()) {
            // Line shapes scale their layout height by the same ratio as the stroke, so thicker
            // lines get a taller view. This needs the view to already have layout params.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = (int) (layoutParams.height * ratio);
            setLayoutParams(layoutParams);
        }
        shapeModule.strokeWidth = strokeWidth;
        // Re-insets the rectangles for the new strokeSize before the redraw.
        updateBounds();
        postInvalidate();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        // Re-derives the rectangles and paths from the measured size each time the horizontal
        // scale changes.
        updateBounds();
    }
}
