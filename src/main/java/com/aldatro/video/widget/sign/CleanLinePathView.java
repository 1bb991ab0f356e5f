/*
 * Lets the user draw freehand strokes onto an off-screen bitmap or, in clean mode, cut them out of
 * it. Each gesture builds one smoothed Path. ACTION_DOWN starts it, each ACTION_MOVE extends it,
 * onDraw shows the bitmap with the live path on top, and ACTION_UP commits the path into the
 * bitmap and clears it. In clean mode the commit uses DST_OUT, so stroked pixels become
 * transparent, and a callback can first receive a separate bitmap holding only that stroke. The
 * bitmap and its Canvas exist only after onSizeChanged reports a non-zero size, and each new size
 * replaces them with a blank one.
 */
package com.aldatro.video.widget.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CleanLinePathView extends View {

    /**
     * Used only to blit the backing bitmap in onDraw; linePaint draws both the live path and the
     * committed strokes.
     */
    private final Paint cachePaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint backPaint = new Paint();
    //bitmap
    private Bitmap bitmap;
    //canvas
    private Canvas canvas;
    /**
     * Stroke of the current gesture in view coordinates; it is emptied at each ACTION_DOWN,
     * ACTION_UP and ACTION_CANCEL.
     */
    private final Path path = new Path();


    /**
     * Set by the first ACTION_MOVE of any gesture and cleared only when onSizeChanged makes a new
     * bitmap.
     */
    private boolean touched = false;

    /**
     * Anchor of the last accepted move point; moveLine advances it only once the finger passes the
     * 3 px tolerance.
     */
    private float lastX, lastY;
    private Context context;
    private TouchStateListener touchListener;
    /**
     * Stroke width for normal mode; onDraw copies it into linePaint on every frame while clean is
     * false.
     */
    private int paintWidth = 8;
    /**
     * Stroke width while clean is true, used both for the red preview and for the erasing commit.
     */
    private int cleanPaintWidth=8;
    private int penColor = Color.BLACK;
    /**
     * Colour of the stroke drawn into the bitmap handed to BitmapCallback; the DST_OUT erase
     * itself depends only on the paint's alpha.
     */
    private int penCleanColor=Color.WHITE;
    /**
     * Fill for a freshly created backing bitmap; it is read only in onSizeChanged, so a change
     * shows after the next size change.
     */
    private int backColor = Color.TRANSPARENT;
    private boolean canDrawLine = true;
    /**
     * Switches both the onDraw preview and the ACTION_UP commit between drawing and erasing.
     */
    private boolean clean = false;
    private float shadowRadio = 0.0f;
    private float shadowDx = 0.0f;
    private float shadowDy = 0.0f;
    private int shadowColor = Color.TRANSPARENT;
    private List<Integer> shadowColors = new ArrayList<>();
    private final Matrix matrix=new Matrix();
    private BitmapCallback  cleanCallback;

    public CleanLinePathView(Context context) {
        super(context);
        init(context);
    }

    public CleanLinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CleanLinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 开始滑动，记录起始位置
     *
     * @param event 触摸时间
     */
    private void startLine(MotionEvent event) {
        // Starting from an empty path means each gesture commits only its own stroke.
        path.reset();
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;


        path.moveTo(x, y);
    }

    /**
     * 过程滑动
     *
     * @param event 触摸事件
     */
    private void moveLine(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float srcX = lastX;
        float srcY = lastY;
        float dstX = x;
        float dstY = y;
        // Per-axis tolerance in pixels. Smaller moves are ignored and leave the anchor in place,
        // so a slow drag still adds a segment once it totals 3 px on one axis.
        final float touchTolerance = 3;
        //控制灵敏度,手指在屏幕上移动距离超过touchTolerance时，才画线
        if (Math.abs(dstX - srcX) >= touchTolerance || Math.abs(dstY - srcY) >= touchTolerance) {
            // The curve uses the anchor as its control point and ends at the midpoint between
            // anchor and finger, so consecutive segments join without a kink and the stroke stops
            // short of the last finger position. Example: anchor (0,0) and finger (10,4) give
            // quadTo(0,0, 5,2), and (10,4) becomes the next anchor.
            float cX = (dstX + srcX) / 2;
            float cY = (dstY + srcY) / 2;
            path.quadTo(srcX, srcY, cX, cY);//画曲线
            lastX = x;
            lastY = y;
        }
    }

    /**
     * 初始化默认颜色
     *
     * @return 颜色列表
     */
    private int[] getDefaultColors() {
        // Copies shadowColors into an array in list order; an empty list gives an empty array.
        int[] colors = new int[shadowColors.size()];
        for (int i = 0; i < shadowColors.size(); i++) colors[i] = shadowColors.get(i);
        return colors;
    }

    /**
     * Both paints get the same round, anti-aliased stroke setup with 20 px corner rounding, and
     * the later pen setters change only linePaint.
     */
    public void init(Context context) {
        this.context = context;
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(paintWidth);
        linePaint.setColor(penColor);
        linePaint.setPathEffect(new CornerPathEffect(20));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        cachePaint.setAntiAlias(true);
        cachePaint.setStyle(Paint.Style.STROKE);
        cachePaint.setStrokeWidth(paintWidth);
        cachePaint.setColor(penColor);
        cachePaint.setPathEffect(new CornerPathEffect(20));
        cachePaint.setStrokeCap(Paint.Cap.ROUND);
        cachePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * 获取获得bitmap
     */
    public Bitmap getBitMap() {
        // Captures what the view renders, meaning the bitmap plus any live path, through the
        // drawing cache. The immutable ARGB_8888 copy outlives the disabled cache, and the method
        // returns null when no cache was built.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap cache = getDrawingCache();
        Bitmap ret = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        setDrawingCacheEnabled(false);
        return ret;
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
        // Returns the stored list itself, not a copy.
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
    public TouchStateListener getTouch() {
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
    @SuppressLint("DrawAllocation")
    protected void onDraw(@NonNull Canvas canvas) {
        // The bitmap is drawn first, so the live path drawn after it appears above the committed
        // strokes.
        super.onDraw(canvas);
        //绘制贴图
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, cachePaint);
        // In clean mode the preview is red, and SRC_ATOP limits it to areas the canvas already
        // covers.
        if (clean) {
            linePaint.setColor(Color.RED);
            linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            linePaint.setStrokeWidth(cleanPaintWidth);
        } else {
            linePaint.setColor(penColor);
            linePaint.setXfermode(null);
            linePaint.setStrokeWidth(paintWidth);
        }
        canvas.drawPath(path, linePaint);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero dimension, so such sizes keep the old bitmap; any
        // other size change discards all committed strokes.
        if (w <= 0 || h <= 0) return;
        //创建一个画布
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        //画布背景颜色
        canvas.drawColor(backColor);
        // Cleared because the new bitmap holds no strokes.
        touched = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so its later events do not reach this
        // view.
        if (!canDrawLine) return false;

        // The listener gets true for every event, and on each move a false right after it.
        if (touchListener != null) touchListener.onTouchStateChanged(true);
        // getAction() is not masked, so secondary-finger pointer actions carry an index and match
        // no case; ACTION_MOVE and getX() follow the first pointer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startLine(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touched = true;
                if (touchListener != null) touchListener.onTouchStateChanged(false);
                moveLine(event);
                break;
            case MotionEvent.ACTION_UP:


                // The callback bitmap is built before the erase, so it holds this stroke alone in
                // penCleanColor on a transparent background; this view keeps no reference to it.
                if (clean) {
                    // 裁剪模式：
                    if (cleanCallback != null) {
                        // 1) 创建与当前 View 同尺寸的 ARGB 临时位图
                        Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        // 2) 把临时位图包装为 Canvas，使用同一条 path 画一遍颜色（不带 xfermode）
                        Canvas newCanvas = new Canvas(newBitmap);
                        // linePaint keeps the width set by the last onDraw, so the copied stroke
                        // matches the one about to be erased.
                        linePaint.setColor(penCleanColor);
                        linePaint.setXfermode(null);
                        newCanvas.drawPath(path, linePaint);
                        cleanCallback.onBitmapReady(newBitmap);
                    }
                    // 3) 后续对原始 canvas（this.canvas）执行 DST_OUT 清除
                    linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                } else {
                    // Normal commit: the pen colour with no xfermode paints the stroke onto the
                    // bitmap.
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(getPenColor());
                    linePaint.setXfermode(null);

                }
                // Both branches draw through the member canvas into the backing bitmap, not into
                // the onDraw canvas, and then reset the path so only the bitmap shows it. With
                // DST_OUT the bitmap loses alpha wherever the stroke falls.
                canvas.drawPath(path, linePaint);
                path.reset();

                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards the stroke without committing it.
                path.reset();
                break;
        }
        // Every handled event requests a redraw, so the live path follows the finger.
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

    /**
     * 是否是橡皮擦
     *
     * @param clean true/false
     */
    public void setClean(boolean clean) {
        this.clean = clean;
    }
    public void setCleanPaintWidth(int width) {

        // Non-positive widths fall back to 10, so setCleanPaintWidth(-5) stores 10; onDraw then
        // picks the width by mode on the next frame.
        this.cleanPaintWidth = (width <= 0) ? 10 : width;
        linePaint.setStrokeWidth(this.cleanPaintWidth);
        postInvalidate();

    }
    public void setPaintWidth(int width) {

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
        // Keeps the RGB of penColor and replaces its alpha; because onDraw reloads the colour from
        // penColor, the new alpha survives. Example: alpha 128 on opaque black gives 0x80000000.
        penColor = Color.argb(alpha, Color.red(penColor), Color.green(penColor), Color.blue(penColor));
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
        // Null or no colours removes the shader, and plain pen colour is used again.
        if (colors == null || colors.length == 0) {
            linePaint.setShader(null);
            return;
        }
        // LinearGradient needs at least two colours, so a single colour is doubled into a flat
        // gradient. The gradient runs vertically from y 0 to paintWidth/2 (integer division) and
        // repeats, so at width 8 the colours cycle every 4 px down the view.
        if (colors.length == 1) colors = new int[]{colors[0], colors[0]};
        //设置画笔颜色
        LinearGradient penShader = new LinearGradient(0.0F, 0.0F, 0.0F, paintWidth / 2, colors, null, Shader.TileMode.REPEAT);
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
    public void setTouch(TouchStateListener touchState){
        this.touchListener=touchState;
    }

    /**
     * With null no copy bitmap is built on ACTION_UP, but the erase still happens.
     */
    public void setiCleanCallback(BitmapCallback cleanCallback) {
        this.cleanCallback = cleanCallback;
    }

    /**
     * Unlike setCleanPaintWidth, this applies no fallback for non-positive values and requests no
     * redraw; onDraw uses the value on the next frame.
     */
    public void setmCleanPaintWidth(int cleanPaintWidth) {
        this.cleanPaintWidth = cleanPaintWidth;
    }

    /**
     * No fallback and no redraw; onDraw and any later setPenLinearShader call read the new value.
     */
    public void setmPaintWidth(int paintWidth) {
        this.paintWidth = paintWidth;
    }

    /**
     * Takes effect at the next clean-mode ACTION_UP that has a callback set.
     */
    public void setmPenCleanColor(int penCleanColor) {
        this.penCleanColor = penCleanColor;
    }

    public int getmCleanPaintWidth() {
        return cleanPaintWidth;
    }

    public int getmPaintWidth() {
        return paintWidth;
    }

    public int getmPenCleanColor() {
        return penCleanColor;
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
     * Called synchronously from onTouchEvent at a clean-mode ACTION_UP, before the stroke is
     * erased from the backing bitmap.
     */
    public interface BitmapCallback {
        /**
         * 当橡皮擦绘制完成后，回调返回只包含当前擦除路径的位图（透明背景）
         *
         * @param eraseBitmap 透明背景的位图，包含本次擦除路径
         */
        void onBitmapReady(Bitmap eraseBitmap);
    }
}
