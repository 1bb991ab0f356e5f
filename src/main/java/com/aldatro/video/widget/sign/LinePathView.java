/*
 * Draws freehand strokes: touch events build a smoothed Path for the stroke in progress, and on
 * finger-up that path is painted into an off-screen bitmap sized to the view, so onDraw shows the
 * committed bitmap with the live path on top. The bitmap and its Canvas are made in onSizeChanged,
 * so no stroke can be committed before the view has a non-zero size. Pen look (width, color,
 * alpha, gradient shader, shadow, cap, join) lives on penPaint. Shadow values are only stored by
 * their setters and reach the paint when applyShadowLayer is called. Two callbacks report touch
 * state and, on each draw, whether a stroke has been made.
 */
package com.aldatro.video.widget.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写笔迹绘制
 */

public class LinePathView extends View {

    /**
     * Paint handed to drawBitmap for the committed strokes; init gives it the same stroke settings
     * as penPaint, but setPenColor, setPaintWidth and the shader setters change only penPaint.
     */
    private final Paint cachePaint = new Paint();
    private final Paint penPaint = new Paint();
    /**
     * Stroke in progress: reset on down, extended on move, and emptied after finger-up or cancel,
     * so it never holds more than one stroke.
     */
    private final Path path = new Path();
    private Context context;
    /**
     * Set on the first move of a stroke and cleared by clear() and onSizeChanged; a tap with no
     * move leaves it false.
     */
    private boolean touched = false;
    /**
     * Last point that extended path; it becomes the control point of the next quadratic segment.
     */
    private float lastX;
    private float lastY;

    /**
     * Holds all finished strokes; null until onSizeChanged sees a non-zero size, and drawCanvas
     * draws into it.
     */
    private Bitmap cacheBitmap;
    private Canvas drawCanvas;

    private int paintWidth = 20;
    private int penColor = Color.BLACK;
    /**
     * Fill applied to a new bitmap in onSizeChanged; clear() makes the bitmap transparent instead,
     * whatever this holds.
     */
    private int backColor = Color.TRANSPARENT;
    private boolean canDrawLine = true;
    private TouchCallback touchCallback;
    private float shadowRadio = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    private int shadowColor = Color.TRANSPARENT;
    /**
     * Colors used by applyDefaultLinearGradient and applyDefaultRadialGradient; the setter stores
     * the caller's list itself.
     */
    private List<Integer> shadowColors = new ArrayList<>();
    private DrawCallback drawCallback;


    public LinePathView(Context context) {
        super(context);
        init(context);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts a new stroke; an earlier stroke was already committed to the bitmap by its finger-up,
     * or dropped by a cancel.
     */
    private void onTouchDown(MotionEvent event) {
        path.reset();
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;
        path.moveTo(lastX, lastY);
    }

    private void onTouchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float previousX = lastX;
        float previousY = lastY;
        float dx = Math.abs(x - previousX);
        float dy = Math.abs(y - previousY);
        // 两点之间的距离大于等于3时，生成贝塞尔绘制曲线
        if (dx >= 3 || dy >= 3) {
            // 终点取起点和当前点的中点
            float cX = (x + previousX) / 2;
            float cY = (y + previousY) / 2;
            // 二次贝塞尔，实现平滑曲线；previousX, previousY为操作点，cX, cY为终点
            path.quadTo(previousX, previousY, cX, cY);
            // Example: last point (10,10), touch (16,12): dx 6 passes, the segment ends at
            // midpoint (13,11) with (10,10) as control, and (16,12) becomes the next control
            // point. Moves under 3 px on both axes leave lastX and lastY unchanged, so small
            // jitter adds up until it crosses the threshold.
            lastX = x;
            lastY = y;
            // 第二次执行时，第一次结束调用的坐标值将作为第二次调用的初始坐标值
        }
    }

    /**
     * 清空画布
     */
    public void clear() {
        // Before the first sizing there is no bitmap, and the call does nothing.
        if (drawCanvas != null) {
            touched = false;
            // setColor also sets alpha from penColor, so this undoes an earlier setPenAlpha.
            this.penPaint.setColor(this.penColor);
            // With PorterDuff CLEAR the color argument is ignored and every pixel becomes
            // transparent.
            drawCanvas.drawColor(backColor, PorterDuff.Mode.CLEAR);
            this.penPaint.setColor(this.penColor);
            invalidate();
        }
    }

    /**
     * Gives both paints round, anti-aliased strokes of the current paintWidth and penColor with 20
     * px rounded corners; shader and shadow are not touched.
     */
    public void init(Context context) {
        this.context = context;
        penPaint.setAntiAlias(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeWidth(paintWidth);
        penPaint.setColor(penColor);
        penPaint.setPathEffect(new CornerPathEffect(20));
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);

        cachePaint.setAntiAlias(true);
        cachePaint.setStyle(Paint.Style.STROKE);
        cachePaint.setStrokeWidth(paintWidth);
        cachePaint.setColor(penColor);
        cachePaint.setPathEffect(new CornerPathEffect(20));
        cachePaint.setStrokeCap(Paint.Cap.ROUND);
        cachePaint.setStrokeJoin(Paint.Join.ROUND);
    }


    public void applyDefaultLinearGradient() {
        int[] colors = getDefaultColors();
        // Fewer than three colors removes any shader instead of drawing a gradient.
        if (colors.length <= 2) {
            setPenShader(null);
            return;
        }
        // Vertical gradient from y 0 to paintWidth / 2 (integer division: width 20 gives 10 px),
        // repeated down the view, so color bands follow height on screen, not stroke direction.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, paintWidth / 2, colors, null, Shader.TileMode.REPEAT);
        setPenShader(linearGradient);
        postInvalidate();
    }


    public void applyDefaultRadialGradient() {
        int[] colors = getDefaultColors();
        if (colors.length <= 2) {
            setPenShader(null);
            return;
        }
        // Circle centred at (paintWidth / 2, paintWidth / 2) with that radius, e.g. width 20 gives
        // centre (10,10) and radius 10, repeated outward as rings.
        RadialGradient radialGradient = new RadialGradient(paintWidth / 2, paintWidth / 2, paintWidth / 2, colors, null, Shader.TileMode.REPEAT);
        setPenShader(radialGradient);
        postInvalidate();
    }

    public void applyShadowLayer() {
        // Pushes the stored radius, offsets and color onto penPaint; shadowColor defaults to
        // transparent, so with default values no shadow shows. Strokes committed earlier keep
        // whatever shadow they were drawn with.
        this.penPaint.setShadowLayer(this.shadowRadio, this.shadowDx, this.shadowDy, shadowColor);
        postInvalidate();
    }


    public Bitmap getBitMap() {
        // 获取view里面的bitmap
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap cache = getDrawingCache();
        // The cache is copied as an immutable bitmap before the cache is turned off, since
        // disabling it destroys the cache; null comes back if no cache could be built.
        Bitmap bitmap = cache == null ? null : cache.copy(cache.getConfig(), false);
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Returns the live bitmap, not a copy; it holds only committed strokes, not the one in
     * progress, and is null before sizing.
     */
    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    public int[] getDefaultColors() {
        // Unboxes the list in order; an empty list gives an empty array, which the apply methods
        // treat as no shader.
        int[] colors = new int[shadowColors.size()];
        for (int i = 0; i < this.shadowColors.size(); i++) {
            colors[i] = this.shadowColors.get(i);
        }
        return colors;
    }

    public int getPaintWidth() {
        return paintWidth;
    }

    public int getPenColor() {
        return penColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Changes made to the returned list affect later calls to the apply methods.
     */
    public List<Integer> getShadowColors() {
        return shadowColors;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadio() {
        return shadowRadio;
    }

    public TouchCallback getTouch() {
        return touchCallback;
    }

    public boolean getTouched() {
        return touched;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Committed strokes first, then the live stroke on top of them.
        if (this.cacheBitmap != null) canvas.drawBitmap(this.cacheBitmap, 0, 0, this.cachePaint);
        canvas.drawPath(this.path, this.penPaint);
        // Called on every redraw, not only when touched changes.
        if (null != drawCallback) {
            drawCallback.onDrawState(touched);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes keep the old bitmap, if any.
        if (w <= 0 || h <= 0) return;
        // A new bitmap is made on every change to a non-zero size, which drops all earlier
        // strokes; touched is reset to match.
        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(cacheBitmap);
        drawCanvas.drawColor(backColor);
        // 重置绘制标记
        touched = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so no stroke starts.
        if (!canDrawLine) {
            return false;
        }

        // Every handled event reports true first, and each move then reports false.
        if (touchCallback != null) {
            touchCallback.onTouchStateChanged(true);
        }

        // getAction() is not masked, so a second finger's pointer down and up match no case and
        // only the first pointer's coordinates drive the stroke.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touched = true;
                if (touchCallback != null) {
                    touchCallback.onTouchStateChanged(false);
                }

                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // Commits the finished stroke into the bitmap before the path is emptied.
                drawCanvas.drawPath(this.path, this.penPaint);
                path.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without being committed.
                path.reset();
                break;
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Takes effect only at the next bitmap creation in onSizeChanged.
     */
    public void setBackColor(@ColorInt int backColor) {
        this.backColor = backColor;
    }

    public void setCanDrawLine(boolean can) {
        canDrawLine = can;
    }

    public void setOnDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }

    public void setPaintWidth(int width) {
        // Zero or negative falls back to 10. Only penPaint changes; a gradient already set keeps
        // the size it was built with until it is applied again.
        if (width <= 0) {
            width = 10;
        }
        this.paintWidth = width;
        this.penPaint.setStrokeWidth(this.paintWidth);//设置笔触粗细
        postInvalidate();
    }

    public void setPenAlpha(int i) {
        // A later setPenColor or clear() resets alpha from penColor.
        this.penPaint.setAlpha(i);
        postInvalidate();
    }

    public void setPenColor(int i) {
        this.penColor = i;
        this.penPaint.setColor(i);
        postInvalidate();
    }

    //渐变色
    public void setPenLinearShader(int... colors) {
        // Null or no colors removes the shader.
        if (colors == null || colors.length == 0) {
            this.penPaint.setShader(null);
        } else {
            // LinearGradient needs at least two colors, so a single color is doubled into a flat
            // gradient.
            int[] shaderColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
            Shader shader = new LinearGradient(0, 0, 0, paintWidth / 2, shaderColors, null, Shader.TileMode.REPEAT);
            setPenShader(shader);
            postInvalidate();
        }
    }

    //渐变色
    public void setPenShader(Shader shader) {
        this.penPaint.setShader(shader);
        postInvalidate();
    }

    public void setPenStrokeCap(Paint.Cap cap) {
        this.penPaint.setStrokeCap(cap);
        postInvalidate();
    }

    public void setPenStrokeJoin(Paint.Join join) {
        this.penPaint.setStrokeJoin(join);
        postInvalidate();
    }

    public void setShadowColor(int shadowColor) {
        // The shadow setters only store values; applyShadowLayer moves them onto the pen.
        this.shadowColor = shadowColor;
    }

    public void setShadowColors(List<Integer> shadowColors) {
        this.shadowColors = shadowColors;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public void setShadowRadio(float shadowRadio) {
        this.shadowRadio = shadowRadio;
    }

    public void setTouch(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Receives touched on every onDraw.
     */
    public interface DrawCallback {
        void onDrawState(Boolean state);
    }

    /**
     * Gets true at the start of each handled event and false on each move.
     */
    public interface TouchCallback {
        /**
         * 触摸状态响应
         */
        void onTouchStateChanged(Boolean state);
    }
}
