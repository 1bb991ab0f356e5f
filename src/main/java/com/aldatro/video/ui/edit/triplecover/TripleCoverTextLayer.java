/*
 * Draws each text entity of a bound composition as a cached rendered bitmap, placed at its
 * normalized position and rotated by its angle, and lets the user select one by tapping, then
 * move, scale or rotate it. onTouchEvent hit-tests the topmost entity on ACTION_DOWN and passes
 * the rest of the gesture to TransformView, which calls back onMove and onScaleRotate. Those edit
 * the entity through TextEntityEditor, mark its bitmap stale where needed, redraw, and re-place
 * the DragLayout frame. The frame is shown only while an entity is selected. Drawing and touch do
 * nothing until bind supplies a composition.
 */
package com.aldatro.video.ui.edit.triplecover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.edit.imagefix.EditModels;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;

import helper.TextEntityEditor;

/**
 * 换封面文字编辑层
 * 点击文字 → 选中文字 → 可拖拽移动/缩放/旋转（使用 DragLayout）
 */
public class TripleCoverTextLayer extends TransformView implements TransformView.PipTouchListener {

    private static final String TAG = "TripleCoverTextLayer";

    /**
     * Supplies the entity list and editor directory; null until bind, and onDraw and onTouchEvent
     * return early while it is null.
     */
    private TemplateMediaAssetsComposition composition;
    private DragLayout dragLayer;
    /**
     * Compared by reference (==) everywhere, so only the same entity object counts as selected.
     */
    private VideoTextEntity selectedEntity;
    private TextLayerListener listener;

    // 按下位置，用于判断是否为点击
    private float touchDownX;
    private float touchDownY;

    // 位图缓存
    private Map<VideoTextEntity, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Entities whose cached bitmap is stale; getEntityBitmap re-renders these on the next draw and
     * then removes them.
     */
    private Set<VideoTextEntity> dirtyEntities = new HashSet<>();
    /**
     * View size the cache was rendered for; -1 means no size is recorded yet, so the next draw
     * clears the cache and records the size.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    /**
     * Bitmap filtering and anti-aliasing smooth the text bitmaps when they are drawn rotated.
     */
    private final Paint paint;

    public interface TextLayerListener {
        void onEntityClick(VideoTextEntity entity);

        void onEntityEditStart(VideoTextEntity entity);
    }

    public TripleCoverTextLayer(Context context) {
        this(context, null);
    }

    public TripleCoverTextLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // A ViewGroup skips onDraw by default, so this is needed for the text bitmaps to be
        // painted.
        this.setWillNotDraw(false);
        // Lets the drag frame draw beyond its own bounds; onDraw clips the text itself to the view
        // instead.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        
        // 初始化 DragLayout
        initDragLayer();
        // Registers this view for TransformView's gesture callbacks, which are the onMove and
        // onScaleRotate methods below.
        setOnPipTouchListener(this);
    }

    /**
     * The frame is created hidden and centered; its real size and place come later from
     * updateDragLayer.
     */
    private void initDragLayer() {
        dragLayer = new DragLayout(getContext(), null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        dragLayer.setLayoutParams(lp);
        dragLayer.setVisibility(GONE);
        addView(dragLayer);
        
        // 设置 DragLayout 变换回调
        dragLayer.setOnTransformCallback(new DragLayout.TransformCallback() {
            @Override
            public void onDrag(float offsetX, float offsetY) {
            }

            @Override
            public void onDeleteClicked() {
                // 删除按钮：通知监听器移除该文字
                if (selectedEntity != null && listener != null) {
                    listener.onEntityEditStart(selectedEntity);
                }
            }

            @Override
            public void onEditClicked() {
                if (selectedEntity != null && listener != null) {
                    listener.onEntityClick(selectedEntity);
                }
            }

            @Override
            public void onStretch(float scaleX, float scaleY) {
            }

            @Override
            public void onTransform(float scale, float rotate) {
                // The callback gives (scale, rotate) but applyDragTransform takes (angle, scale),
                // so the arguments are swapped on purpose here.
                applyDragTransform(rotate, scale);
            }

            @Override
            public void onTransformEnd() {
                // 变换结束时通知监听器
                if (selectedEntity != null && listener != null) {
                    // The end of a frame transform is reported through onEntityClick, the same
                    // call used for the edit button and for a second tap.
                    listener.onEntityClick(selectedEntity);
                }
            }

        });
    }

    /**
     * Only stores the references and does not redraw; the caller must invalidate if the layer is
     * already on screen.
     */
    public void bind(TemplateMediaAssetsComposition composition, TextLayerListener listener) {
        this.composition = composition;
        this.listener = listener;
    }

    public void setSelectedEntity(@Nullable VideoTextEntity entity) {
        this.selectedEntity = entity;
        if (entity == null) {
            dragLayer.setVisibility(GONE);
        } else {
            dragLayer.setVisibility(VISIBLE);
            // Skipped while the view has no size; onSizeChanged places the frame once a size is
            // known.
            updateDragLayer();
        }
        invalidate();
    }

    @Nullable
    public VideoTextEntity getSelectedEntity() {
        return selectedEntity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (composition == null) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        List<VideoTextEntity> entities = composition.videoTextEntities;
        if (entities == null || entities.isEmpty()) return;

        // clearBitmapCache resets the cached size to -1, so the new size must be recorded after
        // the clear, not before.
        if (cachedWidth != getWidth() || cachedHeight != getHeight()) {
            clearBitmapCache();
            cachedWidth = getWidth();
            cachedHeight = getHeight();
        }

        canvas.save();
        // Keeps rotated text inside the view even though child clipping is turned off.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Drawn in list order, so later entities paint over earlier ones, which matches the
        // reverse search in findEntityAt.
        for (VideoTextEntity entity : entities) {
            drawEntity(canvas, entity);
        }
        canvas.restore();
    }

    private void drawEntity(Canvas canvas, VideoTextEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getText())) return;
        Bitmap bitmap = getEntityBitmap(entity);
        if (bitmap == null || bitmap.isRecycled()) return;

        // Position is normalized to the view: (0.5, 0.25) on a 1080x1920 view gives the point
        // (540, 480).
        float screenX = (float) (entity.getPosition().x * getWidth());
        float screenY = (float) (entity.getPosition().y * getHeight());
        // Angle is stored in radians; π/2 becomes 90 degrees for Canvas.rotate.
        float degree = (float) (entity.getAngle() * 180 / Math.PI);

        canvas.save();
        canvas.rotate(degree, screenX, screenY);
        // The bitmap is centered on the entity point, and the rotation above pivots around that
        // same point.
        canvas.drawBitmap(bitmap, screenX - bitmap.getWidth() / 2f, screenY - bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    /**
     * Reuses the cached bitmap unless it is missing, recycled or dirty; otherwise it renders the
     * entity at full view size. A failed render stores null, so drawEntity skips the entity and
     * the next draw tries again.
     */
    private Bitmap getEntityBitmap(VideoTextEntity entity) {
        Bitmap cached = bitmapCache.get(entity);
        if (cached != null && !cached.isRecycled() && !dirtyEntities.contains(entity)) {
            return cached;
        }

        Bitmap newBitmap = null;
        try {
            EditModels.CallbackBundle renderResult = TextRenderer.getInstance()
                    .renderText(entity, composition.editorDirectory,
                            new Size(getWidth(), getHeight()), 0, 0);
            if (renderResult != null) {
                newBitmap = renderResult.overlayBitmap;
            }
        } catch (Throwable e) {
            LogUtils.printException(TAG, e);
        }

        // The old bitmap is recycled only if the renderer returned a different instance, so a
        // reused bitmap is never freed while still cached.
        if (cached != null && cached != newBitmap && !cached.isRecycled()) {
            cached.recycle();
        }
        bitmapCache.put(entity, newBitmap);
        // Cleared even after a failed render; the null entry alone is enough to force a retry.
        dirtyEntities.remove(entity);
        return newBitmap;
    }

    /**
     * Positions and sizes the frame around the selected entity in view pixels; errors are logged
     * and the frame stays where it was.
     */
    private void updateDragLayer() {
        VideoTextEntity entity = selectedEntity;
        if (entity == null) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        try {
            TextEntityEditor.layoutTextFrame(0, composition.editorDirectory, entity, dragLayer,
                    new Size(getWidth(), getHeight()));
        } catch (Exception e) {
            LogUtils.printException(TAG, e);
        }
    }

    private void applyDragTransform(float angle, float scale) {
        VideoTextEntity entity = selectedEntity;
        if (entity == null) return;
        try {
            TextEntityEditor.scaleRotateText(0, entity, composition, scale, angle);
            // Scale and rotation change the rendered text, so the cached bitmap is marked stale
            // before redrawing.
            dirtyEntities.add(entity);
            invalidate();
            updateDragLayer();
        } catch (Exception e) {
            LogUtils.printException(TAG, e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw also checks the size, so the cache is rebuilt for the new size whichever runs
        // first.
        if (w != cachedWidth || h != cachedHeight) {
            clearBitmapCache();
        }
        // 视图尺寸变化时更新 dragLayer
        if (selectedEntity != null) {
            updateDragLayer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while unbound lets touches pass to views underneath.
        if (composition == null) return false;

        // 第一次点击只选中文字，再次点击已选中的文字才回调 onEntityClick；
        // 点击空白处取消选中，并隐藏 DragLayout。
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Hit-testing happens only on ACTION_DOWN; the rest of the gesture acts on the entity
            // chosen here.
            VideoTextEntity touchedEntity = findEntityAt(event.getX(), event.getY());
            if (touchedEntity == null) {
                // 点击空白处：取消当前选中，但不再继续处理后续的全局拖拽（MOVE/UP 等）。
                if (selectedEntity != null) {
                    setSelectedEntity(null);
                }
                touchActive = false;
                return false;
            }
            // 记录本次点击时的选中状态：
            // - 如果点中的对象已经是被选中的对象，则后续 ACTION_UP 可以触发一次 onEntityClick；
            // - 如果是第一次点击（从未选中态切到选中态），则只负责选中，不在这个手指抬起事件中回调；
            tappedSelected = (touchedEntity == selectedEntity);
            // 将当前点中的文字设置为选中。
            setSelectedEntity(touchedEntity);
            // 标记本次触摸事件作为一个完整序列，稍后在 MOVE/UP 阶段继续允许拖拽/连续事件。
            touchActive = true;
            tapCandidate = true;
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        // After a DOWN on blank space every later event of that gesture is refused.
        if (!touchActive) {
            return false;
        }

        // A second finger makes the gesture a pinch, so it can no longer end as a tap.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            tapCandidate = false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && tapCandidate) {
            // With a slop of 24 px, a finger that moves 30 px from where it went down turns the
            // gesture into a drag.
            float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - touchDownX) > touchSlop
                    || Math.abs(event.getY() - touchDownY) > touchSlop
                    || event.getPointerCount() > 1) {
                tapCandidate = false;
            }
        }

        // TransformView handles the drag and the pinch itself, calling back into onMove and
        // onScaleRotate.
        boolean result = super.onTouchEvent(event);

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Fires only for a second tap on an entity that was already selected, with one finger
            // that stayed within the slop.
            if (tapCandidate && tappedSelected && selectedEntity != null && listener != null) {
                // 再次点击已选中的文字：回调 onEntityClick。
                listener.onEntityClick(selectedEntity);
            }
            touchActive = false;
            tapCandidate = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture never produces a click.
            touchActive = false;
            tapCandidate = false;
        }

        return result;
    }

    /**
     * Searches from the end of the list so the entity drawn on top wins when entities overlap. An
     * entity whose rectangle throws is logged and skipped, and the search goes on.
     */
    private VideoTextEntity findEntityAt(float x, float y) {
        List<VideoTextEntity> entities = composition.videoTextEntities;
        if (entities == null || entities.isEmpty()) return null;
        if (getWidth() <= 0) return null;

        Size size = new Size(getWidth(), getHeight());
        for (int i = entities.size() - 1; i >= 0; i--) {
            VideoTextEntity entity = entities.get(i);
            if (entity == null || TextUtils.isEmpty(entity.getText())) continue;
            try {
                if (entity.displayRect(0, size, composition.editorDirectory).contain(new Point(x, y))) {
                    return entity;
                }
            } catch (Exception e) {
                LogUtils.printException(TAG, e);
            }
        }
        return null;
    }

    /**
     * True from an ACTION_DOWN on an entity until ACTION_UP or ACTION_CANCEL.
     */
    private boolean touchActive = false;
    /**
     * Whether the ACTION_DOWN landed on the entity that was already selected.
     */
    private boolean tappedSelected = false;
    /** 当前手势是否仍然可能作为"纯点击"结束（用于区分点击和拖拽）。 */
    private boolean tapCandidate = false;

    /**
     * Deltas are in view pixels; moving does not mark the bitmap stale, because the position is
     * read again at draw time.
     */
    @Override
    public void onMove(PointF fromPoint, PointF toPoint) {
        VideoTextEntity entity = selectedEntity;
        if (entity == null) return;
        float deltaX = toPoint.x - fromPoint.x;
        float deltaY = toPoint.y - fromPoint.y;
        if (deltaX == 0 && deltaY == 0) return;
        try {
            TextEntityEditor.moveText(0, entity, composition, deltaX, deltaY,
                    new Size(getWidth(), getHeight()));
            invalidate();
            updateDragLayer();
        } catch (Exception e) {
            LogUtils.printException(TAG, e);
        }
    }

    @Override
    public void onScaleRotate(float scale, float rotate) {
        // Pinch gestures take the same path as the frame's own scale and rotate handle.
        applyDragTransform(rotate, scale);
    }

    @Override
    public void onDown() {
    }

    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onUp() {
    }

    /**
     * Call after changing an entity's text or style so its bitmap is re-rendered on the next draw;
     * the frame is re-placed if that entity is selected.
     */
    public void invalidateEntity(VideoTextEntity entity) {
        if (entity != null) {
            dirtyEntities.add(entity);
            if (entity == selectedEntity) {
                updateDragLayer();
            }
        }
        invalidate();
    }

    public void clearCache() {
        clearBitmapCache();
    }

    /**
     * Recycles every cached bitmap and resets the recorded size to -1, so the next draw renders
     * all entities again.
     */
    private void clearBitmapCache() {
        for (Bitmap bitmap : bitmapCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
        dirtyEntities.clear();
        cachedWidth = -1;
        cachedHeight = -1;
    }

    /**
     * Drops the entity's bitmap and selection but does not take it out of the composition's list.
     */
    public void removeEntity(VideoTextEntity entity) {
        Bitmap cached = bitmapCache.remove(entity);
        if (cached != null && !cached.isRecycled()) {
            cached.recycle();
        }
        dirtyEntities.remove(entity);
        if (selectedEntity == entity) {
            setSelectedEntity(null);
        }
        invalidate();
    }
}
