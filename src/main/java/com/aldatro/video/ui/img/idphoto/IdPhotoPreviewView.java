/*
 * Renders a fixed-aspect ID photo canvas: the background color, then the cut-out person bitmap
 * placed by a matrix that pinch and drag gestures adjust. The matrix works in units of the view
 * height, and drawContent scales it by the target height, so one placement serves both the preview
 * and exportBitmap at any size of the same aspect. setBitmap takes the starting fit from the
 * fitter and records its scale as baseScale, which bounds zooming; resetMatrix returns to that
 * fit. Dashed reference lines show only while a finger is down.
 */
package com.aldatro.video.ui.img.idphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 抠图预览：固定规格比例画布，填充背景色和人物，交互时叠加构图参考线。
 * 双指缩放（{@link ScaleGestureDetector}）+ 拖拽（{@link Matrix#postTranslate}）调整人像位置与大小。
 */
public class IdPhotoPreviewView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * fitMatrix is the starting placement, matrix the user's current one, and drawMatrix scratch
     * space reused on each draw.
     */
    private final Matrix fitMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Width divided by height; the default is 1:1.4.
     */
    private float aspect = 1.0f / 1.4f;
    private PhotoColor photoBackground = PhotoColor.WHITE;
    private float baseScale = 1f;
    private float lastTouchX, lastTouchY;
    private boolean touching;

    public IdPhotoPreviewView(Context context) {
        this(context, null);
    }

    public IdPhotoPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        guidePaint.setColor(0x98FFFFFF);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the zoom to 0.4–3 times baseScale: with baseScale 0.5 and current 1.4,
                // factor 1.2 would reach 1.68, so it becomes 1.5 / 1.4 ≈ 1.07.
                float current = getScale();
                float factor = detector.getScaleFactor();
                float target = current * factor;
                float min = baseScale * 0.4f;
                float max = baseScale * 3.0f;
                if (target < min) {
                    factor = min / current;
                } else if (target > max) {
                    factor = max / current;
                }
                float h = getHeight();
                // The focus point is divided by the height to match the matrix's units.
                matrix.postScale(factor, factor, detector.getFocusX() / h, detector.getFocusY() / h);
                invalidate();
                return true;
            }
        });
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
        requestLayout();
        invalidate();
    }

    public void setPhotoBackground(PhotoColor color) {
        photoBackground = color;
        invalidate();
    }

    public PhotoColor getPhotoBackground() {
        return photoBackground;
    }

    public void setBitmap(Bitmap bitmap, LuaGlyphList fitter) {
        this.bitmap = bitmap;
        // Computed with the current aspect, so setAspect should come before setBitmap for the fit
        // to match the canvas.
        fitMatrix.set(fitter.computeFitMatrix(aspect));
        float[] values = new float[9];
        fitMatrix.getValues(values);
        baseScale = values[0];
        resetMatrix();
    }

    /**
     * 重置为默认适配位置/大小。
     */
    public void resetMatrix() {
        matrix.set(fitMatrix);
        invalidate();
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0];
    }

    /**
     * 按与预览画布相同的比例渲染（背景 + 透明人物，无引导线），导出全尺寸图片用。
     */
    public Bitmap exportBitmap(int width, int height) {
        // Keep width and height at the preview's aspect; since placement scales by height only,
        // another ratio shows more or less background at the sides.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 先铺白底，再绘制背景色与人物，避免导出透明
        canvas.drawColor(Color.WHITE);
        drawContent(canvas, width, height);
        return output;
    }

    private void drawContent(Canvas canvas, float width, float height) {
        photoBackground.drawBackground(canvas, width, height, backgroundPaint);
        if (bitmap == null) return;
        drawMatrix.set(matrix);
        // Converts height units to pixels: a translation of 0.1 becomes 140px on a 1400px-tall
        // canvas.
        drawMatrix.postScale(height, height);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas, getWidth(), getHeight());
        // 构图参考线：仅在交互时显示
        if (touching && bitmap != null) {
            float h = getHeight();
            // Lines at 10% and 68% of the height, plus a vertical center line.
            canvas.drawLine(0, h * 0.10f, getWidth(), h * 0.10f, guidePaint);
            canvas.drawLine(0, h * 0.68f, getWidth(), h * 0.68f, guidePaint);
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, guidePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // 按 aspect 在可用空间内最大适配
        int ph = Math.round(w / aspect);
        // Fits the largest box of the aspect: 1080x1200 at 1/1.4 would need 1512 high, so the
        // width becomes round(1200 / 1.4) = 857 and the height 1200.
        if (ph > h) {
            w = Math.round(h * aspect);
            ph = h;
        }
        setMeasuredDimension(w, ph);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the event is not consumed, so touches pass to other views.
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                touching = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起手指时改用剩下的手指作为拖拽基准
                int remaining = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        ? (event.getActionIndex() == 0 ? 1 : 0) : event.getActionIndex();
                // On pointer down the new finger becomes the base; on pointer up, pointer 1 takes
                // over if index 0 lifted, otherwise pointer 0, so the next drag step does not
                // jump.
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no active pinch; the delta is divided by the
                // height to stay in matrix units.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float h = getHeight();
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    matrix.postTranslate(dx / h, dy / h);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                break;
        }
        return true;
    }
}
