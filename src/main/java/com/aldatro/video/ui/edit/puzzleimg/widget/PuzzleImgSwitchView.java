/*
 * Draws selection outlines over a puzzle canvas and reports which piece was tapped. setPuzzle
 * stores the model and canvas size and sizes the view to match. onDraw strokes each non-null shape
 * into an offscreen bitmap of the canvas size; each shape is inset from its seams and edges and
 * has rounded corners. It then draws that bitmap shrunk by the model's outer padding. onTouchEvent
 * maps an ACTION_UP position to fractions of the canvas size and passes the first shape containing
 * it to the listener set by setTouchCallback.
 */
package com.aldatro.video.ui.edit.puzzleimg.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.utils.MediaUtils2;

import java.util.List;

public class PuzzleImgSwitchView extends View {

    private Paint strokePaint;
    private PuzzleImgModel model;
    private Size size;

    /**
     * Stroke width in pixels (2dp). createShapePath also insets each point by half of it, so the
     * stroke falls inside the inset outline.
     */
    private int strokeWidth;

    public interface ShapeTouchListener {
        /**
         * shape touched
         * @param mode shape mode
         */
        void onShapeTouched(PuzzleImgModel.ShapeMode mode);
    }
    private ShapeTouchListener touchListener;

    public PuzzleImgSwitchView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * 根据Model创建每一块图片的框选路径
     *
     * @param mode 拼图块
     * @param size 画布尺寸
     * @return 框选路径
     */
    private Path createShapePath(PuzzleImgModel.ShapeMode mode, Size size) {
        Path path = new Path();

        if (null == size) {
            return path;
        }
        Puzzle.PuzzlePath pp = mode.getPath();

        for (int j = 0; j < pp.getPoints().size(); j++) {
            Point temp = pp.getPoints().get(j);
            // The padding ratio comes from the renderer singleton's model, not from this view's
            // model field.
            float paddingRatio = PuzzleBitmapRenderer.getInstance().getModel().getInnerPadding();

            float x = (float) temp.x;
            float y = (float) temp.y;

            Point shapePoint = mode.getCenter();

            // Each coordinate moves toward the shape center. Points on the canvas edge (0 or 1)
            // move by the whole padding ratio and seam points by half of it, so two pieces sharing
            // a seam leave a full padding gap, the same as at the edges. Half the stroke, as a
            // fraction of the shorter view side, is added on top. With padding 0.02, a 4px stroke
            // and a 1000px shorter side, x = 0 under a center of 0.25 becomes 0.022, and x = 0.5
            // above it becomes 0.488.
            if (x < shapePoint.x) {
                float xPaddingHalfRatio = x > 0 ? (paddingRatio / 2) : paddingRatio;

                x = x + (xPaddingHalfRatio + (strokeWidth / (Math.min(getWidth(), getHeight()) * 2f)));
            } else {
                float xPaddingHalfRatio = x < 1 ? (paddingRatio / 2) : paddingRatio;

                x = x - (xPaddingHalfRatio + (strokeWidth / (Math.min(getWidth(), getHeight()) * 2f)));
            }

            if (y < shapePoint.y) {
                float yPaddingHalfRatio = y > 0 ? (paddingRatio / 2) : paddingRatio;


                y = y + (yPaddingHalfRatio + (strokeWidth / (Math.min(getWidth(), getHeight()) * 2f)));
            } else {
                float yPaddingHalfRatio = y < 1 ? (paddingRatio / 2) : paddingRatio;

                y = y - (yPaddingHalfRatio + (strokeWidth / (Math.min(getWidth(), getHeight()) * 2f)));
            }

            // Scaling happens after the inset and uses the canvas size passed in, while the stroke
            // term above used the view's own size.
            x = x * (float) size.getWidth();
            y = y * (float) size.getHeight();

            if (j == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

        }
        path.close();
        return path;
    }

    /**
     * 初始化用于绘制框选线的描边画笔
     */
    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.select_color));
        strokePaint.setAntiAlias(true);
        strokeWidth = DensityUtils.dpToPx(2);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置拼图模型, 并按画布尺寸设置布局
     * @param model 图片配置
     * @param canvasSize 画布尺寸
     */
    public void setPuzzle(PuzzleImgModel model, Size canvasSize) {

        this.model = model;
        this.size = canvasSize;
        setLayoutParams(new ViewGroup.LayoutParams(canvasSize.getWidth(),canvasSize.getHeight()));
        postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (model == null || size == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        List<PuzzleImgModel.ShapeMode> modes = model.getShapeModes();

        if (modes.isEmpty()) {
            return;
        }

        // Shapes are stroked into a bitmap of the canvas size so the whole set can be drawn shrunk
        // by the outer padding in one step. A new bitmap is made on every draw.
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bCanvas = new Canvas(bitmap);

        for (PuzzleImgModel.ShapeMode mode : modes) {
            if (mode == null) {
                continue;
            }

            Path path = createShapePath(mode, size);

             // Corner radius is the model's corner ratio times half the shorter canvas side: a
             // ratio of 0.1 on a 1000x800 canvas gives 40px.
             strokePaint.setPathEffect(new CornerPathEffect((model.getCorners() * Math.min(size.getWidth(), size.getHeight()))/2f));
            bCanvas.drawPath(path, strokePaint);

        }
        if (model.getOutPadding() > 0f) {
            // The inset uses the longer side for both axes. At 1000x800 with outPadding 0.02 it is
            // 20px, and the bitmap is scaled into (20, 20, 980, 780).
            float outPaddingSize = Math.max(bitmap.getWidth(), bitmap.getHeight()) * model.getOutPadding();

            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(outPaddingSize, outPaddingSize, bitmap.getWidth() - outPaddingSize, bitmap.getHeight() - outPaddingSize), null);

        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is hit-tested. Returning true for every other action, ACTION_DOWN
        // included, keeps the gesture coming to this view so that its ACTION_UP arrives.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    if (size == null) {
                        return false;
                    }

                    List<PuzzleImgModel.ShapeMode> modes = model.getShapeModes();

                    if (modes.isEmpty()) {
                        return false;
                    }

                    Point point = new Point();

                    // Fractions of the canvas size are the same space as the shape points, so the
                    // point is tested against the polygons before any inset, and the first
                    // containing shape in list order wins.
                    point.x = event.getX() / size.getWidth();
                    point.y = event.getY() / size.getHeight();

                    for (PuzzleImgModel.ShapeMode mode : modes) {
                        if (MediaUtils2.isPointInPolygon(point, mode.getPath().getPoints())) {
                            touchListener.onShapeTouched(mode);
                            return false;
                        }
                    }
                }
                break;
        }
        return true;
    }

    public void setTouchCallback(ShapeTouchListener listener) {
        touchListener = listener;
    }
}
