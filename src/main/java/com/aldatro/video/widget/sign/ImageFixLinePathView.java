/*
 * Records drawing gestures as Paths on an off-screen bitmap and reports them to a PathCallback.
 * ACTION_DOWN starts a path, and ACTION_MOVE extends it either as a smoothed curve or, in line
 * mode, as one straight segment from the start point. ACTION_UP draws the path into the bitmap,
 * closed and filled in lasso mode, and hands out a copy. onDraw shows the bitmap and, once any
 * move has happened, the live path over it. drawPaths clears the bitmap and redraws a given list,
 * so callers can rebuild the picture from their own stored paths.
 */
package com.aldatro.video.widget.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ImageFixLinePathView extends View {

    /**
     * Blits the backing bitmap in onDraw; linePaint draws both live and committed paths.
     */
    private final Paint cachePaint = new Paint();
    private final Paint linePaint = new Paint();
    //bitmap
    private Bitmap bitmap;
    //canvas
    private Canvas canvas;
    /**
     * Replaced by a fresh Path at each ACTION_DOWN; ACTION_UP hands out a copy, so later resets do
     * not touch what the callback kept.
     */
    private Path path = new Path();


    /**
     * Set by any ACTION_MOVE and cleared only in onSizeChanged, so it stays true across later
     * gestures; onDraw and the onPathFinished report both test it.
     */
    private boolean touched = false;

    /**
     * In line mode this is the gesture's start point; in free mode it is the last accepted move
     * point.
     */
    private float lastX, lastY;
    private Context context;
    private ImageFixLinePathView.TouchStateListener touchListener;
    /**
     * Stroke width outside lasso mode; setLasso(false) restores it to linePaint.
     */
    private int paintWidth = 20;
    private int penColor = Color.BLACK;
    private int backColor = Color.TRANSPARENT;
    private boolean canDrawLine = true;
    private float shadowRadio = 0.0f;
    private float shadowDx = 0.0f;
    private float shadowDy = 0.0f;
    private int shadowColor = Color.TRANSPARENT;
    private List<Integer> shadowColors = new ArrayList<>();
    private PathCallback drawCallback;
    /**
     * Makes ACTION_UP close and fill the path; setLasso also gives linePaint a dashed look.
     */
    private boolean lasso;
    /**
     * Makes each move draw a straight segment from the gesture start instead of a curve.
     */
    private boolean line;

    public ImageFixLinePathView(Context context) {
        super(context);
        init(context);
    }

    public ImageFixLinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageFixLinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 开始滑动，记录起始位置
     *
     * @param event 触摸时间
     */
    private void startPath(MotionEvent event) {
        // A new object is created before the reset, so any reference to the previous path keeps
        // its contents.
        path = new Path();
        float x = event.getX();
        float y = event.getY();

        lastX = x;
        lastY = y;

        path.reset();
        path.moveTo(x, y);
        // Adds a zero-length curve at the touch point, so the path has a segment even if no move
        // follows.
        path.quadTo(lastX, lastY, lastX, lastY);
    }

    /**
     * 过程滑动
     *
     * @param event 触摸事件
     */
    private void movePath(MotionEvent event) {
        // Line mode rebuilds the path on each move from the unchanged start point to the finger,
        // so only the latest straight segment remains; lastX and lastY are not advanced here.
        if (line) {
            path.reset();
            path.moveTo(lastX, lastY);
            path.lineTo(event.getX(), event.getY());
            return;
        }
        float x = event.getX();
        float y = event.getY();
        float srcX = lastX;
        float srcY = lastY;
        float dstX = x;
        float dstY = y;
        // Per-axis tolerance in pixels; smaller moves leave both path and anchor unchanged.
        final float touchTolerance = 3;
        //控制灵敏度,手指在屏幕上移动距离超过touchTolerance时，才画线
        if (Math.abs(dstX - srcX) >= touchTolerance || Math.abs(dstY - srcY) >= touchTolerance) {
            // Midpoint smoothing: the anchor is the control point and the midpoint is the end
            // point. Example: anchor (20,20) and finger (26,20) give quadTo(20,20, 23,20).
            float cX = (dstX + srcX) / 2;
            float cY = (dstY + srcY) / 2;
            path.quadTo(srcX, srcY, cX, cY);//画曲线
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Here only cachePaint gets round caps, joins and corner rounding; linePaint gets them from
     * setLasso or the pen setters.
     */
    public void init(Context context) {
        this.context = context;
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(paintWidth);
        linePaint.setColor(penColor);

        cachePaint.setAntiAlias(true);
        cachePaint.setStyle(Paint.Style.STROKE);
        cachePaint.setStrokeWidth(paintWidth);
        cachePaint.setColor(penColor);
        cachePaint.setPathEffect(new CornerPathEffect(20));
        cachePaint.setStrokeCap(Paint.Cap.ROUND);
        cachePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isCanDrawLine() {
        return canDrawLine;
    }

    /**
     * Does nothing before the first non-zero size, because no canvas exists yet. CLEAR erases
     * every pixel whatever backColor holds, so the bitmap ends up transparent. Each path is then
     * stroked with linePaint's current width, colour and effect, and its style is STROKE outside
     * ACTION_UP, so lasso paths come back outlined.
     */
    public void drawPaths(List<Path> paths) {
        if (canvas == null) return;
        path.reset();
        canvas.drawColor(backColor, PorterDuff.Mode.CLEAR);

        for (Path path : paths) {
            canvas.drawPath(path, linePaint);
        }
        postInvalidate();
    }

    /**
     * 获取获得bitmap
     */
    public Bitmap getBitMap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap cache = getDrawingCache();
        // The copy keeps the cache's own pixel config and is immutable.
        Bitmap ret = cache == null ? null : cache.copy(cache.getConfig(), false);
        setDrawingCacheEnabled(false);
        return ret;
    }

    public Bitmap getCacheBitmap() {
        // Returns the live backing bitmap, not a copy: drawing on it changes the view's content,
        // and it is replaced on every size change.
        return bitmap;
    }

    /**
     * 初始化默认颜色
     *
     * @return 颜色列表
     */
    public int[] getDefaultColors() {
        // Copies shadowColors into an array in list order.
        int[] colors = new int[shadowColors.size()];
        for (int i = 0; i < shadowColors.size(); i++) colors[i] = shadowColors.get(i);
        return colors;
    }

    /**
     * 获取画笔宽度
     *
     * @return 宽度
     */
    public int getPaintWidth() {
        return paintWidth;
    }

    /**
     * 获取画笔颜色
     *
     * @return 颜色
     */
    public int getPenColor() {
        return penColor;
    }

    /**
     * 获取阴影颜色
     *
     * @return 颜色
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 获取阴影颜色列表
     *
     * @return 颜色列表
     */
    public List<Integer> getShadowColors() {
        return shadowColors;
    }

    /**
     * 获取影阴宽度
     *
     * @return 宽度
     */
    public float getShadowDx() {
        return shadowDx;
    }

    /**
     * 获取阴影高度
     *
     * @return 高度
     */
    public float getShadowDy() {
        return shadowDy;
    }

    /**
     * 获取阴影比例
     *
     * @return 比例
     */
    public float getShadowRadio() {
        return shadowRadio;
    }

    /**
     * 获取获得触摸监听
     *
     * @return 监听
     */
    public ImageFixLinePathView.TouchStateListener getTouch() {
        return touchListener;
    }

    /**
     * 获取是否已经触摸
     *
     * @return true/false
     */
    public boolean getTouched() {
        return touched;
    }


    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        //绘制贴图
        if (bitmap != null && !bitmap.isRecycled()) {
            // Nothing is drawn while the bitmap is missing or recycled; the live path appears only
            // after touched has been set.
            canvas.drawBitmap(bitmap, 0, 0, cachePaint);
            if (touched) {
                canvas.drawPath(path, linePaint);
            }
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero dimension would make createBitmap throw, so such sizes keep the old bitmap; any
        // other size change drops everything drawn so far.
        if (w <= 0 || h <= 0) return;
        //创建一个画布
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        //画布背景颜色
        canvas.drawColor(backColor);
        // Cleared because the new bitmap holds no paths.
        touched = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so its later events do not reach this
        // view.
        if (!canDrawLine) return false;

        if (touchListener != null) touchListener.onTouchStateChanged(true);
        // getAction() is not masked, so secondary-finger pointer actions match no case; moves
        // follow the first pointer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPath(event);
                // The start point is reported in view coordinates.
                if (drawCallback != null) drawCallback.onPathStart(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                touched = true;
                if (touchListener != null) touchListener.onTouchStateChanged(false);
                movePath(event);
                if (drawCallback != null)
                    drawCallback.onPathMove(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:

                // Lasso closes the path back to its start and fills it, and the style goes back to
                // STROKE right after drawing so the live preview and drawPaths stay outlined.
                if (lasso) {
                    path.close();
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    linePaint.setStyle(Paint.Style.STROKE);
                }
                // The member canvas writes into the backing bitmap, so the path persists after the
                // reset below.
                canvas.drawPath(path, linePaint);
                linePaint.setStyle(Paint.Style.STROKE);
                // Sent only when touched, which any earlier move of any gesture sets. The Path is
                // a copy, and the Size is the backing canvas, equal to the view size at the last
                // non-zero onSizeChanged.
                if (drawCallback != null && touched)
                    drawCallback.onPathFinished(touched, new Path(path),new Size(canvas.getWidth(),canvas.getHeight()));
                // onPathEnd follows every UP, after onPathFinished when that is sent, and every
                // cancel.
                if (drawCallback != null) drawCallback.onPathEnd();
                path.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without drawing the path into the bitmap.
                if (drawCallback != null) drawCallback.onPathEnd();
                path.reset();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 设置画布背景颜色
     *
     * @param backColor 颜色
     */
    public void setBackColor(@ColorInt int backColor) {
        this.backColor = backColor;
    }

    /**
     * 设置是否可以画线
     *
     * @param canDrawLine true/false
     */
    public void setCanDrawLine(boolean canDrawLine) {
        this.canDrawLine = canDrawLine;
    }

    public void setLasso(boolean lasso) {
        this.lasso = lasso;
        // STROKE is set first, so both branches leave the paint outlined.
        linePaint.setStyle(Paint.Style.STROKE);
        if (lasso) {
            // Lasso ignores paintWidth and uses a fixed 20 px width with 20 px dashes, 40 px gaps
            // and phase 1.
            linePaint.setStrokeWidth(20);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(new DashPathEffect(new float[]{20, 40}, 1));
        } else {
            // Leaving lasso restores paintWidth and 20 px corner rounding.
            linePaint.setPathEffect(new CornerPathEffect(20));
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeWidth(paintWidth);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public void setOnDrawCallback(PathCallback callback) {
        this.drawCallback = callback;
    }


    public void setPaintWidth(int width) {
        // Non-positive widths fall back to 10; the width applies to linePaint at once, even while
        // lasso mode is on.
        this.paintWidth = (width <= 0) ? 10 : width;
        linePaint.setStrokeWidth(this.paintWidth);
        postInvalidate();
    }

    /**
     * 设置画笔透明度
     *
     * @param alpha 透明度
     */
    public void setPenAlpha(int alpha) {
        // Only the paint's alpha changes, and penColor keeps its old alpha, so a later setPenColor
        // replaces this alpha as well.
        linePaint.setAlpha(alpha);
        postInvalidate();
    }

    /**
     * 设置画笔颜色
     *
     * @param penColor 颜色值
     */
    public void setPenColor(int penColor) {
        this.penColor = penColor;
        linePaint.setColor(this.penColor);
        postInvalidate();
    }

    /**
     * 设置画笔渐变颜色列表
     *
     * @param colors 颜色列表
     */
    public void setPenLinearShader(int... colors) {
        if (colors == null || colors.length == 0) {
            linePaint.setShader(null);
            return;
        }
        // LinearGradient needs at least two colours, so one colour is doubled into a flat
        // gradient.
        if (colors.length == 1) colors = new int[]{colors[0], colors[0]};
        //设置画笔颜色
        LinearGradient penShader = new LinearGradient(0.0F, 0.0F, 0.0F, paintWidth / 2, colors, null, Shader.TileMode.REPEAT);
        // The gradient runs vertically over paintWidth/2 pixels in integer division and repeats;
        // at width 20 the colours cycle every 10 px.
        setPenShader(penShader);
        postInvalidate();
    }

    /**
     * 设置画笔颜色
     *
     * @param shader 颜色
     */
    public void setPenShader(Shader shader) {
        linePaint.setShader(shader);
        postInvalidate();
    }

    /**
     * 设置画笔笔头
     *
     * @param cap StrokeCap
     */
    public void setPenStrokeCap(@NonNull Paint.Cap cap) {
        linePaint.setStrokeCap(cap);
        postInvalidate();
    }

    /**
     * 设置画笔折角
     *
     * @param join StrokeJoin
     */
    public void setPenStrokeJoin(@NonNull Paint.Join join) {
        linePaint.setStrokeJoin(join);
        postInvalidate();
    }

    /**
     * 设置阴影颜色
     *
     * @param shadowColor 颜色
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * 设置阴影颜色列表
     *
     * @param shadowColors 颜色列表
     */
    public void setShadowColors(List<Integer> shadowColors) {
        // Keeps the caller's list itself, so later edits to it show up in getDefaultColors.
        this.shadowColors = shadowColors;
    }

    /**
     * 设置阴影x宽度
     *
     * @param shadowDx x
     */
    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    /**
     * 设置阴影y高度
     *
     * @param shadowDy y
     */
    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    /**
     * 设置阴影比例
     *
     * @param shadowRadio 比例
     */
    public void setShadowRadio(float shadowRadio) {
        this.shadowRadio = shadowRadio;
    }

    /**
     * 设置触摸监听
     *
     * @param touchState 监听
     */
    public void setTouch(ImageFixLinePathView.TouchStateListener touchState) {
        this.touchListener = touchState;
    }

    /**
     * 触摸状态监听
     */
    public interface TouchStateListener {
        /**
         * 触摸状态
         *
         * @param touched true/false
         */
        void onTouchStateChanged(boolean touched);
    }


    /**
     * Every method runs synchronously inside onTouchEvent, and points are in view coordinates.
     */
    public interface PathCallback {
        /**
         * Once per ACTION_DOWN, before any move.
         */
        void onPathStart(PointF point);

        /**
         * After every ACTION_UP and ACTION_CANCEL.
         */
        void onPathEnd();


        /**
         * On every move, including moves under the tolerance that did not extend the path.
         */
        void onPathMove(PointF point);

        /**
         * 画笔绘制完成
         *
         * @param canWriteOnNow 是否已移动绘制
         * @param path 绘制的路径
         * @param size 画布尺寸
         */
        void onPathFinished(Boolean canWriteOnNow, Path path, Size size);
    }
}
