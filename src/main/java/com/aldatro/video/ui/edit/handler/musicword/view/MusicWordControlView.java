/*
 * Draws a white stroked selection rectangle around the current lyric bitmap and turns touches into
 * move, scale and rotate callbacks. updateBounds sizes the rectangle from the last bitmap built by
 * MusicTextBitmapBuilder and the first subtitle's normalized centre, scaled to the video preview
 * size, then requests a redraw. onTouchEvent sends one-finger events to handleSingleTouch, which
 * reports raw-screen steps through onMove. It sends two-finger events to handleMultiTouch, which
 * reports per-step scale ratios and angle changes through onScaleRotate. The multiTouching flag
 * stops a finger left down after a pinch from being read as a move until it lifts.
 */
package com.aldatro.video.ui.edit.handler.musicword.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.imagefix.EditModels;
import com.aldatro.video.ui.edit.handler.lyrics.MusicTextBitmapBuilder;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MusicText;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

public class MusicWordControlView extends View {

    private TransformTouchEventListener transformListener;
    private MusicText musicText;
    private Paint paint = new Paint();
    private RectF bounds;
    /**
     * Set to 1.5dp in pixels by initPaint. It is used both as the paint width and to pad the
     * rectangle outward.
     */
    private float strokeWidth = 1f;
    /**
     * Set whenever two pointers are down and cleared on the final ACTION_UP or a fresh
     * single-finger down.
     */
    private boolean multiTouching = false;
    private double totalMoved = 0;
    private double pinchStartDistance;// 系统触发双指 缩放事件的时候的距离
    private double currentDistance;
    private float touchX;
    private float touchY;
    /**
     * Vector from pointer 1 to pointer 0 at the last pinch step. Its angle is the baseline for the
     * next rotation delta.
     */
    private final PointF pinchVector = new PointF();
    /**
     * 存储上次触摸的位置，用于计算位移
     */
    private final PointF lastTouch = new PointF(0, 0);
    /**
     * 存储当前的触摸位置，用于计算位移
     */
    private final PointF currentTouch = new PointF(0, 0);
    /**
     * Latches true once a single step turns more than 3 degrees, so small angle jitter is reported
     * as 0 until the gesture clearly rotates. It is cleared when the last finger lifts.
     */
    private boolean rotating = false;

    public MusicWordControlView(Context context){
        super(context);

        initPaint();
    }

    /**
     *
     * 初始化画笔
     */
    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        strokeWidth = DensityUtils.dp2px(getContext(), 1.5f);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * 处理单指事件
     *
     * @see #onTouchEvent
     */
    private void handleSingleTouch(MotionEvent event) {
        // After a pinch, the remaining single-finger events are swallowed until ACTION_UP, so
        // lifting one finger does not make the text jump.
        if (multiTouching) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                multiTouching = false;
                rotating = false;
            }
            return;
        }
        // Raw screen coordinates keep the deltas independent of this view's own position on
        // screen.
        touchX = event.getRawX();
        touchY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouch.set(touchX, touchY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                totalMoved += Math.sqrt(Math.pow(touchX - lastTouch.x, 2) + Math.pow(touchY - lastTouch.y, 2));
                currentTouch.set(touchX, touchY);

                // No null check is needed here because onTouchEvent returns before reaching this
                // point when the listener is null.
                transformListener.onMove(lastTouch,currentTouch);
                // Moving lastTouch forward after each report makes every onMove an incremental
                // step rather than an offset from the down point.
                lastTouch.set(touchX, touchY);
                break;
            }
        }
    }


    /**
     * 双指事件
     */
    private void handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                // Baseline distance for the first scale ratio of this pinch.
                pinchStartDistance = Math.sqrt(x * x + y * y);
                pinchVector.set(x, y);// 多指触碰事件的开始点
                break;
            case MotionEvent.ACTION_MOVE:
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                    x = event.getX(0) - event.getX(1);
                    y = event.getY(0) - event.getY(1);

                    // 先将向量转为弧度值，然后再转为角度值
                    float degrees1 = (float) Math
                            .toDegrees(Math.atan2(pinchVector.x, pinchVector.y));
                    // 当前的向量 (2 点)
                    pinchVector.set(x, y);
                    // 先将向量转为弧度值，然后再转为角度值
                    float degrees2 = (float) Math
                            .toDegrees(Math.atan2(pinchVector.x, pinchVector.y));

                    currentDistance = Math.sqrt(x * x + y * y);
                    // Ratio to the previous step's distance; for example, fingers moving from 200
                    // px to 220 px apart give 1.1. The baseline is reset afterwards, so listeners
                    // receive per-step factors to multiply together.
                    float scale = (float) (currentDistance / pinchStartDistance);
                    float deltaAngle = degrees2 - degrees1;
                    // Wraps the delta across the atan2 seam: going from 179 to -179 degrees first
                    // gives -358, which is corrected to +2.
                    if (deltaAngle > 180f) deltaAngle -= 360f; else if (deltaAngle < -180f) deltaAngle += 360f;

                    rotating |= Math.abs(deltaAngle) > 3f;
                    if (!rotating) deltaAngle = 0;
                    if (transformListener != null) {
                        transformListener.onScaleRotate(scale, deltaAngle);
                    }
                    // 缩放完成之后重新设置 距离 (当有缩放事件的时候 记得 更新初始的 这个 pinchStartDistance 距离)
                    pinchStartDistance = currentDistance;
                    pinchVector.set(x, y);
                }
                break;
        }
    }


    /**
     * 根据当前歌词位图和第一条字幕的位置计算选中框
     */
    public void updateBounds(TemplateMediaAssetsComposition assets, MediaAssetsComposition.AttachedMusic attachedMusic, long finalCurrentTimeRole) {
        // Returns early when there is no lyric text, no subtitle entries, no last result or no
        // bitmap. Any earlier bounds are kept in those cases.
        musicText = attachedMusic.musicText;

        if (musicText == null || musicText.videoTextEntities.isEmpty()) {
            return;
        }

        EditModels.ClipSettings lastResult = MusicTextBitmapBuilder.getInstance().getLastResult();
        if (lastResult == null) {
            return;
        }

        Bitmap bitmap = lastResult.bitmap;
        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // For musicText3, only 60% of the bitmap height counts; for example, 200 px becomes 120
        // px, and the int compound assignment truncates.
        if (musicText.animTypeId == AnimType.musicText3.getId()) { // 只取位图 60% 的高度
            height *= 0.6f;
        }

        Size size = assets.getVideoPreviewSize();
        // Bitmap size as a fraction of the preview, in the same normalized units as the subtitle
        // centre.
        float widthPercent = width / (float) size.getWidth();
        float heightPercent = height / (float) size.getHeight();

        Point center = musicText.videoTextEntities.get(0).getPosition();

        bounds = new RectF();
        // Centre minus half the relative size, scaled back to pixels. For example, centre.x 0.5
        // and width 300 on a 1080-wide preview give left = (0.5 - 0.1389) * 1080 = 390.
        float left = (float) ((center.x - widthPercent / 2f) * size.getWidth());
        float top = (float) ((center.y - heightPercent / 2f) * size.getHeight());

        if (musicText.animTypeId == AnimType.musicText2.getId()) { // 选中框从 5% 高度处开始，到 60% 高度处结束
            // The frame is padded by one stroke width on the left and top and by two on the right
            // and bottom.
            bounds.set(left - strokeWidth, top - strokeWidth + height * 0.05f, left + width + 2 * strokeWidth, top + height * 0.6f + 2 * strokeWidth);
        } else {
            bounds.set(left - strokeWidth, top - strokeWidth, left + width + 2 * strokeWidth, top + height + 2 * strokeWidth);
        }

        // postInvalidate lets this method be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (musicText == null) {
            return;
        }
        if (bounds == null) {
            return;
        }

        canvas.drawRect(bounds, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches are not consumed, so they fall through to the views beneath.
        if (null == transformListener) {
            return false;
        }
        //触摸点个数
        final int pointerCount = event.getPointerCount();
        // Three or more pointers are ignored and not consumed.
        if (pointerCount > 2) {
            return false;
        }
        // A fresh single-finger down clears any pinch state left over from an earlier gesture.
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) && pointerCount == 1) {
            multiTouching = false;
        }

        if (pointerCount == 2) {
            multiTouching = true;
            handleMultiTouch(event);
        } else {
            handleSingleTouch(event);
        }

        return true;
    }


    /**
     * 设置变换事件监听, 不设置则没有变换操作
     *
     * @param listener 变换事件监听
     */
    public void setTransformTouchEventListener(TransformTouchEventListener listener) {
        this.transformListener = listener;
    }

    /**
     * onMove receives raw-screen points from consecutive single-finger moves. onScaleRotate
     * receives a per-step scale factor and a wrapped angle delta in degrees, which stays 0 until
     * rotation passes the 3 degree threshold.
     */
    public interface TransformTouchEventListener {
        /**
         * 产生移动事件
         *
         * @param from 手指移动的初始位置
         * @param to   手指移动的最终位置
         */
        void onMove(PointF from, PointF to);

        /**
         * 产生缩放事件
         *
         * @param scale 缩放比例, 小于1表示缩小，大于1表示放大
         * @param deltaSs 旋转角度（度）
         */
        void onScaleRotate(float scale, float deltaSs);
    }

}
