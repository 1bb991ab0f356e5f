/*
 * A drawing view that records each finger stroke as a DoodlePaintBean in the paints list and
 * redraws every recorded entry over an off-screen cache bitmap. Touch input runs down, move, up:
 * startStroke appends a new entry holding either a fresh Path or a fresh list of image stamps,
 * moveStroke extends that entry, and the up handler adds optional arrows and reports the list
 * through the callbacks. applyBean or updateBean supplies the bean in temp, whose paint, image
 * paths, order, offset and arrow flags shape new strokes. onSizeChanged must run before touch
 * input or clearCanvas do anything useful, because it creates the cacheBitmap and cacheCanvas they
 * rely on.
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
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.BitmapUtils2;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.DoodlePaintBean;
import com.aldatro.video.ui.edit.data.DoodleUtils;
import com.aldatro.video.widget.sign.LinePathView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ImageFixDoodleDrawView extends View {
    private static final String TAG = ImageFixDoodleDrawView.class.getSimpleName();
    private int mode = 0;//0 创作 1 消除
    private int pathMode = 0;//0 线条作画 1素材作画

    private Context context;
    private Paint eraserPaint = new Paint();
    private Paint gesturePaint = new Paint();
    private final Paint cvsPaint = new Paint(); //画布画笔
    private Path mPath = new Path();
    /**
     * Holds the same list object as the newest material entry in paints, so stamps added by
     * moveStroke show up in that entry without copying.
     */
    private List<DoodlePaintBean.MaterialPath> mMaterialPathList = new ArrayList<>();//素材作画的path
    private final List<DoodlePaintBean> paints = new ArrayList<>();
    private final List<DoodlePaintBean> undoList = new ArrayList<>();
    private boolean touched = false;

    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private int width;


    private DrawEndListener drawEndListener;
    private int paintSize = 20;
    private int paintColor = 0xFF000000;
    private int mBackGroundColor = Color.TRANSPARENT;
    private boolean touchable = true;
    private float lastX;
    private float lastY;
    private LinePathView.TouchCallback touchCallback;
    private DrawCallback drawCallback;
    private boolean isDrawing = false;
    private PointF last = new PointF();
    private PointF downPoint = new PointF();
    private PointF firstMovePoint = new PointF();
    private PointF prevMovePoint = new PointF();
    private PointF upPoint = new PointF();
    private List<Integer> cSharps = new ArrayList<>();
    /**
     * Current bean; read for image paths, order, offset and arrow flags while drawing.
     */
    private DoodlePaintBean temp;
    /**
     * Decoded images keyed by file path, filled by loadImages and read by getNextEffectBitmap.
     */
    private HashMap<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * Cursor for ordered stamping. It is advanced before use, so with three images the picks run
     * 1, 2, 0, 1 and so on.
     */
    private int imageIndex = 0;
    private Bitmap diagnalArrawBitmap;
    private Bitmap rightArrawBitmap;

    public ImageFixDoodleDrawView(Context context) {
        super(context);
    }

    public ImageFixDoodleDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFixDoodleDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Decodes each path only once. A path whose decode gave null is tried again on the next call,
     * because a null entry is treated as missing.
     */
    private void loadImages() {
        List<String> imgs = temp != null ? temp.imgPaths : null;
        if (imgs != null) {
            for (String s : imgs) {
                if (bitmaps.get(s) != null) {
                    continue;
                }
                bitmaps.put(s, BitmapFactory.decodeFile(s));
            }
        }
    }

    /**
     * With order 0 the images are cycled through imageIndex; any other order picks one at random.
     * Any exception, such as temp being null or the path list being empty, is logged and gives
     * null.
     */
    private Bitmap getNextEffectBitmap() {
        try {
            List<String> imgs = temp.imgPaths;
            if (imgs == null) {
                return null;
            }
            if (temp.order == 0) {
                imageIndex++;
                if (imageIndex > (imgs.size() - 1)) {
                    imageIndex = 0;
                }
                return bitmaps.get(temp.imgPaths.get(imageIndex));
            }
            int randomIndex = new Random().nextInt(temp.imgPaths.size());
            return bitmaps.get(temp.imgPaths.get(randomIndex));
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Copies the bean's paint into gesturePaint, so the setters below change only this view's
     * copy. A null bean falls back to a round-capped stroke built from paintSize and paintColor.
     * It also decodes both arrow images again on every call.
     */
    public void applyBean(DoodlePaintBean dr) {
        temp = dr;
        context = getContext();
        diagnalArrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jz_diagonal_join_line_has);
        rightArrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jz_right_join_line_has);
        loadImages();
        if (temp != null) {
            gesturePaint = new Paint(temp.paint);
        } else {
            gesturePaint.setAntiAlias(true);
            gesturePaint.setStyle(Paint.Style.STROKE);
            gesturePaint.setStrokeWidth((float) paintSize);
            gesturePaint.setColor(paintColor);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(20);
            gesturePaint.setPathEffect(cornerPathEffect);
            gesturePaint.setStrokeCap(Paint.Cap.ROUND);
            gesturePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        eraserPaint = new Paint();
        eraserPaint.setColor(0xffffffff);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setAntiAlias(true);
        // CLEAR makes eraser strokes wipe the pixels already drawn on the target canvas, so the
        // white color set above does not show.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cvsPaint.setAntiAlias(true);
        cvsPaint.setStyle(Paint.Style.STROKE);
        cvsPaint.setStrokeWidth((float) paintSize);
        cvsPaint.setColor(paintColor);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(20);
        cvsPaint.setPathEffect(cornerPathEffect);
        cvsPaint.setStrokeCap(Paint.Cap.ROUND);
        cvsPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Every stroke gets a new Path and a new stamp list, so earlier entries keep their own
     * geometry. The current paint is copied, so later setter calls do not restyle strokes that are
     * already finished. In erase mode a line path is recorded whatever pathMode is.
     */
    private void startStroke(MotionEvent event) {
        this.mPath = new Path();
        this.mMaterialPathList = new ArrayList<>();
        if (this.mode != 1) {
            if (pathMode == 0) {
                this.paints.add(new DoodlePaintBean(this.mPath, new Paint(this.gesturePaint), false));

            } else {
                this.paints.add(new DoodlePaintBean(this.mMaterialPathList, new Paint(this.gesturePaint)));
            }
        } else {
            this.paints.add(new DoodlePaintBean(this.mPath, new Paint(this.eraserPaint), true));
        }

        this.mPath.reset();
        this.lastX = event.getX();
        this.lastY = event.getY();
        this.mPath.moveTo(this.lastX, this.lastY);
    }

    /**
     * If a move is under 3px on both axes, it is ignored and lastX/lastY stay where they are.
     * Small jitter therefore adds up until one axis reaches the limit.
     */
    private static final float TOUCH_TOLERANCE = 3;

    private void moveStroke(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = x - this.lastX;
        float absDx = Math.abs(dx);
        float dy = y - this.lastY;
        float absDy = Math.abs(dy);
        // firstMovePoint is (-1, -1) from ACTION_DOWN until the first point at least 10px from
        // the touch-down point. That point is where the left arrow starts.
        if (firstMovePoint.x == firstMovePoint.y && firstMovePoint.x == -1 && (Math.abs(x - downPoint.x) >= 10 || Math.abs(y - downPoint.y) >= 10)) {
            this.firstMovePoint.set(event.getX(), event.getY());
            if (prevMovePoint.x == -1 && prevMovePoint.y == -1) {
                this.prevMovePoint.set(downPoint.x, downPoint.y);
            }
        }
        // prevMovePoint holds the last anchor before a move of 10px or more, or the touch-down
        // point until then. It sets the direction of the right arrow toward upPoint.
        if (absDx >= 10 || absDy >= 10) {
            this.prevMovePoint.set(lastX, lastY);
        }
        // Eraser strokes always take the line branch, even when pathMode selects material drawing.
        if (pathMode == 0 || mode == 1) {
            if (absDx >= TOUCH_TOLERANCE || absDy >= TOUCH_TOLERANCE) {
                // The last anchor is the control point and the midpoint is the end point, which
                // smooths the curve. Example: a last point of (0,0) and a new point of (10,4) give
                // control (0,0) and end (5,2).
                this.mPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2f, (y + this.lastY) / 2f);
                this.lastX = x;
                this.lastY = y;
            }
        } else {
            // material mode: stamp the next image once the finger has moved far enough
            DoodlePaintBean.MaterialPath mp = new DoodlePaintBean.MaterialPath();
            // Stamp spacing grows with stroke width and is truncated to whole pixels. Example:
            // width 20 gives 32 * 2 = 64px, and width 15 gives 48px.
            float spacing = (int) (32 * (gesturePaint.getStrokeWidth() / 10f));
            if (absDx >= spacing || absDy >= spacing) {
                Bitmap bitmap = getNextEffectBitmap();
                if (bitmap != null) {
                    // Combined with the next line, the scale works out to 0.32 * w² / (bitmapWidth
                    // * (offset + 1)). Example: stroke width 20, a 128px image and offset 0 give
                    // width 128 / 64 = 2.0 and a scale of 20 / 20 = 1.0.
                    float width = (int) (bitmap.getWidth() * (temp.offset + 1)) / spacing;
                    float imageScale = gesturePaint.getStrokeWidth() / (width * 10);
                    mp.scale = imageScale;
                    // The stamp's rotation is the direction of travel in degrees. Example: dx 0
                    // and dy 64 give 90.
                    float theta = (float) ((Math.atan2(dy, dx) * 180) / Math.PI);
                    // The stamp sits at the previous anchor, not at the current finger position.
                    // If no bitmap is available, lastX/lastY are not advanced, so the next move
                    // tries again from the same anchor.
                    mp.point = new PointF(this.lastX, this.lastY);
                    mp.angle = theta;
                    Bitmap scaled = BitmapUtils2.scaleBitmap(bitmap, mp.scale, false);

                    // The stored bitmap is already scaled and rotated, so drawContent only has to
                    // centre it on point.
                    mp.bitmap = BitmapUtils2.rotateBitmapWithRecycle(scaled, mp.angle, false);
                    this.mMaterialPathList.add(mp);
                    this.lastX = x;
                    this.lastY = y;
                }
            }
        }
    }


    /**
     * Does nothing before onSizeChanged has created the cache canvas. Otherwise it drops every
     * recorded entry and clears the cache to transparent. undoList is left unchanged.
     */
    public void clearCanvas() {
        if (cacheCanvas != null) {
            this.touched = false;
            this.paints.clear();
            this.gesturePaint.setColor(this.paintColor);
            this.cacheCanvas.drawColor(mBackGroundColor, PorterDuff.Mode.CLEAR);
            this.gesturePaint.setColor(this.paintColor);
            this.invalidate();

        }
    }

    public boolean isCanDrawLine() {
        return this.touchable;
    }

    /**
     * Replaces the recorded entries with the given ones. postInvalidate allows the call to come
     * from a thread other than the UI thread.
     */
    public void setPaintBeans(List<DoodlePaintBean> paintList) {
        this.paints.clear();
        if (!paintList.isEmpty()) {
            this.paints.addAll(paintList);
        }
        this.postInvalidate();
    }

    /**
     * Renders the cache and all entries into a new view-sized bitmap. Before layout the view's
     * width and height are 0, and Bitmap.createBitmap throws for that size.
     */
    public Bitmap getBitMap() {
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.drawContent(canvas);

        return bitmap;
    }

    public int getMode() {
        return this.mode;
    }

    public int getPathMode() {
        return this.pathMode;
    }

    public List<Integer> getShadowColors() {
        return this.cSharps;
    }

    public LinePathView.TouchCallback getTouch() {
        return this.touchCallback;
    }

    public boolean getTouched() {
        return this.touched;
    }


    /**
     * Unlike applyBean, this keeps the eraser paint and the arrow images as they are, and it reads
     * dr.paint directly, so dr must not be null. It also switches the view to a software layer.
     */
    public void updateBean(DoodlePaintBean dr) {
        this.temp = dr;
        loadImages();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        gesturePaint = new Paint(temp.paint);
        postInvalidate();
    }


    public Bitmap getCacheBitmap() {
        return this.cacheBitmap;
    }

    /**
     * Each size change allocates a new cache and drops the old cache pixels. Entries in paints are
     * kept and drawn again on top of the new cache.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(this.cacheBitmap);
        this.cacheCanvas.drawColor(this.mBackGroundColor);
        this.touched = false;
    }

    /**
     * Arrow geometry is appended to mPath, the path held by the newest line entry, so arrows are
     * drawn with that stroke's paint.
     */
    private void addArrows() {
        if (temp.rightArrow && !(prevMovePoint.x == -1 && prevMovePoint.y == -1)) {
            // The arrow size is 1.2 times the stroke width, converted from dip to px. If the
            // finger never got 10px from the touch-down point, no arrow is added.
            DoodleUtils.createRightArrow(mPath, prevMovePoint.x, prevMovePoint.y, upPoint.x, upPoint.y, DensityUtils.dipToPx(getContext(), gesturePaint.getStrokeWidth() * 1.2F));
        }
        // The left arrow is built from the first 10px point back to the touch-down point, so it
        // points the way the stroke began.
        if (temp.leftArrow && !(firstMovePoint.x == -1 && firstMovePoint.y == -1)) {
            DoodleUtils.createLeftArrow(mPath, firstMovePoint.x, firstMovePoint.y, downPoint.x, downPoint.y, DensityUtils.dipToPx(getContext(), gesturePaint.getStrokeWidth() * 1.2F));
        }
    }

    /**
     * Entries are drawn in list order, so later strokes cover earlier ones. An eraser entry clears
     * everything drawn before it on this canvas, including the cache. Each stamp is drawn centred
     * on its point with no paint.
     */
    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(cacheBitmap, 0, 0, cvsPaint);
        for (DoodlePaintBean dr : paints) {
            if (dr.path != null) {
                canvas.drawPath(dr.path, dr.paint);
            }
            if (dr.materialPath != null && !dr.materialPath.isEmpty()) {
                for (DoodlePaintBean.MaterialPath path : dr.materialPath) {
                    if (path.bitmap != null) {
                        int bitmapWidth = path.bitmap.getWidth();
                        int bitmapHeight = path.bitmap.getHeight();
                        float left = path.point.x - bitmapWidth / 2f;
                        float top = path.point.y - bitmapHeight / 2f;
                        canvas.drawBitmap(path.bitmap, new Rect(0, 0, path.bitmap.getWidth(), path.bitmap.getHeight()), new RectF(left, top, left + bitmapWidth, top + bitmapHeight), null);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }


    /**
     * Returns false while drawing is disabled, so the event is not consumed. Otherwise every event
     * is consumed and the view is redrawn. touchCallback is told true on every event and false
     * again on each move.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (this.touchCallback != null) {
            this.touchCallback.onTouchStateChanged(true);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrawing = true;
                startStroke(event);
                if (this.drawCallback != null) {
                    this.drawCallback.onTouchDown(new PointF(event.getX(), event.getY()));
                }
                // The -1 sentinels mean that no 10px move has happened yet; moveStroke and
                // addArrows check for them.
                firstMovePoint.set(-1, -1);
                prevMovePoint.set(-1, -1);
                downPoint.set(event.getX(), event.getY());
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move sets this flag. A plain tap still records an entry but is reported
                // with touched false.
                touched = true;
                if (touchCallback != null) {
                    this.touchCallback.onTouchStateChanged(false);
                }
                last.set(event.getX(), event.getY());
                moveStroke(event);
                // Update callback
                if (this.drawCallback != null) {
                    this.drawCallback.onTouchMove(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture is handled like a lift, so the partial stroke is kept and
            // reported.
            case MotionEvent.ACTION_UP:
                isDrawing = false;
                this.upPoint.set(event.getX(), event.getY());
                if (mode != 1) {
                    addArrows();
                }
                // Update callbacks
                if (this.drawCallback != null) {
                    // canUndo is true whenever any entry is recorded. canRedo depends on undoList,
                    // which nothing in this view adds to.
                    this.drawCallback.onHistoryChanged(!paints.isEmpty(), !undoList.isEmpty());
                }
                if (this.drawCallback != null) {
                    this.drawCallback.onArrowsUpdated();
                }
                if (this.drawCallback != null) {
                    // Reads cacheCanvas, so a size change must already have happened before a
                    // stroke ends.
                    this.drawCallback.onStrokeFinished(touched, paints, new Size(cacheCanvas.getWidth(), cacheCanvas.getHeight()));
                }
                if (drawEndListener != null) {
                    this.drawEndListener.onDrawFinished(touched, paints, new Size(cacheCanvas.getWidth(), cacheCanvas.getHeight()));
                }
                break;

        }
        invalidate();
        return true;
    }

    // Listeners
    public interface DrawCallback {
        void onArrowsUpdated();

        void onHistoryChanged(boolean canUndo, boolean canRedo);

        void onTouchDown(PointF point);

        void onTouchMove(PointF point);

        void onStrokeFinished(Boolean touch, List<DoodlePaintBean> paints, Size size);
    }

    public interface DrawEndListener {
        void onDrawFinished(Boolean touch, List<DoodlePaintBean> paints, Size size);
    }

    public void setCanDrawLine(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Takes a percentage and maps it to 0–255 with truncation, e.g. 50 becomes 127. Negative
     * values are ignored. The change only reaches strokes started afterwards, because startStroke
     * copies the paint.
     */
    public void setEraserPaintAlpha(int alpha) {
        if (alpha < 0) {
            return;
        }
        this.eraserPaint.setAlpha((int) (((float) alpha) * 2.55f));
    }

    public void setEraserPaintSize(int size) {
        if (size < 0) {
            return;
        }
        this.eraserPaint.setStrokeWidth(size);
    }

    /**
     * Uses the same percentage mapping as the eraser alpha, e.g. 100 becomes 255.
     */
    public void setGesturePaintAlpha(int alpha) {
        if (alpha < 0) {
            return;
        }
        this.gesturePaint.setAlpha((int) (((float) alpha) * 2.55f));
    }

    /**
     * Null or empty strings are ignored. Color.parseColor throws IllegalArgumentException for text
     * it cannot parse.
     */
    public void setGesturePaintColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return;
        }
        this.gesturePaint.setColor(Color.parseColor(colorStr));
    }

    public void setGesturePaintStrokeWidth(int strokeWidth) {
        if (strokeWidth < 0) {
            return;
        }
        this.gesturePaint.setStrokeWidth((float) strokeWidth);
    }


    /**
     * The mode is read at touch-down, on each move and on lift, so changing it during a stroke
     * affects the rest of that stroke.
     */
    public void setMode(int state) {
        this.mode = state;
    }

    public void setOnDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    public void setOnDrawEndCallback(DrawEndListener listener) {
        this.drawEndListener = listener;
    }


    /**
     * Read by startStroke to pick the kind of entry to record, and by moveStroke to pick how the
     * stroke grows.
     */
    public void setPathMode(int mode) {
        this.pathMode = mode;
    }

    /**
     * Stores the caller's list itself, and getShadowColors returns that same object.
     */
    public void setShadowColors(List<Integer> colorList) {
        this.cSharps = colorList;
    }

    public void setTouch(LinePathView.TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }
}
