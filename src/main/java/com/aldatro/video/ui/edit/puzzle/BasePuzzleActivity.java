/*
 * Base activity for puzzle editing screens: it turns taps on the preview into asset selection,
 * turns drag, scale and move gestures into crop, zoom and resize edits on every sibling layer of
 * the selected puzzle cell, and then realigns the drag frame and any open keyframe panels.
 * Selection changes are not applied here but posted to the event bus as SelectedAsset events, and
 * deletion is posted as a DeleteMediaAsset event. Most geometry reads the live window's current
 * width and height, so the gesture paths need editor and mediaComposition assigned and the views
 * bound. Saving stores the composition with a thumbnail, then posts a drafts refresh and finishes
 * the activity on the main thread.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;

import butterknife.BindView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.EditHandler;
import com.aldatro.video.ui.edit.handler.KeyframeTransformHandler;
import com.aldatro.video.ui.edit.handler.PinPEditHandler;
import com.aldatro.video.ui.edit.handler.StickerHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;

import java.util.List;

/**
 * 拼图相关组件的活动基础类，定义了拼图相关的基础功能
 */
@SuppressLint("NonConstantResourceId")
public class BasePuzzleActivity<T extends AbstractPlaybackHandler> extends JFTBaseActivity {

    /**
     * Preview surface; its width and height are the display size used to map screen points to
     * composition coordinates.
     */
    @BindView(R.id.liveWindow)
    NvsLiveWindowExt liveWindow;//视频预览画面
    /**
     * Receives pinch, rotate and move gestures through its PipTouchListener; its height also sets
     * the vertical tap offset in SingleTapListener.
     */
    @BindView(R.id.rl_drag_parent)
    TransformView rlDragParent; //拖拽容器
    /**
     * Frame drawn over the selected asset; its transform, tap and resize callbacks drive zoom,
     * delete and cell resizing.
     */
    @BindView(R.id.drag_layout)
    PuzzleAdjustView dragLayout;
    /**
     * Draws the puzzle cell rects, gets new rects after a resize and is asked first whether a tap
     * hit one of its icons.
     */
    @BindView(R.id.puzzle_view)
    PuzzleView puzzleView;

    /**
     * Playback handler; getEditor() gives the composition editor used for every clip, layer and
     * time range lookup.
     */
    protected T editor;
    protected TemplateMediaAssetsComposition mediaComposition;//拼图模板组合
    /**
     * Set after rotation snaps to 0 and cleared 500 ms later; while set, applyDragOffset ignores
     * input so the snap holds against small follow-up motion.
     */
    protected boolean rotationLocked;
    /**
     * Accepts an item only while the current playback time lies inside its time range, e.g. a
     * range of 1000 to 3000 accepts times 1000 and 3000 but not 3001.
     */
    protected KeyframeEditor.ItemFilter assetTimeFilter = new KeyframeEditor.ItemFilter() {
        @Override
        public boolean accept(Object o) {
            // Stays as a fresh TimeRange for objects that are neither MediaAsset nor
            // VideoTextEntity.
            TimeRange timeRange=new TimeRange();
            if (o instanceof MediaAsset) {
                MediaAsset asset = (MediaAsset) o;
                timeRange = editor.getEditor().getAssetTimeRange(asset);
            } else if (o instanceof VideoTextEntity) {
                VideoTextEntity entity = (VideoTextEntity) o;
                timeRange = editor.getEditor().getTextTimeRange(entity);
            }

            // Both range ends are inclusive.
            long time = editor.getCurrentTime();
            return timeRange.getStartTimeL() <= time && timeRange.getEndTimeL() >= time;
        }
    };

    static {
        // Lets AppCompat load vector drawables from resources; runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Offsets are subtracted so the point is in live window coordinates; it finds the visible
     * asset under the point, maps it to its puzzle cell, then either handles an icon, toggles
     * selection off, or seeks to and selects the asset.
     */
    final void selectAssetAt(MotionEvent e, int offsetX, int offsetY) {
        Point point = new Point(e.getX() - offsetX, e.getY() - offsetY);
        //	选择素材
        MediaAsset tappedAsset = KeyframeEditor.findAssetAt(mediaComposition, point, new Size(liveWindow.getWidth(), liveWindow.getHeight()), assetTimeFilter);
        //	取到拼图中的未全屏子素材
        LayerAssetComposition subAsset = PuzzleUtils.findOriginalLayer(mediaComposition, editor.getEditor().findLayerOfAsset(tappedAsset));
        // When the tapped asset belongs to a puzzle cell, the cell's original layer asset becomes
        // the selection target.
        if (subAsset != null) {
            tappedAsset = subAsset.getAsset();
        }
        //	是否点的是选择器图标
        if (subAsset != null && puzzleView.handleIconTouch(PuzzleUtils.getRectOfLayer(subAsset), point)) {
            // An icon tap is handled by puzzleView and leaves the selection unchanged.
            return;
        }

        // Tapping the asset that is already selected posts an empty selection, so a second tap
        // deselects it.
        if (editor.getSelectedMediaAsset() == tappedAsset) {
            getEventBus().post(SelectedAsset.createEmpty());
            return;
        }
        // A tap on empty space also posts an empty selection.
        if (tappedAsset != null) {
            //	定位到素材起点
            NvsClip videoClip = editor.getEditor().getClipOfAsset(tappedAsset);
            if (videoClip != null) {
                // Seeks to the clip's in point so the newly selected asset is on screen.
                editor.seek(videoClip.getInPoint(), 0, true);
            }
            getEventBus().post(new SelectedAsset(tappedAsset));
        } else {
            getEventBus().post(SelectedAsset.createEmpty());
        }
    }

    /**
     * Runs as the completion posted by captureThumbnail; finish is moved onto the main thread.
     */
    private void saveDraftAndFinish() {
        //	通知草稿列表刷新
        getEventBus().post(new RefreshDrafts());
        showToast("已保存草稿");
        MainThreadHelper.getInstance().runOnMain(this::finish);
    }

    private void unlockRotation() {
        rotationLocked = false;
    }

    /**
     * deltaY is compared against the asset's rotation in degrees, and both deltas then drive
     * zoomCrop; the parameter editor shadows the field, which is still used for the clip and layer
     * lookups.
     */
    private void applyDragOffset(float deltaX, float deltaY, BaseEditHandler editor) {
        if (rotationLocked) {
            return;
        }
        if (editor == null || this.liveWindow == null) {
            return;
        }
        MediaAsset asset = editor.getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        //	旋转接近 0 度时吸附到 0 度
        if (Math.abs(deltaY) <= 3.0F) {
            // Snaps to 0 when a small move (at most 3) continues in the same sign as a rotation
            // within 3 degrees, e.g. rotation 2 with deltaY 1.5 becomes rotation 0 and deltaY 0.
            if (deltaY > 0 && asset.metadata.getRotationDegree() < 3.0F && asset.metadata.getRotationDegree() > 0) {
                asset.metadata.rotation = 0;
                // The lock is taken only when the new rotation counts as axis aligned, and a
                // delayed unlock releases it after 500 ms.
                rotationLocked = KeyframeEditor.isAxisAligned(asset.getMetadata().getRotation());
                if (rotationLocked) {
                    MainThreadHelper.getInstance().runOnMainDelayed(this::unlockRotation, 500L);
                }
                deltaY = 0;
            } else if (deltaY < 0 && asset.metadata.getRotationDegree() > -3.0F && asset.metadata.getRotationDegree() < 0) {
                asset.metadata.rotation = 0;
                rotationLocked = KeyframeEditor.isAxisAligned(asset.getMetadata().getRotation());
                if (rotationLocked) {
                    MainThreadHelper.getInstance().runOnMainDelayed(this::unlockRotation, 500L);
                }
                deltaY = 0;
            }
        }
        // With no clip for the asset nothing is zoomed and the frame is not refreshed.
        NvsVideoClip videoClip = this.editor.getEditor().getClipOfAsset(asset);
        if (videoClip != null) {
            //	移动
            List<LayerAssetComposition> layerAssets = PuzzleUtils.findSiblingLayers(mediaComposition, this.editor.getEditor().findLayerOfAsset(asset));
            // Every sibling layer of the cell gets the same zoom so all of them stay in step.
            if (layerAssets != null) {
                for (LayerAssetComposition layerAsset : layerAssets) {
                    PuzzleUtils.zoomCrop(mediaComposition, layerAsset, deltaX, deltaY);
                    editor.getEditor().updateClipTransform(layerAsset.getAsset());
                }
                // finishEdit runs once after all layers are updated, then the drag frame is
                // realigned.
                editor.finishEdit();
                refreshCurrentAsset();
            }
        }
    }

    /**
     * The version is set before the capture so the stored composition carries it; the thumbnail
     * save runs inline and the finish step is posted, then the draft store is flushed.
     */
    protected void saveDraft() {
        try {
            if (mediaComposition != null) {
                mediaComposition.setVersion(2);
            }
            captureThumbnail(this::saveDraftAndFinish);
            DraftManager.getInstance().flush();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    protected void captureThumbnail(Runnable completion) {
        try {
            if (editor != null) {
                // Grabs the frame at time 0 with a 1:1 proxy scale.
                Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(editor.getTimeline(), 0, new NvsRational(1, 1));
                if (bitmap == null) {
                    CompositionHistoryManager.Companion.getInstance().saveComposition(mediaComposition, null, true);
                    return;
                } else {
                    int width = bitmap.getWidth();
                    int w = 320;
                    // Scales to 320 px wide keeping the aspect ratio with integer division, e.g.
                    // 1080x1920 gives 320x568.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, w * bitmap.getHeight() / width, false);
                    CompositionHistoryManager.Companion.getInstance().saveComposition(mediaComposition, scaled, true);
                }
            } else {
                CompositionHistoryManager.Companion.getInstance().saveComposition(mediaComposition, null, true);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        if (completion != null) {
            // The completion is posted to the handler rather than run inline, so it runs after
            // this method returns.
            handler.post(completion);
        }
    }

    /**
     * 删除素材或者贴纸
     */
    protected void deleteAsset(BaseEditHandler editor) {
        // Both the selected asset and the selected text entity are sent; either may be null.
        getEventBus().post(new DeleteMediaAsset(editor.getSelectedMediaAsset(), editor.getSelectedTextEntity()));
    }

    //	刷新正在显示的关键帧面板
    protected void refreshEffectPanels() {

        // Four handlers are checked, and each keyframe panel is refreshed only if it exists and is
        // currently shown.
        EditHandler currentEdit = (EditHandler) editor.findHandler(EditHandler.class);
        if (currentEdit == null) {
            return;
        }
        KeyframeTransformHandler copyHandler = currentEdit.getCopyHandler();
        if (copyHandler != null && copyHandler.isContentShown()) {
            copyHandler.refreshForMode();
        }
        PinPEditHandler pinPEditHandler = (PinPEditHandler) editor.findHandler(PinPEditHandler.class);
        if (pinPEditHandler != null) {
            KeyframeTransformHandler pinPKeyframeTransformHandler = pinPEditHandler.getKeyframeController();
            if (pinPKeyframeTransformHandler != null && pinPKeyframeTransformHandler.isContentShown()) {
                pinPKeyframeTransformHandler.refreshForMode();
            }
        }
        StickerHandler stickerHandler = (StickerHandler) editor.findHandler(StickerHandler.class);
        if (stickerHandler != null) {
            KeyframeTransformHandler stickerTransitionHandler = stickerHandler.getTransitionHandler();
            if (stickerTransitionHandler != null && stickerTransitionHandler.isContentShown()) {
                stickerTransitionHandler.refreshForMode();
            }
        }
        TextEditHandler textHandler = (TextEditHandler) editor.findHandler(TextEditHandler.class);
        if (textHandler != null) {
            KeyframeTransformHandler textTransHandler = textHandler.getTrimHandler();
            if (textTransHandler != null && textTransHandler.isContentShown()) {
                textTransHandler.refreshForMode();
            }
        }
    }

    /**
     * Wires the frame callbacks and the container gestures; the editor parameter is the one used
     * inside the callbacks.
     */
    protected void bindTouchListeners(BaseEditHandler editor) {
        rlDragParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {
                    // Removed first so the size is set once, after the first layout, when the
                    // editor resolution can be applied.
                    rlDragParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Size editSize = BasePuzzleActivity.this.editor.getEditor().getResolutionSize();
                    dragLayout.setViewSize(editSize);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });
        dragLayout.setOnTransformCallback(new PuzzleAdjustView.TransformCallback() {
            @Override
            public void onTransform(float moveX, float moveY) {
                // Frame transforms share the zoom and rotation path used by pinch gestures.
                applyDragOffset(moveX, moveY, editor);
            }

            @Override
            public void onTap() {
                //	删除
                deleteAsset(editor);
            }

            // Each sibling layer is resized to the new rect, the puzzle view redraws its temporary
            // rects and the clips are rebuilt because the cell layout changed.
            @Override
            public void onResize(float left, float top, float right, float bottom) {
                //	调整大小
                if (editor == null || liveWindow == null) {
                    return;
                }
                MediaAsset asset = editor.getSelectedMediaAsset();
                if (asset == null) {
                    return;
                }
                // Resizing is only possible in a composition that has a puzzle.
                if (mediaComposition.getPuzzle() == null) {
                    return;
                }
                List<LayerAssetComposition> layerAssets = PuzzleUtils.findSiblingLayers(mediaComposition, BasePuzzleActivity.this.editor.getEditor().findLayerOfAsset(asset));
                if (layerAssets != null) {
                    for (LayerAssetComposition layerAsset : layerAssets) {
                        PuzzleUtils.resizeRect(mediaComposition, layerAsset, new RectF(left, top, right, bottom));
                    }
                    //	view调整大小
                    puzzleView.setRects(mediaComposition.getPuzzle().getTempViewRect());
                    editor.finishEdit();
                    // rebuildAll follows finishEdit because the cell geometry of every layer may
                    // have moved.
                    editor.getEditor().rebuildAll();
                    //	刷新拖拽控制按钮
                    updateDragLayout(asset);
                }
            }

            @Override
            public void onDrag(float deltaX, float deltaY) {

            }

            @Override
            public void onTouchUp() {

            }
        });
        rlDragParent.setOnPipTouchListener(new TransformView.PipTouchListener() {
            // Values 1, 2 and 3 drop moves of 3 px or less on both axes, on X only, or on Y only;
            // other values keep the raw move.
            private int axisLock;

            @Override
            public void onDown() {
                // Records the edit at gesture start so the whole move or scale is one entry.
                if (editor != null) {
                    editor.recordEdit("移动缩放");
                }
            }

            @Override
            public void onScaleRotate(float deltaX, float deltaY) {
                // Panels are refreshed after each step so open keyframe values follow the gesture.
                applyDragOffset(deltaX, deltaY, editor);
                refreshEffectPanels();
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onGestureEnd() {

            }

            // Moves a selected media asset first and returns; only when no asset is selected does
            // the move go to the selected text entity.
            @Override
            public void onMove(PointF e0, PointF e1) {
                try {
                    float dx = e1.x - e0.x;
                    float dy = e1.y - e0.y;
                    // A zero move is ignored to avoid needless clip updates.
                    if (dx == 0 && dy == 0) {
                        return;
                    }
                    //	按轴锁定时忽略小幅位移，仅用于文字移动
                    float snappedX = dx;
                    float snappedY = dy;
                    if (axisLock == 1) {
                        snappedX = Math.abs(dx) <= 3 ? 0 : dx;
                        snappedY = Math.abs(dy) <= 3 ? 0 : dy;
                    }
                    if (axisLock == 2) {
                        snappedX = Math.abs(snappedX) <= 3 ? 0 : snappedX;
                    }
                    if (axisLock == 3) {
                        snappedY = Math.abs(snappedY) <= 3 ? 0 : snappedY;
                    }
                    // Stops when the axis filter dropped both components.
                    if (snappedX == 0 && snappedY == 0) {
                        return;
                    }
                    MediaAsset asset = editor.getSelectedMediaAsset();
                    if (asset != null) {
                        //	转换为图层序列的真实坐标
                        NvsVideoClip videoClip = BasePuzzleActivity.this.editor.getEditor().getClipOfAsset(asset);
                        Size displaySize = new Size(liveWindow.getWidth(), liveWindow.getHeight());
                        if (videoClip != null) {
                            //	移动
                            List<LayerAssetComposition> layerAssets = PuzzleUtils.findSiblingLayers(mediaComposition, BasePuzzleActivity.this.editor.getEditor().findLayerOfAsset(asset));
                            if (layerAssets != null) {
                                for (LayerAssetComposition layerAsset : layerAssets) {
                                    // The pan is normalized by the display size, e.g. dx 54 on a
                                    // 1080 px wide window gives 0.05; the raw dx and dy are used
                                    // here, not the filtered values.
                                    PuzzleUtils.panCrop(mediaComposition, layerAsset, dx / displaySize.getWidth(), dy / displaySize.getHeight());
                                    editor.getEditor().updateClipTransform(layerAsset.getAsset());
                                }
                            }
                        }
                        // Runs even when the asset has no clip so the frame and panels still
                        // refresh.
                        editor.finishEdit();
                        //	更新拖拽框
                        updateDragLayout(asset);
                        refreshEffectPanels();
                        return;
                    }
                    VideoTextEntity entity = editor.getSelectedTextEntity();
                    if (entity != null) {
                        NvsTimelineVideoFx videoFx = BasePuzzleActivity.this.editor.getEditor().getTextFx(entity);
                        if (videoFx == null) {
                            return;
                        }
                        Size displaySize = new Size(liveWindow.getWidth(), liveWindow.getHeight());
                        // Text is placed at the current time in pixel units using the filtered
                        // deltas.
                        KeyframeEditor.setTextPosition(videoFx, BasePuzzleActivity.this.editor.getCurrentTime(), entity, mediaComposition, snappedX, snappedY, displaySize);
                        editor.getEditor().updateTextEntity(entity, false);
                        editor.finishEdit();
                        updateTextDragLayout(entity);
                        refreshEffectPanels();
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });
    }

    /**
     * The method's own type parameter shadows the class one; only MediaAsset selections are laid
     * out.
     */
    protected <T> void showAssetDragLayout(T selected) {
        if (selected == null || liveWindow == null) {
            return;
        }
        if (!(selected instanceof MediaAsset)) {
            return;
        }
        MediaAsset asset = (MediaAsset) selected;
        // An asset no longer in the composition hides the frame instead of placing it.
        if (!mediaComposition.checkMediaAssetIsExist(asset)) {
            dragLayout.setVisibility(View.INVISIBLE);
            return;
        }
        dragLayout.setVisibility(View.VISIBLE);
        KeyframeEditor.applyClipLayout(editor.getEditor().getClipOfAsset(asset), editor.getCurrentTime(), asset, dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
        // Seeks asynchronously so the preview shows the current frame under the new frame
        // position.
        editor.seekToCurrentAsync();
        Rect displayRect = asset.displayRect(new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));

        // A side's handle shows only when the asset rect is at least 2 px inside that edge, e.g. x
        // 0 hides the left handle while x 10 and width 500 in a 1080 window keep the right one.
        dragLayout.setHandlesVisible(displayRect.x >= 2, displayRect.y >= 2, Math.ceil(displayRect.width + displayRect.x) <= liveWindow.getWidth() - 2, Math.ceil(displayRect.height + displayRect.y) <= liveWindow.getHeight() - 2);
    }

    /**
     * 设置触摸监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setupTouchListeners(RelativeLayout contentLayout) {
        // The content layout consumes every event and selects on single taps with no offset; the
        // drag container uses LayoutTouchListener, which adds its own offsets.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Created lazily on the first touch.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BasePuzzleActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            selectAssetAt(e, 0, 0);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        rlDragParent.setOnTouchListener(new LayoutTouchListener(this, contentLayout));
    }

    //	当前片段的拖拽框
    protected void refreshCurrentAsset() {
        // Does nothing when there is no editor or no selection.
        MediaAsset asset = editor != null ? editor.getSelectedMediaAsset() : null;
        if (asset != null) {
            updateDragLayout(asset);
        }
    }

    /**
     * 更新拖动布局
     */
    protected void updateDragLayout(MediaAsset asset) {
        if (asset == null) {
            return;
        }
        // With a clip, the frame follows the keyframed transform at the current time; without one
        // it falls back to the asset's stored layout.
        NvsVideoClip videoClip = editor.getEditor().getClipOfAsset(asset);
        if (videoClip != null) {
            KeyframeEditor.applyClipLayout(videoClip, editor.getCurrentTime(), asset, dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
        } else {
            KeyframeEditor.applyAssetLayout(asset, dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
        }
        Rect displayRect = asset.displayRect(new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));

        // Same 2 px inset rule for the handles as in showAssetDragLayout.
        dragLayout.setHandlesVisible(displayRect.x >= 2, displayRect.y >= 2, Math.ceil(displayRect.width + displayRect.x) <= liveWindow.getWidth() - 2, Math.ceil(displayRect.height + displayRect.y) <= liveWindow.getHeight() - 2);
    }

    protected void updateTextDragLayout(VideoTextEntity videoTextEntity) {
        // Text with no effect on the timeline leaves the frame where it is.
        NvsTimelineVideoFx videoFx = editor.getEditor().getTextFx(videoTextEntity);
        if (videoFx == null) {
            return;
        }
        KeyframeEditor.applyTextLayout(videoFx, editor.getCurrentTime(), mediaComposition.editorDirectory, videoTextEntity, dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()));
    }

}
