/*
 * Handles touch editing in the puzzle-image editor. A tap on the preview is tested against media
 * assets, text entities and rendered puzzle shapes, and the result is posted on the event bus as a
 * selection. Drag, pinch and rotate input from the TransformView and the two drag overlays is
 * routed to applyTransform or the move handler. Depending on the selection, these change the shape
 * held by the PuzzleBitmapRenderer singleton, the crop of every sibling layer on the main canvas,
 * or the keyframed transform of an overlay clip, mosaic or text. After each change the overlays
 * are laid out again from the keyframe state at the current time, and the keyframe views are
 * refreshed. The callbacks read controller and mediaComposition when they fire, so both must be
 * set by then.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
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
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.KeyframeTransformHandler;
import com.aldatro.video.ui.edit.handler.EditHandler;
import com.aldatro.video.ui.edit.handler.PinPEditHandler;
import com.aldatro.video.ui.edit.handler.StickerHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.puzzle.PuzzleUtils;
import com.aldatro.video.ui.edit.puzzleimg.editor.PuzzleImgEditHandler;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleDragView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class BasePuzzleImgActivity<T extends AbstractPlaybackHandler> extends JFTBaseActivity {
    static {
        // Runs once when the class loads, before any instance inflates views, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Preview surface; its width and height are the pixel size used for every hit test,
     * translation and overlay layout below.
     */
    @BindView(R.id.timeline_window)
    NvsLiveWindowExt liveWindow;
    /**
     * Surface that reports move, scale and rotate gestures and hosts both overlays.
     */
    @BindView(R.id.rl_drag_parent)
    TransformView rlDragParent;
    /**
     * Overlay for assets on the main canvas and for the selected puzzle shape.
     */
    @BindView(R.id.dragLayout)
    PuzzleDragView dragLayout;
    /**
     * Overlay for off-canvas assets, mosaics and text entities.
     */
    @BindView(R.id.dragLayout_layer)
    DragLayout dragLayoutLayer;
    protected TemplateMediaAssetsComposition mediaComposition;
    protected T controller;

    /**
     * Tests the tap in priority order: asset or text first, then a puzzle shape only when neither
     * was hit. A shape hit ends the method with the shape overlay shown. Otherwise the shape
     * selection is cleared, and tapping the already selected asset or text toggles it off.
     * Exceptions are logged and swallowed.
     */
    final void handleTap(MotionEvent e1, int x, int y) {
        try {
            // The offsets map coordinates taken relative to a larger view onto the live window;
            // e.g. a tap at (500, 700) with offsets (20, 100) is tested as (480, 600).
            Point p = new Point(e1.getX() - x, e1.getY() - y);
            //是否选中了拼图载体
            MediaAsset asset = KeyframeEditor.findAssetAt(mediaComposition, p, new Size(liveWindow.getWidth(), liveWindow.getHeight()), timeFilter);
            //是否选中了字幕
            VideoTextEntity entity = KeyframeEditor.findTextEntityAt(mediaComposition.videoTextEntities, p, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.editorDirectory, timeFilter);
            // Looked up for its menu, which stays visible only while a shape is selected.
            PuzzleImgEditHandler imgHandler = (PuzzleImgEditHandler) controller.findHandler(PuzzleImgEditHandler.class);
            //选中形状
            if (asset == null && entity == null && PuzzleBitmapRenderer.getInstance().selectShapeAt(p)) {
                controller.finishEdit();
                PuzzleImgModel.ShapeMode sm = PuzzleBitmapRenderer.getInstance().getSelectedShape();
                // A shape, not a layer, is now the target, so the asset/text overlay is hidden.
                dragLayoutLayer.setVisibility(View.GONE);
                if (sm != null) {
                    rlDragParent.setVisibility(View.VISIBLE);
                    dragLayout.setVisibility(View.VISIBLE);
                    // The preview size lets the overlay convert the shape's stored geometry into
                    // view pixels.
                    dragLayout.setShape(sm, mediaComposition.getVideoPreviewSize());
                    imgHandler.showMenu();
                    return;
                } else {
                    rlDragParent.setVisibility(View.GONE);
                    dragLayout.setVisibility(View.GONE);
                    imgHandler.hideMenu();
                }
            }
            imgHandler.hideMenu();
            // Clearing the shape matters because applyTransform and onMove check getSelectedShape
            // before any asset or text.
            PuzzleBitmapRenderer.getInstance().setSelectedShape(null);
            // Identity comparison: a second tap on the selected asset deselects it rather than
            // selecting it again.
            if (asset != null && controller.getSelectedMediaAsset() == asset) {
                getEventBus().post(SelectedAsset.createEmpty());
                return;
            }
            if (entity != null && controller.getSelectedTextEntity() == entity) {
                getEventBus().post(SelectedAsset.createEmpty());
                return;
            }
            // When both an asset and a text entity are under the tap, the asset wins.
            if (asset != null) {
                getEventBus().post(new SelectedAsset(asset));
            } else if (entity != null) {
                getEventBus().post(new SelectedAsset(entity));
            } else {
                getEventBus().post(SelectedAsset.createEmpty());
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * 选择操作页面
     */
    private JYVideoRelativeLayout pickDragLayer(MediaAsset asset) {
        // Main-canvas assets are framed by dragLayout; everything else uses dragLayoutLayer.
        return isOnMainLayer(asset) ? dragLayout : dragLayoutLayer;
    }

    /**
     * Set when a rotation snaps to 0 and cleared 500 ms later; while it is set, applyTransform
     * drops every scale and rotate step, so the snap holds against small finger jitter.
     */
    protected boolean rotationLocked;
    private void clearRotationLock() {
        rotationLocked = false;
    }
    private void clearAngleLock() {
        rotationLocked = false;
    }
    /**
     * Applies one pinch/rotate step to the first target found: the selected shape, then the
     * selected asset, then the selected text. For a shape only scaleX is multiplied and the angle
     * is added; e.g. scaleX 1.2 with scale 1.1 becomes 1.32.
     */
    private void applyTransform(float scale, float angle, BaseEditHandler editWorker) {
        if (rotationLocked) {
            return;
        }
        if (editWorker == null) {
            return;
        }
        if (liveWindow == null) {
            return;
        }
        PuzzleImgModel.ShapeMode sm = PuzzleBitmapRenderer.getInstance().getSelectedShape();
        if (sm != null) {
            sm.setScaleX(sm.getScaleX() * scale);
            sm.setRotation(sm.getRotation() + angle);
            controller.finishEdit();
            return;
        }
        MediaAsset asset = editWorker.getSelectedMediaAsset();
        // Every path in this branch returns, so text is only transformed when no asset is
        // selected.
        if (asset != null) {
            // 旋转角度接近0度（3度以内）时吸附到0度
            if (Math.abs(angle) <= 3 &&
                    ((angle > 0 && asset.metadata.getRotationDegree() < 3 && asset.metadata.getRotationDegree() > 0)
                            || (angle < 0 && asset.metadata.getRotationDegree() > -3 && asset.metadata.getRotationDegree() < 0))) {
                // Reached when the step is at most 3 degrees and has the same sign as a rotation
                // lying strictly inside (0, 3) or (-3, 0); e.g. rotation 2 with step 0.5 becomes 0
                // and the step itself is discarded.
                asset.metadata.rotation = 0f;
                // The lock depends on the rotation just reset to 0 and is released by the delayed
                // clear below.
                rotationLocked = KeyframeEditor.isAxisAligned(asset.getMetadata().getRotation());
                if (rotationLocked) {
                    MainThreadHelper.getInstance().runOnMainDelayed(this::clearRotationLock, 500);
                }
                angle = 0;
            }
            // On the main canvas the cell itself is not moved; scale and angle go into the crop of
            // each layer that findSiblingLayers returns, and each of those clips is then updated.
            if (isOnMainLayer(asset)) {
                NvsVideoClip clip = controller.getEditor().getClipOfAsset(asset);
                if (clip == null) {
                    return;
                }
                LayerAssetComposition layerAssetComposition = controller.getEditor().findLayerOfAsset(asset);
                List<LayerAssetComposition> cps =  PuzzleUtils.findSiblingLayers(mediaComposition, layerAssetComposition);
                if (cps == null) {
                    return;
                }
                for (LayerAssetComposition cp : cps) {
                    PuzzleUtils.zoomCrop(mediaComposition, cp, scale, angle);
                    editWorker.getEditor().updateClipTransform(cp.getAsset());
                }
                editWorker.finishEdit();
                refreshSelectedView();
            } else {
                // Overlay assets use their clip when one exists and otherwise their mosaic. A true
                // result means the set of keyframes changed, so all keyframe views are rebuilt via
                // the event; otherwise only the current view is refreshed.
                NvsVideoClip clip = controller.getEditor().getClipOfAsset(asset);
                MosaicLayer mosaicLayer = controller.getEditor().getMosaicForAsset(asset);
                boolean timelineChanged = false;
                if (clip != null) {
                    timelineChanged = KeyframeEditor.transformClip(clip, controller.getCurrentTime(), asset, scale, scale, angle, mediaComposition.getDefaultSize(asset));
                } else if (mosaicLayer != null) {
                    // Mosaics receive the scale on both axes and ignore the angle.
                    timelineChanged = KeyframeEditor.scaleMosaicBy(mosaicLayer, controller.getCurrentTime(), scale, scale);
                }
                editWorker.getEditor().updateClipTransform(asset);
                if (timelineChanged) {
                    editWorker.timeline.updateKeyFrameForAsset(asset);
                    getEventBus().post(new RebuildAllKeyframeView());
                } else {
                    editWorker.timeline.refreshKeyFrameView();
                }
                editWorker.finishEdit();
                refreshSelectedView();
            }
            return;
        }
        VideoTextEntity entity = editWorker.getSelectedTextEntity();
        if (entity != null) {
            // 旋转角度接近0度（3度以内）时吸附到0度
            if (Math.abs(angle) <= 3 &&
                    ((angle > 0 && entity.getAngleDegree() < 3 && entity.getAngleDegree() > 0)
                            || (angle < 0 && entity.getAngleDegree() > -3 && entity.getAngleDegree() < 0))) {
                // Same snapping rule as for assets, applied to the text's own angle.
                entity.setAngle(0f);
                // The lock result depends only on isAxisAligned for 0.
                rotationLocked = KeyframeEditor.isAxisAligned(0f);
                if (rotationLocked) {
                    MainThreadHelper.getInstance().runOnMainDelayed(this::clearAngleLock, 500);
                }
                angle = 0;
            }
            NvsTimelineVideoFx videoFx = controller.getEditor().getTextFx(entity);
            // Text without a timeline effect cannot be transformed, so the step is dropped.
            if (videoFx == null) {
                return;
            }
            // A true result means a keyframe was written at the current time, so the text keyframe
            // is added to the timeline and all keyframe views are rebuilt.
            if (KeyframeEditor.scaleTextRotation(videoFx, controller.getCurrentTime(), entity, mediaComposition, scale, angle)) {
                editWorker.timeline.addTextKeyFrame(entity);
                getEventBus().post(new RebuildAllKeyframeView());
            } else {
                editWorker.timeline.refreshKeyFrameView();
            }
            editWorker.getEditor().refreshTimeline();
            refreshEntityView(entity);
        }

    }

    /**
     * Saves the composition to history with a thumbnail grabbed from the timeline at time 0, or
     * with no thumbnail when there is no controller or the grab returns null. Failures are logged,
     * and the runnable is posted whether or not the save succeeded.
     */
    protected void refreshPreview(Runnable runnable) {
        try {
            if (controller != null) {
                Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(controller.getTimeline(), 0, new NvsRational(1, 1));
                if (bitmap == null) {
                    CompositionHistoryManager.Companion.getInstance().saveComposition(mediaComposition, null, true);
                } else {
                    int overviewWidth = 320;
                    // Keeps the aspect ratio at a fixed width of 320; e.g. a 1080x1920 grab gives
                    // 320 * 1920 / 1080 = 568 after integer division.
                    int overviewHeight = overviewWidth * bitmap.getHeight() / bitmap.getWidth();
                    // The false filter flag selects nearest-neighbour scaling.
                    Bitmap overviewBitmap = Bitmap.createScaledBitmap(bitmap, overviewWidth, overviewHeight, false);
                    CompositionHistoryManager.Companion.getInstance().saveComposition(mediaComposition, overviewBitmap, true);

                }
            } else {
                CompositionHistoryManager.Companion.getInstance().saveComposition(mediaComposition, null, true);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        if (runnable != null) {
            // Posted rather than run inline, so it runs on a later pass of the handler's message
            // loop.
            handler.post(runnable);
        }
    }


    /**
     * 快速删除当前选中的对象
     */
    protected void deleteSelected(BaseEditHandler worker) {
        // Deletion itself is left to the DeleteMediaAsset subscriber; either field may be null.
        getEventBus().post(new DeleteMediaAsset(worker.getSelectedMediaAsset(), worker.getSelectedTextEntity()));
    }

    /**
     * 刷新各编辑器中处于激活状态的关键帧处理
     */
    protected void commitHandlers() {
        // 复合画中画编辑
        EditHandler editHandler = (EditHandler) controller.findHandler(EditHandler.class);
        // Without an EditHandler the method returns before the other handlers are checked. Each
        // keyframe sub-handler is refreshed only while its content is shown, so it can follow a
        // move or transform made in the preview.
        if (editHandler != null) {
            // 1. 复制关键帧
            KeyframeTransformHandler copy = editHandler.getCopyHandler();
            if (copy != null && copy.isContentShown()) {
                copy.refreshForMode();
            }
        } else {
            return;
        }
        // 画中画编辑
        PinPEditHandler pinPEditHandler = (PinPEditHandler) controller.findHandler(PinPEditHandler.class);
        if (pinPEditHandler != null) {
            KeyframeTransformHandler handler = pinPEditHandler.getKeyframeController();
            if (handler != null && handler.isContentShown()) {
                handler.refreshForMode();
            }
        }
        // 贴纸编辑
        StickerHandler stickerHandler = (StickerHandler) controller.findHandler(StickerHandler.class);
        if (stickerHandler != null) {
            KeyframeTransformHandler handler = stickerHandler.getTransitionHandler();
            if (handler != null && handler.isContentShown()) {
                handler.refreshForMode();
            }
        }
        // 字幕编辑
        TextEditHandler textEditHandler = (TextEditHandler) controller.findHandler(TextEditHandler.class);
        if (textEditHandler != null) {
            KeyframeTransformHandler handler = textEditHandler.getTrimHandler();
            if (handler != null && handler.isContentShown()) {
                handler.refreshForMode();
            }
        }
    }

    /**
     * Wires the three gesture sources to the given handler; each gesture edits whatever that
     * handler has selected.
     */
    protected void bindTransformCallbacks(BaseEditHandler editHandler) {
        rlDragParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // One-shot listener: it removes itself first, then sizes both overlays from
                    // the editor size once a layout pass has run.
                    rlDragParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Size size = controller.getEditor().getSize();
                    dragLayout.setViewSize(size);
                    dragLayoutLayer.setViewSize(size);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });

        // Callbacks for the asset/text overlay. Edit re-posts the current selection as an asset
        // selection or a text-selected event, and delete posts a delete request; drag and
        // transform-end do nothing here.
        dragLayoutLayer.setOnTransformCallback(new DragLayout.TransformCallback() {
            @Override
            public void onTransform(float scale, float angle) {
                applyTransform(scale, angle, editHandler);
            }

            @Override
            public void onEditClicked() {
                if (editHandler.getSelectedMediaAsset() != null) {
                    getEventBus().post(new SelectedAsset(editHandler.getSelectedMediaAsset()));
                } else if (editHandler.getSelectedTextEntity() != null) {
                    getEventBus().post(new TextEditHandler.TextSelectedEvent(editHandler.getSelectedTextEntity(), false));
                }
            }

            @Override
            public void onDeleteClicked() {
                deleteSelected(editHandler);
            }

            @Override
            public void onTransformEnd() {

            }

            @Override
            public void onDrag(float x, float y) {
            }

            // Stretch applies only to mosaics. x and y are independent scale factors applied at
            // the current time.
            @Override
            public void onStretch(float x, float y) {
                if (editHandler == null) {
                    return;
                }
                if (liveWindow == null) {
                    return;
                }
                MediaAsset asset = editHandler.getSelectedMediaAsset();
                if (asset == null) {
                    return;
                }
                if (mediaComposition.getMosaics() == null) {
                    return;
                }
                MosaicLayer targetMosaic = null;
                // Matches by reference, so only the mosaic that owns this exact asset object is
                // stretched.
                for (MosaicLayer mosaicLayer : mediaComposition.getMosaics()) {
                    if (asset == mosaicLayer.asset) {
                        targetMosaic = mosaicLayer;
                        break;
                    }
                }
                if (targetMosaic == null) {
                    return;
                }

                boolean timelineChanged = KeyframeEditor.scaleMosaicBy(targetMosaic, editHandler.getCurrentTime(), x, y);
                editHandler.getEditor().updateClipTransform(asset);
                if (timelineChanged) {
                    editHandler.timeline.updateKeyFrameForAsset(asset);
                    getEventBus().post(new RebuildAllKeyframeView());
                } else {
                    editHandler.timeline.refreshKeyFrameView();
                }
                editHandler.finishEdit();
                refreshAssetView(asset);
            }
        });

        // Callbacks for the main-canvas overlay; a press here deletes the current selection.
        dragLayout.setOnTransformCallback(new PuzzleDragView.TransformCallback() {
            @Override
            public void onTransform(float scale, float angle) {
                applyTransform(scale, angle, editHandler);
            }

            @Override
            public void onPress() {
                deleteSelected(editHandler);
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onDrag(float x, float y) {
            }
        });

        rlDragParent.setOnPipTouchListener(new TransformView.PipTouchListener() {
            private int dragMode = 0;
            @Override
            public void onDown() {
                if (editHandler != null) {
                    // Records an undo step before the gesture starts changing anything.
                    editHandler.recordEdit("移动缩放");
                }
            }

            @Override
            public void onUp() {

            }

            @Override
            public void onMove(PointF downPoint, PointF currentPoint) {
                try {
                    // The deltas are the difference between the two points the view passes in, in
                    // view pixels.
                    float deltaX = currentPoint.x - downPoint.x;
                    float deltaY = currentPoint.y - downPoint.y;
                    if (deltaX == 0 && deltaY == 0) {
                        return;
                    }

                    // 吸附后的位移，用于片段、马赛克和字幕的移动
                    float moveX = deltaX;
                    float moveY = deltaY;
                    if (this.dragMode == 1) {
                        if (Math.abs(moveX) <= 3) {// 绝对值不超过3，则吸附为0
                            moveX = 0;
                        }
                        if (Math.abs(moveY) <= 3) {// 绝对值不超过3，则吸附为0
                            moveY = 0;
                        }
                    }
                    if (this.dragMode == 2) {
                        if (Math.abs(moveX) <= 3) {// 绝对值不超过3，则吸附为0
                            moveX = 0;
                        }
                    }
                    if (this.dragMode == 3) {
                        if (Math.abs(moveY) <= 3) {// 绝对值不超过3，则吸附为0
                            moveY = 0;
                        }
                    }
                    // A move with no displacement on either axis leaves everything unchanged.
                    if (moveX == 0 && moveY == 0) {
                        return;
                    }
                    PuzzleImgModel.ShapeMode sm = PuzzleBitmapRenderer.getInstance().getSelectedShape();
                    if (sm != null) {
                        // Shape offsets are stored as fractions of the preview size; e.g. 54 px
                        // across a 1080 px wide preview adds 0.05.
                        sm.setOffsetX(sm.getOffsetX() + (deltaX / mediaComposition.getVideoPreviewSize().getWidth()));
                        sm.setOffsetY(sm.getOffsetY() + (deltaY / mediaComposition.getVideoPreviewSize().getHeight()));
                        controller.finishEdit();
                        return;
                    }

                    MediaAsset asset = editHandler.getSelectedMediaAsset();

                    if (asset != null) {
                        boolean isOnMainLayer = isOnMainLayer(asset);
                        boolean timelineChanged = false;
                        // Main-canvas assets pan the crop of every sibling layer by the delta as a
                        // fraction of the live window; timelineChanged stays false on this path.
                        if (isOnMainLayer) {
                            NvsVideoClip clip = controller.getEditor().getClipOfAsset(asset);
                            Size previewSize = new Size(liveWindow.getWidth(), liveWindow.getHeight());
                            if (clip != null) {
                                List<LayerAssetComposition> cps = PuzzleUtils.findSiblingLayers(mediaComposition, controller.getEditor().findLayerOfAsset(asset));
                                if (cps != null) {
                                    for (LayerAssetComposition cp : cps) {
                                        PuzzleUtils.panCrop(mediaComposition, cp, deltaX / previewSize.getWidth(), deltaY / previewSize.getHeight());
                                        editHandler.getEditor().updateClipTransform(cp.getAsset());
                                    }
                                }
                            }
                        } else {
                            NvsVideoClip clip = controller.getEditor().getClipOfAsset(asset);
                            MosaicLayer mosaicLayer = controller.getEditor().getMosaicForAsset(asset);
                            if (clip != null) {
                                // Overlay clips and mosaics are translated in pixels, converted
                                // with the live-window size and the asset's default size, and
                                // keyed at the current time.
                                timelineChanged = KeyframeEditor.translateClip(clip, controller.getCurrentTime(), asset, moveX, moveY, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
                            } else if (mosaicLayer != null) {
                                timelineChanged = KeyframeEditor.translateMosaic(mosaicLayer, controller.getCurrentTime(), moveX, moveY, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
                            }

                            editHandler.getEditor().updateClipTransform(asset);
                            if (timelineChanged) {
                                editHandler.timeline.updateKeyFrameForAsset(asset);
                                getEventBus().post(new RebuildAllKeyframeView());
                            } else {
                                editHandler.timeline.refreshKeyFrameView();
                            }
                        }

                        editHandler.finishEdit();
                        refreshAssetView(asset);
                        // Runs after the overlay is laid out again, so open keyframe panels pick
                        // up the new position.
                        commitHandlers();
                        return;
                    }
                    VideoTextEntity entity = editHandler.getSelectedTextEntity();
                    if (entity != null) {
                        NvsTimelineVideoFx videoFx = controller.getEditor().getTextFx(entity);
                        if (videoFx == null) {
                            return;
                        }
                        // Writes the text position at the current time, then pushes the entity to
                        // the editor and lays its overlay out again.
                        KeyframeEditor.setTextPosition(videoFx, controller.getCurrentTime(), entity, mediaComposition, moveX, moveY, new Size(liveWindow.getWidth(), liveWindow.getHeight()));
                        editHandler.getEditor().updateTextEntity(entity, false);
                        editHandler.finishEdit();
                        refreshEntityView(entity);
                        commitHandlers();
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onScaleRotate(float scaleFactor, float angle) {
                // Pinch and rotate on the surface follow the same path as the overlays, plus a
                // keyframe panel refresh.
                applyTransform(scaleFactor, angle, editHandler);
                commitHandlers();
            }

            @Override
            public void onGestureEnd() {

            }
        });
    }

    /**
     * 是否在主画布上
     */
    public boolean isOnMainLayer(MediaAsset asset) {
        // An asset that belongs to no layer counts as off the main canvas.
        LayerAssetComposition layerAssetComposition = controller.getEditor().findLayerOfAsset(asset);
        if (layerAssetComposition == null) {
            return false;
        }
        return layerAssetComposition.buildForMain;
    }

    /**
     * Shows the overlay that matches the selection and lays it out at the current time. An asset
     * or text no longer in the composition turns the overlays INVISIBLE, which keeps their layout
     * space. A null object or a missing live window leaves the views unchanged.
     */
    protected <T> void refreshSelection(T object) {
        if (object == null) {
            return;
        }
        if (liveWindow == null) {
            return;
        }
        if (object instanceof MediaAsset) {
            MediaAsset asset = (MediaAsset) object;
            boolean onMain = isOnMainLayer(asset);
            if (mediaComposition.checkMediaAssetIsExist(asset)) {
                dragLayout.setVisibility(onMain ? View.VISIBLE : View.GONE);
                dragLayoutLayer.hideTopRightIcon();
                if (onMain) {
                    dragLayoutLayer.setVisibility(View.GONE);
                } else {
                    dragLayoutLayer.setVisibility(View.VISIBLE);
                }
                // Move/scale controls are shown only for assets that are not in the composition's
                // top-level asset list.
                dragLayoutLayer.setControlsVisible(!mediaComposition.getAssets().contains(asset));
                KeyframeEditor.applyClipLayout(controller.getEditor().getClipOfAsset(asset), controller.getCurrentTime(), asset, pickDragLayer(asset), new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
                controller.finishEdit();
                if (mediaComposition.isMosaicLayer(asset)) {
                    // Only mosaics get scale handles, matching onStretch, which acts only on
                    // mosaics.
                    dragLayoutLayer.showScaleHandles();
                } else {
                    dragLayoutLayer.hideScaleHandles();
                }
            } else {
                dragLayout.setVisibility(View.INVISIBLE);
                dragLayoutLayer.setVisibility(View.INVISIBLE);
            }
        } else if (object instanceof VideoTextEntity) {
            VideoTextEntity entity = (VideoTextEntity) object;
            if (mediaComposition.checkVideoTextIsExist(entity)) {
                dragLayout.setVisibility(View.GONE);
                dragLayoutLayer.showTopRightIcon();
                dragLayoutLayer.setVisibility(View.VISIBLE);
                dragLayoutLayer.hideScaleHandles();
                dragLayoutLayer.setControlsVisible(true);

                refreshEntityView(entity);
                controller.finishEdit();
            } else {
                dragLayoutLayer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Keeps only items whose time range contains the current time, inclusive at both ends; e.g. a
     * range of 1000 to 5000 accepts time 5000. Objects of other types are checked against a newly
     * constructed TimeRange.
     */
    protected KeyframeEditor.ItemFilter timeFilter = new KeyframeEditor.ItemFilter() {
        @Override
        public boolean accept(Object object) {
            TimeRange timeRange = new TimeRange();
            if (object instanceof MediaAsset) {
                timeRange = controller.getEditor().getAssetTimeRange((MediaAsset) object);
            } else if (object instanceof VideoTextEntity) {
                timeRange = controller.getEditor().getTextTimeRange((VideoTextEntity) object);
            }
            long time = controller.getCurrentTime();
            return timeRange.getStartTimeL() <= time && timeRange.getEndTimeL() >= time;
        }
    };


    @SuppressLint("ClickableViewAccessibility")
    protected void bindTouchLayer(RelativeLayout container) {
        // The detector is created lazily on the first touch. Returning true claims the whole event
        // stream, which the detector needs in order to see both down and up for a tap. Taps on the
        // container need no offset.
        container.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BasePuzzleImgActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent mv) {
                            handleTap(mv, 0, 0);
                            return super.onSingleTapUp(mv);
                        }
                    });
                }
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Taps on the drag surface are offset by GestureTouchListener before they reach handleTap.
        rlDragParent.setOnTouchListener(new GestureTouchListener(this, container));

    }

    protected void refreshSelectedView() {
        // Only asset selections are refreshed here; text is laid out through refreshEntityView.
        MediaAsset asset = controller == null ? null : controller.getSelectedMediaAsset();
        if (asset != null) {
            refreshAssetView(asset);
        }
    }

    protected void refreshAssetView(MediaAsset asset) {
        if (asset == null) {
            return;
        }
        NvsVideoClip clip = controller.getEditor().getClipOfAsset(asset);
        if (clip != null) {
            KeyframeEditor.applyClipLayout(clip, controller.getCurrentTime(), asset, pickDragLayer(asset), new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
        } else {
            // An asset with no clip is treated as a mosaic.
            MosaicLayer mosaicLayer = controller.getEditor().getMosaicForAsset(asset);
            KeyframeEditor.applyMosaicLayout(mosaicLayer, controller.getCurrentTime(), pickDragLayer(asset), new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaComposition.getDefaultSize(asset));
        }
    }

    protected void refreshEntityView(VideoTextEntity entity) {
        NvsTimelineVideoFx videoFx = controller.getEditor().getTextFx(entity);
        if (videoFx == null) {
            return;
        }
        // Text always uses dragLayoutLayer, matching refreshSelection.
        KeyframeEditor.applyTextLayout(videoFx, controller.getCurrentTime(), mediaComposition.editorDirectory, entity, dragLayoutLayer, new Size(liveWindow.getWidth(), liveWindow.getHeight()));
    }

}
