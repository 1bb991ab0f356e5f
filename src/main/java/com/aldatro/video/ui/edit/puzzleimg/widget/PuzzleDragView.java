/*
 * Overlays the collage with a white outline of one shape. When moving is enabled, it turns touch
 * gestures into changes of the view's own translation, scale and rotation. The outline is stroked
 * into a view-sized mask bitmap using the same inset, corner rounding and outer padding as
 * PuzzleBitmapRenderer. That renderer's singleton supplies the current model, so nothing is drawn
 * until a render has stored one. setShape or setViewSize must size the layout and allocate the
 * mask before onDraw can draw. One finger drags, a second finger switches to pinch scaling with
 * rotation, and the results go out through the translation, scale and transform callbacks.
 */
package com.aldatro.video.ui.edit.puzzleimg.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.widget.JYVideoRelativeLayout;

public class PuzzleDragView extends JYVideoRelativeLayout {
    private static final int MODE_MOVE = 1;
    private static final int MODE_NONE = 0;
    private static final int MODE_SCALE = 2;


    private DragLayout.MoveListener moveListener;
    private DragLayout.TranslationCallback translationCallback;
    private DragLayout.ScaleCallback scaleCallback;
    private TransformCallback transformCallback;

    private Paint outlinePaint;
    private Paint borderPaint;

    private boolean showBorder = true;
    private boolean bubbleMode = false;
    private boolean canMove = false;
    private boolean dirty = false;

    private int minSize = 60;
    private int minHeight = 120;
    private int minWidth = 180;
    private int maxSize;
    private float scaleFactor = 1.0f;

    // 编辑框的边框
    private int borderWidth;

    /**
     * Holds one of the MODE_ constants; it is set when a finger goes down and cleared when any
     * finger lifts.
     */
    private int touchMode;
    /**
     * Raw screen coordinates are used because view-local ones would shift as the view itself is
     * translated.
     */
    private float lastRawX;
    private float lastRawY;
    private long downTime;
    /**
     * Accumulated offsets passed to setTranslationX/Y; each move adds the raw delta since the
     * previous event.
     */
    private float translationX;
    private float translationY;

    /**
     * Running scale, and rotation in degrees. initialDistance and initialAngle hold the previous
     * event's two-finger values, not the values from the start of the gesture.
     */
    private float scale = 1.0f;
    private float initialDistance;
    private float rotation;
    private float initialAngle;
    private boolean tapPending;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private Rect bounds;
    /**
     * A new Rect starts empty, so isTouchInside finds no point inside it until its bounds are set.
     */
    private Rect hitRect;
    private Size viewSize;
    private Rect tempRect;

    private PuzzleImgModel.ShapeMode shape;

    public PuzzleDragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PuzzleDragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Follows the renderer's buildPath and also pulls each vertex in by half the stroke width,
     * converted to unit coordinates by the shorter side. A 6 px stroke in a 1000x800 view adds 6 /
     * 1600 = 0.00375, so the stroke's outer edge falls roughly on the rendered shape's edge.
     */
    private Path buildShapePath(Size viewSize) {
        Path path = new Path();
        if (viewSize == null) return path;
        Puzzle.PuzzlePath puzzlePath = shape.getPath();

        for (int i = 0; i < puzzlePath.getPoints().size(); i++) {
            Point point = puzzlePath.getPoints().get(i);
            // Needs a render to have stored the model first; otherwise getModel returns null here.
            float borderWidth = PuzzleBitmapRenderer.getInstance().getModel().getInnerPadding();
            float viewX = (float) point.x;
            float viewY = (float) point.y;
            // Inset like the rendered shape, plus half the stroke width in unit coordinates
            if (viewX < shape.getCenter().x) {
                viewX += viewX > 0 ? borderWidth / 2 + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f) : borderWidth + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f);
            } else if (viewX < 1) {
                viewX -= borderWidth / 2 + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f);
            } else {
                viewX -= borderWidth + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f);
            }
            if (viewY < shape.getCenter().y) {
                viewY += viewY > 0 ? borderWidth / 2 + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f) : borderWidth + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f);
            } else if (viewY < 1) {
                viewY -= borderWidth / 2 + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f);
            } else {
                viewY -= borderWidth + this.borderWidth / (Math.min(getWidth(), getHeight()) * 2f);
            }
            viewX *= viewSize.getWidth();
            viewY *= viewSize.getHeight();
            if (i == 0) {
                path.moveTo(viewX, viewY);
            } else {
                path.lineTo(viewX, viewY);
            }
        }
        path.close();
        return path;
    }

    /**
     * Returns the angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to
     * 180.
     */
    private float getTwoFingerAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    private float getTwoFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void handleTouch(MotionEvent event) {
        // Masking drops the pointer index bits.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = MODE_MOVE;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                tapPending = true;
                downTime = System.currentTimeMillis();
                return;
            case MotionEvent.ACTION_UP:
            // Any finger lifting ends the whole gesture, so after the second finger goes up the
            // remaining finger does not drag until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = MODE_NONE;
                tapPending = false;
                TransformCallback transformCallback = this.transformCallback;
                if (transformCallback != null) {
                    transformCallback.onRelease();
                    return;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 10 px on either axis ends a pending tap.
                if (Math.abs(event.getRawX() - lastRawX) > 10.0f || Math.abs(event.getRawY() - lastRawY) > 10.0f) {
                    tapPending = false;
                }
                if (touchMode == MODE_MOVE) {
                    // Adds the raw delta and then advances the reference point, so each event only
                    // moves the view by what is new.
                    translationX = translationX + event.getRawX() - lastRawX;
                    translationY = translationY + event.getRawY() - lastRawY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    DragLayout.TranslationCallback translationCallback = this.translationCallback;
                    if (translationCallback != null) {
                        translationCallback.onTranslate(translationX, translationY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    if (this.transformCallback != null) {
                        this.transformCallback.onDrag(translationX, translationY);
                    }
                } else if (touchMode == MODE_SCALE) {
                    // A zero distance, with both fingers at one spot, would divide by zero, so the
                    // move is ignored.
                    if (this.initialDistance == 0) {
                        return;
                    }
                    float twoFingerDistance = getTwoFingerDistance(event);
                    // Scale changes by the ratio to the previous distance on each event. At scale
                    // 1.0, fingers going from 200 to 220 px apart give 1.1, and 220 becomes the
                    // new reference.
                    this.scale = this.scale * twoFingerDistance / this.initialDistance;
                    this.initialDistance = twoFingerDistance;
                    this.tapPending = false;
                    setScaleSize(this.scale);
                    DragLayout.ScaleCallback scaleCallback = this.scaleCallback;
                    if (scaleCallback != null) {
                        scaleCallback.onScale(this.scale);
                    }
                    // Adds the change in finger angle since the last event. A total above 360 or
                    // below -360 is pulled back by one turn, so 365 becomes 5.
                    float angle = this.rotation + getTwoFingerAngle(event) - this.initialAngle;
                    this.initialAngle = getTwoFingerAngle(event);
                    this.rotation = angle;
                    if (angle > 360.0f) {
                        this.rotation = angle - 360.0f;
                    }
                    if (this.rotation < -360.0f) {
                        this.rotation = this.rotation + 360.0f;
                    }
                    setRotation(this.rotation);
                    if (this.transformCallback != null) {
                        this.transformCallback.onTransform(this.scale, this.rotation);
                    }
                }
                // Called for every move in any mode, including moves after a finger has lifted.
                DragLayout.MoveListener moveListener = this.moveListener;
                if (moveListener != null) {
                    moveListener.onMove(event, this.rotation);
                    return;
                }
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger switches to scaling and records the starting distance and
                // angle used as the first reference.
                touchMode = MODE_SCALE;
                tapPending = false;
                initialDistance = getTwoFingerDistance(event);
                initialAngle = getTwoFingerAngle(event);
                return;
            default:
                return;
        }
    }

    private void init(Context context) {
        this.outlinePaint = new Paint();
        this.outlinePaint.setColor(Color.RED);
        this.outlinePaint.setStrokeWidth(5.0f);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.bounds = new Rect();
        this.hitRect = new Rect();
        this.tempRect = new Rect();
        this.maxSize = 500;
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(getResources().getColor(R.color.white));
        this.borderPaint.setAntiAlias(true);
        // The same 2 dp width strokes the outline and sets the extra inset in buildShapePath.
        this.borderWidth = DensityUtils.dpToPx(2.0f);
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    private void setScaleSize(float scale) {
        setScaleX(scale);
        setScaleY(scale);
        postInvalidate();
    }

    /**
     * Compares view-local coordinates against hitRect, truncated to whole pixels.
     */
    public boolean isTouchInside(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (hitRect.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    public void setShape(PuzzleImgModel.ShapeMode shapeMode, Size viewSize) {
        this.shape = shapeMode;
        setViewSize(viewSize);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewSize == null || viewSize.getHeight() <= 0 || viewSize.getWidth() <= 0) {
            return;
        }

        PuzzleImgModel model = PuzzleBitmapRenderer.getInstance().getModel();
        if (model == null) return;

        if (maskCanvas == null) return;
        // Cleared on each pass so an outline from an earlier shape or size does not remain.
        maskBitmap.eraseColor(Color.TRANSPARENT);

        if (shape != null) {
            Path path = buildShapePath(viewSize);
            Paint paintSrc = borderPaint;
            // Uses the renderer's radius formula, so the outline corners follow the rounded image
            // corners.
            paintSrc.setPathEffect(new CornerPathEffect(model.getCorners() * Math.min(viewSize.getWidth(), viewSize.getHeight()) / 2));
            maskCanvas.drawPath(path, paintSrc);
        }

        // Shrinks the mask exactly as render shrinks the collage, so the outline stays over the
        // padded image.
        if (model.getOutPadding() > 0) {
            float borderWidth = Math.max(maskBitmap.getWidth(), maskBitmap.getHeight()) * model.getOutPadding();
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new RectF(borderWidth, borderWidth, maskBitmap.getWidth() - borderWidth, maskBitmap.getHeight() - borderWidth), null);
        } else {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent offers less height than viewSize,
        // a very large bound lets the view measure taller than its parent.
        int atMostHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        // A missing viewSize also takes the large bound.
        if (this.viewSize == null || size < this.viewSize.getHeight()) {
            super.onMeasure(widthMeasureSpec, atMostHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With moving off, only events inside hitRect are consumed, and each one from down through
        // up reports onPress; events outside return false.
        if (!canMove) {
            if (isTouchInside(event)) {
                TransformCallback transformCallback = this.transformCallback;
                if (transformCallback != null) {
                    transformCallback.onPress();
                }
                return true;
            }
            return false;
        }
        handleTouch(event);
        return true;
    }

    public void setBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setBubble(boolean bubbleMode) {
        this.bubbleMode = bubbleMode;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

    /**
     * Clamped to at least twice minSize, so a value of 100 becomes 120.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        if (minHeight < this.minSize * 2) {
            this.minHeight = this.minSize * 2;
        }
    }

    /**
     * Clamped to at least three times minSize, so at least 180.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        if (minWidth < this.minSize * 3) {
            this.minWidth = this.minSize * 3;
        }
    }

    public void setOnTransformCallback(TransformCallback transformCallback) {
        this.transformCallback = transformCallback;
    }

    public void setOnTranslationCallback(DragLayout.TranslationCallback translationCallback) {
        this.translationCallback = translationCallback;
    }

    /**
     * Expects RelativeLayout parameters to exist already. Missing parameters, another parameter
     * type or a null size is logged and swallowed; viewSize is then assigned but the mask is not
     * reallocated.
     */
    @Override
    public void setViewSize(Size viewSize) {
        try {
            this.viewSize = viewSize;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width = viewSize.getWidth();
            layoutParams.height = viewSize.getHeight();
            setLayoutParams(layoutParams);

            // The mask is replaced on every call to match the new layout size.
            maskBitmap = Bitmap.createBitmap(this.viewSize.getWidth(), this.viewSize.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            postInvalidate();
        } catch (Exception e) {
            LogUtils.exception("MoveLinearLayout", e);
        }
    }

    /**
     * onDrag carries the accumulated translation and onRelease fires when any finger lifts.
     * onTransform carries scale and rotation in degrees, and onPress fires for touches inside
     * hitRect while moving is off.
     */
    public interface TransformCallback {
        void onDrag(float translationX, float translationY);

        void onPress();

        void onRelease();

        void onTransform(float scale, float rotation);
    }
}
