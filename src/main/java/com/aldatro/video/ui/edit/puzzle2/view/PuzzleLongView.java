/*
 * Stitches a list of images into one long strip, side by side when orientation is 0 and stacked
 * otherwise, and shows it as a view or exports it as a bitmap. setEntities stores the entities and
 * builds the paints. It then loads every image on a background thread into a static cache shared
 * by all instances, and asks for layout on the main thread. layoutEntities writes each entity's
 * source and destination rectangles, and onDraw and renderToBitmap read them, so on-screen drawing
 * depends on a measure pass after loading. Taps toggle selection and report it through
 * SelectionListener.
 */
package com.aldatro.video.ui.edit.puzzle2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.PuzzleLongEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.luck.picture.lib.tools.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class PuzzleLongView extends View {
    private List<PuzzleLongEntity> entities;
    private Paint bitmapPaint;
    private Paint borderPaint;
    // 0 横向，1 纵向
    private int orientation = 1;
    private PointF touchPoint;
    private SelectionListener callback;
    private float borderWidth = 10;
    /**
     * Keyed by the path from resolveImagePath, so an entity whose crop file appears or disappears
     * maps to a different entry; entries stay until evictBitmap removes them.
     */
    private static Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    public PuzzleLongView(Context context) {
        super(context);
    }

    public PuzzleLongView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleLongView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Percentage of each image's length, after the first, kept before the next one starts: 100
     * lays images edge to edge and lower values make them overlap. Only the upper bound is
     * clamped.
     */
    private float offsetPercent = 100f;

    public float getOffsetPercent() {
        return offsetPercent;
    }

    /**
     * Uses the point recorded on ACTION_DOWN. Entities are scanned in list order, which is
     * topmost-first in onDraw's painting, so with overlaps the first hit wins. A hit on an
     * unselected entity selects it only if nothing was selected earlier in this pass. A hit on an
     * already selected one deselects it and stops the scan, leaving later entities unchanged.
     * Entities passed before that stop and not under the point are deselected.
     */
    private void selectEntityAtTouch() {
        if (entities == null) {
            return;
        }
        if (touchPoint == null) {
            return;
        }
        boolean isSelected = false;
        for (PuzzleLongEntity entity : entities) {
            if (!entity.isInRect(touchPoint.x, touchPoint.y)) {
                entity.selected = false;
                continue;
            } else if (!entity.selected) {
                if (!isSelected) {
                    entity.selected = true;
                    isSelected = true;
                    if (callback != null) {
                        callback.onSelected(entity);
                    }
                }
            } else {
                entity.selected = false;
                if (callback != null) {
                    callback.onDeselected(entity);
                }
                break;
            }
        }
        postInvalidate();
    }

    /**
     * The list is kept by reference, so rectangles and offsets written by this view land in the
     * caller's entity objects. requestLayout runs only after every load has finished or failed, so
     * onMeasure then finds the bitmaps in the cache.
     */
    public void setEntities(@NonNull List<PuzzleLongEntity> entities, int orientation) {
        this.entities = entities;
        this.orientation = orientation;
        initPaints();
        preloadBitmaps(this::requestLayout);
    }

    /**
     * For every entity but the first, sets an offset along the strip in source pixels: length *
     * (percent/100 - 1). For example, percent 80 on an image 1000 px wide gives offsetX -200,
     * pulling it back over its predecessor by 200 px times its layout ratio. Entities without
     * originRect are skipped, so offsets apply only after a layout found their bitmaps.
     * requestLayout is needed because distRect is only recomputed in measure.
     */
    public void setOffsetPercent(float percentX) {
        this.offsetPercent = percentX;
        if (percentX > 100) {
            this.offsetPercent = 100;
        }
        if (entities.isEmpty()) {
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            PuzzleLongEntity entity = entities.get(i);
            if (entity.originRect == null || i == 0) {
                continue;
            }
            if (orientation == 0) {
                entity.offsetX = entity.originRect.width() * (percentX / 100f - 1f);
            } else {
                entity.offsetY = entity.originRect.height() * (percentX / 100f - 1f);
            }
        }
        requestLayout();
        postInvalidate();
    }

    public void evictBitmap(PuzzleLongEntity entity) {
        if (entity == null) {
            return;
        }
        // The key is computed from the entity's paths at call time, so this removes only the entry
        // cached under the same cropPath or filePath choice.
        bitmapCache.remove(resolveImagePath(entity));
    }

    /**
     * Each setScale replaces the matrix, so the last check is what covers flipping on both axes. A
     * new bitmap is created per call when flipping, on every onDraw too; with no flip the same
     * bitmap is returned.
     */
    private Bitmap flipBitmap(Bitmap bitmap, boolean x, boolean y) {
        Matrix m = new Matrix();
        if (x) {
            m.setScale(-1, 1); //水平翻转
        }
        if (y) {
            m.setScale(1, -1); //垂直翻转
        }
        if (x && y) {
            m.setScale(-1, -1); //水平、垂直翻转
        }
        if (x || y) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * Prefers cropPath when it is non-empty and the file exists on disk, otherwise falls back to
     * filePath; the result is also the cache key.
     */
    private String resolveImagePath(PuzzleLongEntity entity) {
        String path;
        if (TextUtils.isEmpty(entity.cropPath)) {
            path = entity.filePath;
        } else {
            if (!new File(entity.cropPath).exists()) {
                path = entity.filePath;
            } else {
                path = entity.cropPath;
            }
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entities == null) {
            return;
        }
        // Painted last to first so earlier entities end on top where negative offsets make images
        // overlap. Entities with no cached bitmap are skipped.
        for (int i = entities.size() - 1; i >= 0; i--) {
            PuzzleLongEntity entity = entities.get(i);
            Bitmap cache = bitmapCache.get(resolveImagePath(entity));
            if (cache != null) {
                canvas.drawBitmap(flipBitmap(cache, entity.flipX, entity.flipY), entity.originRect, entity.distRect, bitmapPaint);
            }
        }
        for (PuzzleLongEntity entity : entities) {
            // The rectangle is inset by half the stroke width so the whole stroke lies inside
            // distRect.
            if (entity.selected) {
                canvas.drawRect(entity.distRect.left + borderWidth / 2f, entity.distRect.top + borderWidth / 2f, entity.distRect.right - borderWidth / 2f, entity.distRect.bottom - borderWidth / 2f, borderPaint);
            }
        }
    }

    public Bitmap renderToBitmap() {
        if (entities == null || entities.isEmpty()) {
            return null;
        }
        List<PuzzleLongEntity> renderList = new ArrayList<>(entities);
        Bitmap bm = bitmapCache.get(resolveImagePath(renderList.get(0)));
        if (bm == null) {
            return null;
        }
        // The export is at least 1280 on each side and grows to the first image's dimensions. For
        // example, a first image of 1080x1920 gives width 1280 and height 1920, so a horizontal
        // strip is 1920 tall and a vertical one 1280 wide.
        int standardHeight = 1280;
        float height = Math.max(bm.getHeight(), standardHeight);
        int standardWidth = 1280;
        float width = Math.max(bm.getWidth(), standardWidth);
        // This rewrites originRect and distRect of the shared entity objects at export scale.
        // Copying the list does not copy the entities, so the view-scale rectangles are restored
        // after drawing.
        List<Rect> savedOrigin = new ArrayList<>();
        List<RectF> savedDist = new ArrayList<>();
        for (PuzzleLongEntity entity : renderList) {
            savedOrigin.add(entity.originRect);
            savedDist.add(entity.distRect);
        }
        // Offsets are in source pixels multiplied by each image's ratio, so overlaps keep the same
        // proportion as in the on-screen preview.
        Size size = layoutEntities(renderList, width, height);
        Bitmap resultBM = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBM);
        for (int i = renderList.size() - 1; i >= 0; i--) {
            PuzzleLongEntity entity = renderList.get(i);
            Bitmap cache = bitmapCache.get(resolveImagePath(entity));
            if (cache != null) {
                canvas.drawBitmap(flipBitmap(cache, entity.flipX, entity.flipY), entity.originRect, entity.distRect, bitmapPaint);
            }
        }
        for (int i = 0; i < renderList.size(); i++) {
            renderList.get(i).originRect = savedOrigin.get(i);
            renderList.get(i).distRect = savedDist.get(i);
        }
        return resultBM;
    }

    /**
     * The latch is counted down once per entity: at once for a cached bitmap, otherwise when Glide
     * succeeds or fails, so await returns even if some images cannot load. A failed image leaves
     * no cache entry and is then skipped by layout and drawing. Disk caching is off for these
     * loads. done runs on the main thread, also after an interrupt.
     */
    private void preloadBitmaps(Runnable done) {
        if (entities == null) {
            return;
        }
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                CountDownLatch latch = new CountDownLatch(entities.size());
                for (PuzzleLongEntity entity : entities) {
                    Bitmap cache = bitmapCache.get(resolveImagePath(entity));
                    if (cache != null) {
                        latch.countDown();
                        continue;
                    }
                    Glide.with(getContext()).asBitmap().load(resolveImagePath(entity)).
                            diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    bitmapCache.put(resolveImagePath(entity), bitmap);
                                    latch.countDown();
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    latch.countDown();
                                }
                            });
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainThreadHelper.getInstance().runOnMain(done);
            }
        });
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getContext().getColor(R.color.clr_fcee00));
        // borderWidth keeps its default of 10 until this runs; from here the border is 3dp.
        borderWidth = DensityUtils.dpToPx(getContext(), 3);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * First sets each cached entity's originRect to its whole bitmap. Then places entities one
     * after another, scaling each to fill boxHeight (horizontal) or boxWidth (vertical) while
     * keeping its aspect ratio. sumLength adds each scaled length plus its scaled offset, so a
     * negative offset both shifts the image back and shortens the strip. Example, horizontal with
     * boxHeight 768: a 1000x500 image gets ratio 1.536 and spans 0 to 1536. A following 800x400
     * image with offsetX -160 gets ratio 1.92 and spans 1228.8 to 2764.8, giving size 2764x768.
     */
    private Size layoutEntities(List<PuzzleLongEntity> entities, float boxWidth, float boxHeight) {
        float sumLength = 0;
        for (PuzzleLongEntity entity : entities) {
            Bitmap cache = bitmapCache.get(resolveImagePath(entity));
            if (cache == null) {
                continue;
            }
            entity.originRect = new Rect(0, 0, cache.getWidth(), cache.getHeight());
        }
        for (int i = 0; i < entities.size(); i++) {
            PuzzleLongEntity entity = entities.get(i);
            if (entity.originRect == null) {
                continue;
            }
            if (orientation == 0) {
                float ratio = boxHeight / entity.originRect.height();
                entity.distRect = new RectF(sumLength + entity.offsetX * ratio, entity.originRect.top, sumLength + entity.offsetX * ratio + entity.originRect.width() * ratio, entity.originRect.top + boxHeight);
                sumLength += entity.originRect.width() * ratio + entity.offsetX * ratio;
            } else {
                float ratio = boxWidth / entity.originRect.width();
                entity.distRect = new RectF(entity.originRect.left, sumLength + entity.offsetY * ratio, entity.originRect.left + boxWidth, sumLength + entity.offsetY * ratio + entity.originRect.height() * ratio);
                sumLength += entity.originRect.height() * ratio + entity.offsetY * ratio;
            }
        }
        Size size;
        if (orientation == 0) {
            size = new Size((int) sumLength, (int) boxHeight);
        } else {
            size = new Size((int) boxWidth, (int) sumLength);
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only replaces the measured size once the shared cache holds any bitmap. The cross axis
        // is fixed at 60% of the screen while the strip's length is not capped. This call also
        // writes the rectangles onDraw uses.
        if (bitmapCache.size() > 0 && entities != null) {
            float extent = 0.6f; // 取值范围 0 ~ 1
            float maxHeight = ScreenUtils.getScreenHeight(getContext()) * extent;
            float maxWidth = ScreenUtils.getScreenWidth(getContext()) * extent;
            Size size = layoutEntities(entities, maxWidth, maxHeight);
            setMeasuredDimension(size.getWidth(), size.getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The DOWN point is stored and the UP event acts on it, so a tap selects what was under
        // the finger when it went down. Returning true keeps this view receiving the rest of each
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                selectEntityAtTouch();
                break;
            case MotionEvent.ACTION_DOWN:
                touchPoint = new PointF(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * With no listener, taps still change selection; they are just not reported.
     */
    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * Invoked from selectEntityAtTouch while handling ACTION_UP, before the redraw it posts.
     */
    public interface SelectionListener {
        void onSelected(PuzzleLongEntity entity);

        void onDeselected(PuzzleLongEntity entity);
    }
}
