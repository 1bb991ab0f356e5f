/*
 * Touch-driven doodle canvas. Each touch-down pushes a new stroke entry onto the undo stack, and
 * moves then extend it either as a smoothed line or as a trail of stamped effect images. Outside
 * eraser mode, touch-up adds optional arrow heads to the current path. onDraw paints the cache
 * bitmap and then every undo-stack entry, so undo and redo only move entries between the two
 * stacks and repaint. The cache bitmap is created in onSizeChanged and must exist before drawing
 * or export. saveBitmap renders the same content off-screen, trims it to the drawn pixels and
 * writes a PNG.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.BitmapUtils2;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.DoodlePaintBean;
import com.aldatro.video.ui.edit.data.DoodleUtils;
import com.aldatro.video.widget.sign.LinePathView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DoodleDrawView extends View {
    private static final String TAG = DoodleDrawView.class.getSimpleName();

    /**
     * Receives stroke and history events: onDrawn after every onDraw, onUndoRedoChanged after
     * undo, redo and each touch-up, and the raw touch points on down and move.
     */
    public interface DoodleDrawCallback {
        void onDrawn(Boolean touched);

        void onUndoRedoChanged(boolean canUndo, boolean canRedo);
        /**
         * 按下
         * */
        void onTouchDown(PointF point);
        /**
         * 移动
         * */
        void onTouchMove(PointF point);
        /**
         * 抬起
         * */
        void onTouchUp();

    }

    private DoodleDrawCallback onDrawCallback;
    public void setOnDrawCallback(DoodleDrawCallback callback) {
        this.onDrawCallback = callback;
    }

    /**
     * Brush settings read here: paint, arrow flags, effect image paths, order and offset. This
     * stays null until setPaintBean is called, unless it was passed to the constructor.
     */
    private DoodlePaintBean currentBean;
    private Context context;
    private int mode = 0; // 0:正常模式 1:橡皮模式
    private int pathMode = 0; //0:connect 1:material
    /**
     * Background layer drawn under all strokes; it is recreated and filled with backgroundColor on
     * every size change.
     */
    private Bitmap cacheBitmap;
    private final Paint cachePaint = new Paint();
    private Canvas cacheCanvas;
    private Paint gesturePaint = new Paint();
    private Paint eraserPaint = new Paint();
    private LinePathView.TouchCallback touchListener;
    private Path path = new Path();
    private List<DoodlePaintBean.MaterialPath> materialPaths = new ArrayList<>();
    /**
     * Strokes currently shown, oldest first; during a gesture the last entry is the stroke being
     * drawn.
     */
    private final List<DoodlePaintBean> undoStack = new ArrayList<>();
    /**
     * Strokes removed by undo, newest last; redo takes from the end.
     */
    private final List<DoodlePaintBean> redoStack = new ArrayList<>();
    private boolean touched = false;
    private int strokeWidth = 20;
    private int strokeColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean touchEnabled = true;
    private float downX = 0;
    private float downY = 0;
    private float lastX;
    private float lastY;
    private float spacing = 0;
    private int counter = 0;
    private boolean drawing = false;
    private PointF downPoint = new PointF();
    private Bitmap rightArrowIcon, leftArrowIcon;
    /**
     * The left arrow runs from leftArrowStart to leftArrowEnd, the touch-down point; a start of
     * (-1,-1) marks that arrow as not yet placed.
     */
    private PointF leftArrowEnd = new PointF(), leftArrowStart = new PointF();
    private PointF rightArrowStart = new PointF(), rightArrowEnd = new PointF();
    private List<Integer> shadowColors = new ArrayList<>();
    /**
     * Decoded effect images keyed by file path. A path whose decode returned null is retried by
     * the next loadImages call.
     */
    private HashMap<String, Bitmap> effectBitmaps = new HashMap<>();
    /**
     * Index of the last image used in sequential order. Because it starts at 0, the first stamp
     * uses the second image when there are several; with one image it wraps back to 0.
     */
    private int effectIndex = 0;

    public DoodleDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoodleDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DoodleDrawView(Context context, DoodlePaintBean currentBean) {
        super(context);
        this.currentBean = currentBean;
        init(context);
    }

    /**
     * 裁剪画笔所占区域边缘
     */
    private Bitmap cropBitmap(Bitmap bmp, int padding, Rect cropRect) {
        // Scans rows from the top and bottom, and columns from the left and right, for the first
        // pixel that differs from backgroundColor. It widens that box by padding (a negative
        // padding counts as 0), clamps it to the bitmap, stores it inclusively in cropRect and
        // copies that region. Example: content in columns 40..120 of a 200px bitmap with padding 5
        // gives left 35, right 125 and a 91px-wide copy. If every pixel equals backgroundColor,
        // the edges stay 0 and the copy is the top-left (padding+1) square.
        int h = bmp.getHeight();
        int w = bmp.getWidth();

        int leftCrop = 0, topCrop = 0, rightCrop = 0, bottomCrop = 0;
        boolean fined;
        int[] pixels;

        // 上边
        pixels = new int[w];
        for (int y = 0; y < h; ++y) {
            bmp.getPixels(pixels, 0, w, 0, y, w, 1);
            fined = false;
            for (int x = 0; x < w; ++x) {
                if (pixels[x] != backgroundColor) {
                    topCrop = y;
                    fined = true;
                    break;
                }
            }
            if (fined)
                break;
        }
        // 下边
        for (int y = h - 1; y >= 0; --y) {
            bmp.getPixels(pixels, 0, w, 0, y, w, 1);
            fined = false;
            for (int x = 0; x < w; ++x) {
                if (pixels[x] != backgroundColor) {
                    bottomCrop = y;
                    fined = true;
                    break;
                }
            }
            if (fined)
                break;
        }
        // 左边
        pixels = new int[h];
        for (int x = 0; x < w; ++x) {
            bmp.getPixels(pixels, 0, 1, x, 0, 1, h);
            fined = false;
            for (int y = 0; y < h; ++y) {
                if (pixels[y] != backgroundColor) {
                    leftCrop = x;
                    fined = true;
                    break;
                }
            }
            if (fined)
                break;
        }
        // 右边
        for (int x = w - 1; x > 0; --x) {
            bmp.getPixels(pixels, 0, 1, x, 0, 1, h);
            fined = false;
            for (int y = 0; y < h; ++y) {
                if (pixels[y] != backgroundColor) {
                    rightCrop = x;
                    fined = true;
                    break;
                }
            }
            if (fined)
                break;
        }

        if (padding < 0) {
            padding = 0;
        }

        leftCrop = leftCrop - padding;
        topCrop = topCrop - padding;
        rightCrop = rightCrop + padding;
        bottomCrop = bottomCrop + padding;

        if (leftCrop < 0) {
            leftCrop = 0;
        }
        if (topCrop < 0) {
            topCrop = 0;
        }
        if (rightCrop > w - 1) {
            rightCrop = w - 1;
        }
        if (bottomCrop > h - 1) {
            bottomCrop = h - 1;
        }

        cropRect.left = leftCrop;
        cropRect.top = topCrop;
        cropRect.right = rightCrop;
        cropRect.bottom = bottomCrop;

        return Bitmap.createBitmap(bmp, leftCrop, topCrop, rightCrop - leftCrop + 1, bottomCrop - topCrop + 1);
    }


    /**
     * Appends arrow heads to the current path only when the bean asks for them and that arrow's
     * start was placed during the gesture. Head size is 1.2 times the stroke width, converted from
     * dp to pixels.
     */
    private void drawArrows() {
        if (currentBean.rightArrow && !(rightArrowStart.x == -1 && rightArrowStart.y == -1)) {
            DoodleUtils.createRightArrow(path, rightArrowStart.x, rightArrowStart.y, rightArrowEnd.x, rightArrowEnd.y, DensityUtils.dip2px(getContext(), gesturePaint.getStrokeWidth() * 1.2f));
        }
        if (currentBean.leftArrow && !(leftArrowStart.x == -1 && leftArrowStart.y == -1)) {
            DoodleUtils.createLeftArrow(path, leftArrowStart.x, leftArrowStart.y, leftArrowEnd.x, leftArrowEnd.y, DensityUtils.dip2px(getContext(), gesturePaint.getStrokeWidth() * 1.2f));
        }
    }

    /**
     * 绘制内容
     */
    private void drawContent(Canvas canvas) {
        // The cache layer is drawn first, then each stroke in undo-stack order so later strokes
        // paint over earlier ones; eraser entries use a CLEAR paint and remove what was drawn
        // before them on this canvas.
        canvas.drawBitmap(cacheBitmap, 0, 0, cachePaint);
        for (DoodlePaintBean bean : undoStack) {
            if (bean.path != null) {
                canvas.drawPath(bean.path, bean.paint);
            }
            if (bean.materialPath != null && !bean.materialPath.isEmpty()) {
                for (DoodlePaintBean.MaterialPath item : bean.materialPath) {
                    Bitmap bitmap = item.bitmap;
                    // Stamps without a bitmap are skipped. Each stamp is centred on its point: a
                    // 40x20 bitmap at (100,50) covers x 80..120 and y 40..60.
                    if (bitmap != null) {
                        //bitmap宽度
                        int ww = bitmap.getWidth();
                        //bitmap高度
                        int hh = bitmap.getHeight();
                        //bitmap左边
                        float left = item.point.x - ww / 2f;
                        float top = item.point.y - hh / 2f;
                        float right = left + ww;
                        float bottom = top + hh;
                        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        RectF rectF = new RectF(left, top, right, bottom);
                        canvas.drawBitmap(bitmap, rect, rectF, null);
                    }
                }
            }
        }
    }

    /**
     * Decodes every image path of the current bean that is not cached yet. Images cached for an
     * earlier bean stay until clear().
     */
    private void loadImages() {
        if (currentBean == null) {
            return;
        }
        List<String> imgPaths = currentBean.imgPaths;
        if (imgPaths == null) {
            return;
        }
        for (String path : imgPaths) {
            if (effectBitmaps.get(path) != null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            effectBitmaps.put(path, bitmap);
        }
    }

    /**
     * Order 0 cycles through imgPaths from the second entry and wraps to 0; any other order picks
     * a random index. An empty list or a null bean makes the lookup throw, which is caught and
     * logged, so null is returned; null also comes back for an image that failed to decode.
     */
    private Bitmap getNextEffectBitmap() {
        try {
            List<String> imgPaths = currentBean.imgPaths;
            if (imgPaths == null) {
                return null;
            }
            if (currentBean.order == 0) {
                //顺序
                effectIndex++;
                if (effectIndex > imgPaths.size() - 1) {
                    effectIndex = 0;
                }
                return effectBitmaps.get(currentBean.imgPaths.get(effectIndex));
            } else {
                //随机
                int index = new Random().nextInt(currentBean.imgPaths.size());
                return effectBitmaps.get(currentBean.imgPaths.get(index));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 开始绘制路径
     */
    private void startPath(MotionEvent event) {
        // Each gesture gets a fresh Path and stamp list, and the bean pushed here holds these same
        // objects, so later movePath calls fill the stroke already on the undo stack. Each bean
        // gets a copy of the current paint, so later setter calls do not restyle finished strokes.
        path = new Path();
        materialPaths = new ArrayList<>();
        if (mode != 1) {
            if (pathMode == 0) {
                undoStack.add(new DoodlePaintBean(path, new Paint(gesturePaint), false));
            } else {
                undoStack.add(new DoodlePaintBean(materialPaths, new Paint(gesturePaint)));
            }
        } else {
            undoStack.add(new DoodlePaintBean(path, new Paint(eraserPaint), true));
        }
        path.reset();
        lastX = event.getX();
        lastY = event.getY();
        path.moveTo(lastX, lastY);
    }

    /**
     * 绘制线条
     */
    private void movePath(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        float xx = Math.abs(eventX - lastX);
        float yy = Math.abs(eventY - lastY);
        // leftArrowStart stays (-1,-1) from touch-down until the first point 10px or more from the
        // touch-down point on either axis. That point becomes the left arrow's start, paired with
        // the touch-down point. rightArrowStart then starts at the touch-down point and tracks the
        // last path point on every move of 10px or more, so the right arrow follows the final
        // segment.
        if (leftArrowStart.x == leftArrowStart.y && leftArrowStart.x == -1) {
            if (Math.abs(eventX - leftArrowEnd.x) >= 10 || Math.abs(eventY - leftArrowEnd.y) >= 10) {
                leftArrowStart.set(event.getX(), event.getY());
                if (rightArrowStart.x == -1 && rightArrowStart.y == -1) {
                    rightArrowStart.set(leftArrowEnd.x, leftArrowEnd.y);
                }
            }
        }
        if (xx >= 10 || yy >= 10) {
            rightArrowStart.set(lastX, lastY);
        }
        // Line and eraser strokes are smoothed. A move of at least 3px on either axis adds a
        // quadratic curve with the previous point as control and the midpoint as end: last (0,0)
        // and event (10,4) give quadTo(0,0,5,2). Smaller moves are dropped, and the next move is
        // measured from the same point.
        if (pathMode == 0 || mode == 1) {
            if (xx >= 3 || yy >= 3) {
                //起点+终点除以2
                float cX = (eventX + lastX) / 2;
                float cY = (eventY + lastY) / 2;
                path.quadTo(lastX, lastY, cX, cY);
                lastX = eventX;
                lastY = eventY;
            }
        } else {
            DoodlePaintBean.MaterialPath materialPath = new DoodlePaintBean.MaterialPath();
            // Stamp spacing is 32 times strokeWidth/10, truncated: a 20px stroke gives 64, so a
            // stamp is placed only after a 64px move on either axis. When no image is available
            // the last point does not advance.
            float min = (int) (32 * (gesturePaint.getStrokeWidth() / 10f));
            if (xx >= min || yy >= min) {
                Bitmap bitmap = getNextEffectBitmap();
                if (bitmap != null) {
                    // The scale makes the stamp's width, with the bean's offset added as a
                    // fraction, equal to min times strokeWidth/10. Example: a 100px image, offset
                    // 0.5 and a 20px stroke give width 150, v about 2.34 and scale about 0.85, so
                    // the stamp is about 85px wide.
                    int width = (int) ((bitmap.getWidth() * (currentBean.offset + 1)));
                    float v = width / min;
                    materialPath.scale = gesturePaint.getStrokeWidth() / (10f * v);
                    // Direction of the move in degrees, with 0 pointing right and 90 pointing down
                    // in screen coordinates. The stamp is placed at the previous point and rotated
                    // by this angle.
                    float angle = ((float) (Math.atan2(eventY - lastY, eventX - lastX) * 180.0 / Math.PI));
                    materialPath.point = new PointF(lastX, lastY);
                    materialPath.angle = angle;
                    materialPath.bitmap = BitmapUtils2.scaleBitmap(bitmap, materialPath.scale, false);
                    materialPath.bitmap = BitmapUtils2.rotateBitmapWithRecycle(materialPath.bitmap, materialPath.angle, false);
                    materialPaths.add(materialPath);
                    lastX = eventX;
                    lastY = eventY;
                }
            }

        }
    }

    /**
     * 清除画笔
     */
    public void clear() {
        // Drops every stroke and cached effect image and restarts the sequence. It neither
        // repaints nor notifies the callback, and stamps come back null until setPaintBean reloads
        // the images.
        undoStack.clear();
        redoStack.clear();
        this.effectBitmaps.clear();
        this.effectIndex = 0;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * 初始化方法
     */
    public void init(Context context) {
        // When called from the two attribute-set constructors, currentBean is still null, so no
        // images load and the default round black 20px stroke is used until setPaintBean.
        this.context = context;
        rightArrowIcon = BitmapFactory.decodeResource(getResources(), 2131231179);
        leftArrowIcon = BitmapFactory.decodeResource(getResources(), 2131231177);
        loadImages();
        // 手势画笔
        if (currentBean != null) {
            gesturePaint = new Paint(currentBean.paint);
        } else {
            gesturePaint.setAntiAlias(true);
            gesturePaint.setStyle(Paint.Style.STROKE);
            gesturePaint.setStrokeWidth(strokeWidth);
            gesturePaint.setColor(strokeColor);
            gesturePaint.setPathEffect(new CornerPathEffect(20));
            gesturePaint.setStrokeCap(Paint.Cap.ROUND);
            gesturePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        // 橡皮画笔
        eraserPaint = new Paint();
        eraserPaint.setColor(Color.WHITE);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 缓存画笔
        cachePaint.setAntiAlias(true);
        cachePaint.setStyle(Paint.Style.STROKE);
        cachePaint.setStrokeWidth(strokeWidth);
        cachePaint.setColor(strokeColor);
        cachePaint.setPathEffect(new CornerPathEffect(20));
        cachePaint.setStrokeCap(Paint.Cap.ROUND);
        cachePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Bitmap getBitMap() {
        // Renders the same content as onDraw into a new view-sized ARGB_8888 bitmap. The view must
        // be laid out, since createBitmap throws on a zero width or height, and cacheBitmap must
        // exist.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawContent(canvas);
        return bitmap;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    public int getMode() {
        return mode;
    }

    public int getPathMode() {
        return pathMode;
    }

    public List<Integer> getShadowColors() {
        return shadowColors;
    }

    public LinePathView.TouchCallback getTouch() {
        return touchListener;
    }

    public boolean getTouched() {
        return touched;
    }

    /**
     * 重做
     */
    public void redo() {
        // Moves the newest undone stroke back to the end of the undo stack. The callback hears the
        // new availability even when there was nothing to redo.
        if (!redoStack.isEmpty()) {
            DoodlePaintBean bean = redoStack.get(redoStack.size() - 1);
            redoStack.remove(bean);
            undoStack.add(bean);
            postInvalidate();
        }
        if (onDrawCallback != null) {
            onDrawCallback.onUndoRedoChanged(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
    }

    /**
     * 撤回
     */
    public void undo() {
        // Moves the newest stroke onto the redo stack and repaints; undo then redo restores the
        // same entry with its own paint.
        if (!undoStack.isEmpty()) {
            DoodlePaintBean bean = undoStack.get(undoStack.size() - 1);
            undoStack.remove(bean);
            redoStack.add(bean);
            postInvalidate();
        }
        if (onDrawCallback != null) {
            onDrawCallback.onUndoRedoChanged(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
    }

    /**
     * Caches any new effect images and replaces the live paint with a copy of the bean's paint,
     * discarding settings made through the setters. Strokes already drawn keep their own paints.
     * The view is also switched to a software layer.
     */
    public void setPaintBean(DoodlePaintBean paintBean) {
        this.currentBean = paintBean;
        loadImages();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 手势画笔
        gesturePaint = new Paint(currentBean.paint);
        postInvalidate();
    }

    /**
     * 保存涂鸦图片
     */
    public RectF saveBitmap(String bitmapPath) throws IOException {
        // Draws the cache and all strokes into a new bitmap, then trims it to the drawn content
        // plus 5px. The returned rectangle is that crop as fractions of the view size. Example:
        // crop 50..150 on a 200px-wide view gives left 0.25, right 0.75.
        Bitmap contentBitmap = getBitMap();
        Rect cropRect = new Rect();
        Bitmap nBitmap = cropBitmap(contentBitmap, 5, cropRect);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        nBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] buffer = baos.toByteArray();
        // An existing file at the path is deleted and rewritten, and the stream is closed even if
        // the write fails.
        if (buffer != null) {
            File mFile = new File(bitmapPath);
            if (mFile.exists()) {
                mFile.delete();
            }
            OutputStream outStream;
            outStream = new FileOutputStream(mFile);
            try {
                outStream.write(buffer);
            } finally {
                outStream.close();
            }
        }
        RectF rectF;
        if (getWidth() > 0 && getHeight() > 0) {
            rectF = new RectF((float) cropRect.left / (float) getWidth(), (float) cropRect.top / (float) getHeight(), (float) cropRect.right / (float) getWidth(), (float) cropRect.bottom / (float) getHeight());
        } else {
            rectF = new RectF(0, 0, 1, 1);
        }
        return rectF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDrawn fires on every redraw, including those from undo and redo, and reports whether
        // any move has happened since the last size change.
        drawContent(canvas);
        if (onDrawCallback != null) {
            onDrawCallback.onDrawn(touched);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 初始化缓存Bitmap
        cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(backgroundColor);
        touched = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false while disabled lets the event go to other views.
        if (!touchEnabled) {
            return false;
        }
        // 产生手势轨迹时回调touch state
        if (touchListener != null) {
            // The touch listener gets true on every event, and on a move it also gets false right
            // after.
            touchListener.onTouchStateChanged(true);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // gesture process
                drawing = true;
                startPath(e);
                if (onDrawCallback != null) {
                    onDrawCallback.onTouchDown(new PointF(e.getX(), e.getY()));
                }
                // Both arrow starts are marked unplaced, and the touch-down point becomes the left
                // arrow's end, so movePath can detect the first 10px move.
                leftArrowStart.set(-1, -1);
                rightArrowStart.set(-1, -1);
                leftArrowEnd.set(e.getX(), e.getY());
                downPoint.set(e.getX(), e.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                touched = true;
                if (touchListener != null) {
                    touchListener.onTouchStateChanged(false);
                }
                downPoint.set(e.getX(), e.getY());
                movePath(e);
                if (onDrawCallback != null) {
                    onDrawCallback.onTouchMove(new PointF(e.getX(), e.getY()));
                }
                break;

            case MotionEvent.ACTION_UP:
                // gesture process
                drawing = false;
                // The lift point is the right arrow's end; arrows are added only when mode is not
                // 1.
                rightArrowEnd.set(e.getX(), e.getY());
                if (mode != 1) {
                    drawArrows();
                }
                if (onDrawCallback != null) {
                    // Undo availability is reported at the end of each gesture, because touch-down
                    // pushed a new stroke.
                    onDrawCallback.onUndoRedoChanged(!undoStack.isEmpty(), !redoStack.isEmpty());
                }
                if (onDrawCallback != null) {
                    onDrawCallback.onTouchUp();
                }
                break;
        }
        this.invalidate();
        return true;
    }

    public void setEraserPaintAlpha(int alpha) {
        // Takes a percentage: 0..100 maps to paint alpha 0..255, so 50 gives 127. Negative values
        // are ignored.
        if (alpha < 0) return;
        eraserPaint.setAlpha((int) (alpha * 2.55f));
    }

    public void setEraserPaintSize(int size) {
        if (size < 0) return;
        eraserPaint.setStrokeWidth(size);
    }

    /**
     * Uses the same percentage conversion as the eraser alpha.
     */
    public void setGesturePaintAlpha(int alpha) {
        if (alpha < 0) return;
        gesturePaint.setAlpha((int) (alpha * 2.55f));
    }

    /**
     * Accepts any string Color.parseColor understands, such as #RRGGBB; a non-empty string it
     * cannot parse makes parseColor throw.
     */
    public void setGesturePaintColor(String color) {
        if (TextUtils.isEmpty(color)) return;
        gesturePaint.setColor(Color.parseColor(color));
    }

    /**
     * Width in pixels on the live paint. Only strokes started after this call use it, because
     * startPath copies the paint, and it also sets the stamp spacing.
     */
    public void setGesturePaintStrokeWidth(int width) {
        if (width < 0) return;
        gesturePaint.setStrokeWidth(width);
    }

    /**
     * 1 erases and any other value draws; this is read at touch-down, in movePath and at touch-up.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 0 draws lines and any other value stamps effect images, unless eraser mode is on.
     */
    public void setPathMode(int pathMode) {
        this.pathMode = pathMode;
    }

    public void setShadowColors(List<Integer> shadowColors) {
        this.shadowColors = shadowColors;
    }

    public void setTouch(LinePathView.TouchCallback l) {
        this.touchListener = l;
    }
}
