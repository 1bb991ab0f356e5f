/*
 * Provides the shared preview-editing logic for editor screens. Taps on the preview are matched to
 * a media asset or text entity under the finger, and drag, rotate, zoom and stretch gestures
 * become keyframe changes at the playback handler's current time. The listeners installed by
 * setupTouchListeners and setupDragLayout send gestures to selectItemAt, applyTransformDelta and
 * the move callback. These edit the composition through editHandler's editor, update the keyframe
 * markers and then move the drag overlay to match. Selection changes and deletions go out on the
 * event bus and are mirrored in the MenuManager stack. Nearly every path reads
 * mediaAssetsComposition and editHandler, so both should be set before gestures arrive.
 */
package com.aldatro.video.ui.edit;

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
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler;
import com.aldatro.video.ui.edit.handler.StickerHandler;
import com.aldatro.video.ui.edit.handler.PinPEditHandler;
import com.aldatro.video.ui.edit.handler.KeyframeTransformHandler;
import com.aldatro.video.ui.edit.handler.EditHandler;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.dragview.CropView;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class BaseEditorActivity<T extends AbstractPlaybackHandler> extends JFTBaseActivity {

    static {
        // Runs once when the class loads and affects the whole process, so vector drawables can be
        // loaded from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.live_window) NvsLiveWindowExt liveWindow;
    @BindView(R.id.drawLayout) DragLayout dragLayout;
    @BindView(R.id.cropView) CropView cropView;
    @BindView(R.id.menuView) MenuView menuView;
    @BindView(R.id.view_center_x) View rlXCenter;
    @BindView(R.id.view_center_y) View rlYCenter;
    @BindView(R.id.rl_drag_parent) TransformView rlDragParent;
    /**
     * The composition being edited; selection, layout, draft saving and the cover check all read
     * it, and most paths fail inside their try blocks while it is null.
     */
    protected TemplateMediaAssetsComposition mediaAssetsComposition;
    protected T editHandler;
    /**
     * While true, applyTransformDelta ignores all rotate and zoom input; it is set when a rotation
     * snaps to zero and cleared 500 ms later by the unlock methods.
     */
    protected boolean rotationLocked;
    /**
     * Lets hit-testing skip items that are not visible at the playhead, so a tap only picks layers
     * drawn in the current frame.
     */
    protected KeyframeEditor.ItemFilter timelineFilter = new KeyframeEditor.ItemFilter() {
        //资产是否在当前时间点上
        @Override
        public boolean accept(Object o) {
            TimeRange timeRange1 = new TimeRange();
            if (o instanceof MediaAsset) {
                timeRange1 = editHandler.getEditor().getAssetTimeRange((MediaAsset) o);
            } else if (o instanceof VideoTextEntity) {
                timeRange1 = editHandler.getEditor().getTextTimeRange((VideoTextEntity) o);
            }
            long currentPosition = editHandler.getCurrentTime();
            // Both bounds are inclusive, so a range of 1000 to 5000 accepts a current time of
            // exactly 1000 or 5000.
            return timeRange1.getStartTimeL() <= currentPosition && timeRange1.getEndTimeL() >= currentPosition;
        }
    };

    /**
     * The offsets shift the raw event coordinates into the live window's coordinate space before
     * hit-testing; callers on the cut parent pass zero and the drag parent passes its left edge
     * and vertical centering gap.
     */
    void selectItemAt(MotionEvent event, int offsetX, int offsetY) {
        try {
            Point p = new Point(event.getX() - offsetX, event.getY() - offsetY);
            MediaAsset asset = KeyframeEditor.findAssetAt(mediaAssetsComposition, p, new Size(liveWindow.getWidth(), liveWindow.getHeight()),timelineFilter);
            // Text is hit-tested with the same window size and time filter as assets, so both
            // lookups describe the same frame.
            VideoTextEntity text = KeyframeEditor.findTextEntityAt(getVideoTextEntities(), p, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaAssetsComposition.editorDirectory,timelineFilter);
            EnumCenterItemType centerItemType = MenuManager.getInstance().getCenterItemType();
            // When a tap hits both a text and an asset, text wins, but only while the text panel
            // is open or a subclass enables text selection.
            if (text != null && (centerItemType==EnumCenterItemType.TextEmojiView||isTextSelectionEnabled())) {//可以选中标签
                // A first tap selects the text; a second tap on the text that is already selected
                // sends a TextSelectedEvent instead, which opens the text for editing.
                if (text != editHandler.getSelectedTextEntity()) {
                    getEventBus().post(new SelectedAsset(text, true));
                    // Cover editing never pushes menu levels, so the menu stack stays as it is for
                    // covers.
                    if(!mediaAssetsComposition.isCover) {
                        MenuManager.getInstance().push(FuncItemType.TextItem, new SelectedAsset(text, true), MenuManager.getInstance().getCurrentInfo().getClickCallback());
                    }
                } else {
                    //选择文字
                    getEventBus().post(new TextEditHandler.TextSelectedEvent(text, false));
                }
            } else if (asset != null) {
                // Each of the six overlay kinds checked below can be selected only while its
                // matching center panel is active, so tapping a sticker while the mosaic panel is
                // open does nothing; asset types not listed are always selectable.
                FuncItemType itemType = MenuManager.getInstance().getTypeOfAsset(asset);
                if(itemType==FuncItemType.TextEmoji&&centerItemType!=EnumCenterItemType.TextEmojiView){
                    return;
                }
                if(itemType==FuncItemType.StickerItem &&centerItemType!=EnumCenterItemType.BitmapView){
                    return;
                }
                if(itemType==FuncItemType.PINPItem &&centerItemType!=EnumCenterItemType.PInPView){
                    return;
                }
                if(itemType==FuncItemType.ShaperItem &&centerItemType!=EnumCenterItemType.ShaperView){
                    return;
                }
                if(itemType==FuncItemType.WatermarkingItem &&centerItemType!=EnumCenterItemType.WatermarkingView){
                    return;
                }
                if(itemType==FuncItemType.MosaicItem &&centerItemType!=EnumCenterItemType.MosaicView){
                    return;
                }
                getEventBus().post(new SelectedAsset(asset));
                if(!mediaAssetsComposition.isCover) {
                    MenuManager.getInstance().push(itemType, new SelectedAsset(asset), MenuManager.getInstance().getCurrentInfo().getClickCallback());
                }
            } else {
                //判断是否在文字选择
                boolean isDetach=true;
                if(editHandler!=null&&editHandler.getEditState()!=null&&editHandler.getEditState().getSelectedAsset()!=null){
                    TextEditHandler textEditHandler = (TextEditHandler) editHandler.findHandler(TextEditHandler.class);
                    if (textEditHandler!=null&&textEditHandler.isSelectionEmpty()) {
                        isDetach=false;
                    }
                }

                if(isDetach){
                    //如果当前不是封面
                    if(!mediaAssetsComposition.isCover&&MenuManager.getInstance().isCurrentSelected()){
                        //清除选中图层
                        getEventBus().post(SelectedAsset.createEmpty());
                        MenuManager.getInstance().pop();
                    }else{
                        getEventBus().post(SelectedAsset.createEmpty());
                    }
                }
            }
        } catch (Exception e) {
            // Hit-testing and event posting errors are logged and swallowed so that a bad tap
            // cannot crash the editor.
            LogUtils.exception(logTag, e);
        }
    }


    /**
     * Final step of prepareDraftSave: tells draft lists to reload, then closes the screen on the
     * main thread.
     */
    private void saveDraftAndExit() {
        getEventBus().post(new RefreshDrafts());
        showToast("已保存草稿");
        MainThreadHelper.getInstance().runOnMain(this::finish);
    }

    private void unlockAssetRotation() {
        rotationLocked = false;
    }

    private void unlockTextRotation() {
        rotationLocked = false;
    }

    /**
     * The editHandler parameter shadows the field; selection and timeline updates use the
     * parameter, while the editor and current time come from the field, so both normally refer to
     * the same handler.
     */
    private void applyTransformDelta(float dRotation, float dZoom, BaseEditHandler editHandler) {
        // Input is dropped entirely while a rotation snap is being held.
        if (rotationLocked) return;
        if (editHandler != null && liveWindow != null) {
            MediaAsset asset = editHandler.getSelectedMediaAsset();
            if (asset != null) {
                // Rotation snapping: when the delta is at most 3 in size and has the same sign as
                // a rotation that is already between 0 and 3 degrees, the rotation is zeroed and
                // the delta cleared. For example, a rotation of 2 degrees with dZoom 1.5 snaps to
                // 0 and applies no further change for this event.
                if (Math.abs(dZoom) <= 3 && ((dZoom > 0 && asset.metadata.getRotationDegree() < 3 && asset.metadata.getRotationDegree() > 0) || (dZoom < 0 && asset.metadata.getRotationDegree() > -3 && asset.metadata.getRotationDegree() < 0))) {
                    //停顿
                    asset.metadata.rotation = 0f;
                    //如果有一个角度 那么启动lock 锁定事件等待恢复正常
                    rotationLocked = KeyframeEditor.isAxisAligned(asset.getMetadata().getRotation());
                    // The 500 ms delay holds the snapped angle briefly, so small gestures do not
                    // pull it straight back off zero.
                    if(rotationLocked) {
                        MainThreadHelper.getInstance().runOnMainDelayed(this::unlockAssetRotation, 500);
                    }
                    //重置角速度
                    dZoom = 0;
                }
                // A video clip takes priority; only assets without a clip fall back to their
                // mosaic layer, and when neither exists nothing is transformed but the view is
                // still refreshed.
                NvsVideoClip clip = this.editHandler.getEditor().getClipOfAsset(asset);
                MosaicLayer mosaicLayer = this.editHandler.getEditor().getMosaicForAsset(asset);
                boolean changed = false;
                if (clip != null) {
                    changed = KeyframeEditor.transformClip(clip, this.editHandler.getCurrentTime(), asset, dRotation, dRotation, dZoom, mediaAssetsComposition.getDefaultSize(asset));
                } else if (mosaicLayer != null) {
                    changed = KeyframeEditor.scaleMosaicBy(mosaicLayer, this.editHandler.getCurrentTime(), dRotation, dRotation);
                }
                //apply asset change
                editHandler.getEditor().refreshMediaAsset(asset, false);
                //mark changed
                if (changed) {
                    editHandler.timeline.updateKeyFrameForAsset(asset);
                    getEventBus().post(new RebuildAllKeyframeView());
                } else {
                    editHandler.timeline.refreshKeyFrameView();
                }
                // The overlay is repositioned after finishEdit so that it reflects the asset's
                // state after the edit.
                editHandler.finishEdit();
                refreshDragLayout();
            } else {
                //text
                VideoTextEntity text = editHandler.getSelectedTextEntity();
                if (text != null) {
                    // Same near-zero snap rule as for assets, applied to the text angle in
                    // degrees.
                    if (Math.abs(dZoom) <= 3 && ((dZoom > 0 && text.getAngleDegree() <  3 && text.getAngleDegree() > 0) || (dZoom < 0 && text.getAngleDegree() > -3 && text.getAngleDegree() < 0))) {
                        //停顿
                        text.setAngle(0f);
                        rotationLocked = KeyframeEditor.isAxisAligned(0);
                        if(rotationLocked) {
                            MainThreadHelper.getInstance().runOnMainDelayed(this::unlockTextRotation, 500);
                        }
                        //重置缓速
                        dZoom = 0;
                    }
                    NvsTimelineVideoFx timelineTextFx = this.editHandler.getEditor().getTextFx(text);
                    // Text with no timeline effect cannot be transformed, so the gesture is
                    // ignored and no keyframe or overlay update happens.
                    if (timelineTextFx == null) {
                        return;
                    }
                    boolean changed = KeyframeEditor.scaleTextRotation(timelineTextFx, this.editHandler.getCurrentTime(), text, mediaAssetsComposition, dRotation, dZoom);
                    //mark changed
                    if (changed) {
                        editHandler.timeline.addTextKeyFrame(text);
                        getEventBus().post(new RebuildAllKeyframeView());
                    } else {
                        editHandler.timeline.refreshKeyFrameView();
                    }
                    // Text changes are applied by refreshing the whole timeline rather than one
                    // clip.
                    editHandler.getEditor().refreshTimeline();
                    updateDragLayoutForText(text);
                }
            }
        }
    }

    /**
     * 准备保存草稿
     */
    protected void prepareDraftSave() {
        try {
            if(mediaAssetsComposition!=null){
                // Marks the composition with format version 2 before it is stored.
                mediaAssetsComposition.setVersion(2);
            }
            // Exiting is chained as the thumbnail callback so that the composition is stored
            // before the screen closes.
            saveCoverThumbnail(()->saveDraftAndExit());
            DraftManager.getInstance().refresh();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Stores the composition together with a thumbnail of the frame at time 0; it saves without a
     * thumbnail when there is no handler or no frame can be grabbed.
     */
    protected void saveCoverThumbnail(Runnable callback) {
        try {
            if(editHandler != null) {
                Bitmap b = NvsStreamingContext.getInstance().grabImageFromTimeline(editHandler.getTimeline(), 0, new NvsRational(1, 1));
                if (b == null) {
                    CompositionHistoryManager.Companion.getInstance().saveComposition(mediaAssetsComposition,null,true);
                    return;
                }
                int maxWidth = 320;
                // Keeps the aspect ratio at a fixed width of 320; a 1080x1920 frame becomes
                // 320x568, because 1920*320/1080 is truncated by integer division.
                b = Bitmap.createScaledBitmap(b, maxWidth, b.getHeight() * maxWidth / b.getWidth(), false);
                CompositionHistoryManager.Companion.getInstance().saveComposition(mediaAssetsComposition,b,true);
            }else{
                CompositionHistoryManager.Companion.getInstance().saveComposition(mediaAssetsComposition,null,true);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        // This is reached after a successful save or a logged exception, so the callback still
        // runs when saving throws.
        if (callback != null) {
            handler.post(callback);
        }
    }

    protected void deleteSelectedItem(BaseEditHandler editHandler) {
        // Deletion is delegated to whoever handles DeleteMediaAsset; either field may be null,
        // depending on whether an asset or a text is selected.
        getEventBus().post(new DeleteMediaAsset(editHandler.getSelectedMediaAsset(), editHandler.getSelectedTextEntity()));
    }

    protected List<VideoTextEntity> getVideoTextEntities() {
        return mediaAssetsComposition.videoTextEntities;
    }

    /**
     * 完成加关键帧操作
     */
    protected void finishKeyframeEdits() {
        // Without an EditHandler the method returns early, so the picture-in-picture, sticker and
        // text keyframe controllers are not refreshed either.
        EditHandler parentHandler = (EditHandler) editHandler.findHandler(EditHandler.class);
        if (parentHandler==null) return;
        KeyframeTransformHandler keyframeTransformHandler = parentHandler.getCopyHandler();
        // Each keyframe controller is refreshed only while its panel content is shown, which keeps
        // its displayed values in step with the gesture that just changed the item.
        if (keyframeTransformHandler != null && keyframeTransformHandler.isContentShown()) {
            keyframeTransformHandler.refreshForMode();
        }
        PinPEditHandler pinPEditHandler = (PinPEditHandler) editHandler.findHandler(PinPEditHandler.class);
        if (pinPEditHandler != null) {
            KeyframeTransformHandler controller = pinPEditHandler.getKeyframeController();
            if (controller != null && controller.isContentShown()) {
                controller.refreshForMode();
            }
        }
        StickerHandler stickerHandler = (StickerHandler) editHandler.findHandler(StickerHandler.class);
        if (stickerHandler != null) {
            KeyframeTransformHandler transitionHandler = stickerHandler.getTransitionHandler();
            if (transitionHandler != null && transitionHandler.isContentShown()) {
                transitionHandler.refreshForMode();
            }
        }
        TextEditHandler textEditHandler = (TextEditHandler) editHandler.findHandler(TextEditHandler.class);
        if (textEditHandler != null) {
            KeyframeTransformHandler trimHandler = textEditHandler.getTrimHandler();
            if (trimHandler != null && trimHandler.isContentShown()) {
                trimHandler.refreshForMode();
            }
        }
    }

    /**
     * Installs the overlay callbacks for rotate, zoom, stretch, edit and delete, plus the
     * picture-in-picture style move and scale listener on the drag parent.
     */
    protected void setupDragLayout(BaseEditHandler editHandler) {
        rlDragParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself first, so the sizing runs only once, after the
                    // first layout pass, when view sizes are known.
                    rlDragParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Size size = BaseEditorActivity.this.editHandler.getEditor().getSize();
                    dragLayout.setViewSize(size);
                    //用于裁剪
                    cropView.setImageBitmap(BitmapUtil.createTransparentBitmap(size.getWidth(), size.getHeight()));
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }

            }
        });
        dragLayout.setOnTransformCallback(new DragLayout.TransformCallback() {

            @Override
            public void onDrag(float dx, float dy) {

            }

            @Override
            public void onTransform(float dRotation, float dZoom) {
                applyTransformDelta(dRotation, dZoom, editHandler);
            }

            @Override
            public void onEditClicked() {
                // A selected asset takes priority over a selected text when the edit button is
                // pressed.
                if (editHandler.getSelectedMediaAsset() != null) {
                    getEventBus().post(new SelectedAsset(editHandler.getSelectedMediaAsset()));
                } else if (editHandler.getSelectedTextEntity() != null) {
                    getEventBus().post(new TextEditHandler.TextSelectedEvent(editHandler.getSelectedTextEntity(), false));
                }
            }

            @Override
            public void onDeleteClicked() {
                deleteSelectedItem(editHandler);
            }

            @Override
            public void onTransformEnd() {

            }

            // Stretching applies only to mosaic layers; for other assets, or when no mosaics
            // exist, it returns without changes.
            @Override
            public void onStretch(float centerDx, float edgeDx) {
                if (editHandler != null && liveWindow != null) {
                    MediaAsset asset = editHandler.getSelectedMediaAsset();
                    if (asset == null) {
                        return;
                    }
                    //mosaics
                    if (mediaAssetsComposition.getMosaics() == null) return;
                    MosaicLayer mosaicLayer = null;
                    // Matches the layer by object identity with the selected asset, not by
                    // equality.
                    for (MosaicLayer item : mediaAssetsComposition.getMosaics()) {
                        if (asset == item.asset) {
                            mosaicLayer = item;
                            break;
                        }
                    }
                    if (mosaicLayer == null) return;
                    boolean changed = KeyframeEditor.scaleMosaicBy(mosaicLayer, editHandler.getCurrentTime(), centerDx, edgeDx);
                    //apply asset change
                    editHandler.getEditor().refreshMediaAsset(asset, false);
                    //mark changed
                    if (changed) {
                        editHandler.timeline.updateKeyFrameForAsset(asset);
                        getEventBus().post(new RebuildAllKeyframeView());
                    } else {
                        editHandler.timeline.refreshKeyFrameView();
                    }
                    editHandler.finishEdit();
                    updateDragLayoutForAsset(asset);
                }
            }
        });

        rlDragParent.setOnPipTouchListener(new TransformView.PipTouchListener() {
            // Snap state from the previous move: 1 snapped on both axes, 2 and 3 snapped on one
            // axis each, matching the center line cases in setCenterLinesVisibility. It persists
            // between moves and gestures until the next snap check replaces it.
            private int lockMode;

            @Override
            public void onScaleRotate(float dRotation, float dZoom) {
                try {
                    applyTransformDelta(dRotation, dZoom, editHandler);
                    // Keyframe panels are refreshed after each scale or rotate step so they show
                    // the new values.
                    finishKeyframeEdits();
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onMove(PointF start, PointF end) {
                try {
                    float dx = end.x - start.x;
                    float dy = end.y - start.y;
                    //无移动值
                    if (dx == 0 && dy == 0) return;
                    //吸附状态下忽略小幅移动
                    if (lockMode == 1) {
                        if (Math.abs(dx) <= 3) {
                            dx = 0;
                        }
                        if (Math.abs(dy) <= 3) {
                            dy = 0;
                        }
                    }
                    if (lockMode == 2) {
                        if (Math.abs(dx) <= 3) {
                            dx = 0;
                        }
                    }
                    if (lockMode == 3) {
                        if (Math.abs(dy) <= 3) {
                            dy = 0;
                        }
                    }

                    //无移动值
                    if (dx == 0 && dy == 0) return;
                    MediaAsset asset = editHandler.getSelectedMediaAsset();
                    if (asset != null) {
                        NvsVideoClip clip = BaseEditorActivity.this.editHandler.getEditor().getClipOfAsset(asset);
                        MosaicLayer mosaicLayer = BaseEditorActivity.this.editHandler.getEditor().getMosaicForAsset(asset);
                        boolean changed = false;
                        if (clip != null) {
                            // Moves are converted using the live window size, so the deltas are in
                            // screen pixels and not video pixels.
                            changed = KeyframeEditor.translateClip(clip, BaseEditorActivity.this.editHandler.getCurrentTime(), asset, dx, dy, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaAssetsComposition.getDefaultSize(asset));
                        } else if (mosaicLayer != null) {
                            changed = KeyframeEditor.translateMosaic(mosaicLayer, BaseEditorActivity.this.editHandler.getCurrentTime(), dx, dy, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaAssetsComposition.getDefaultSize(asset));
                        }

                        // The snap check runs on the updated center; its result sets both the
                        // guide lines shown now and the suppression used on the next move.
                        lockMode = KeyframeEditor.snapToCenter(asset.metadata.center, new Size(liveWindow.getWidth(), liveWindow.getHeight()));

                        setCenterLinesVisibility(lockMode);

                        //apply changed
                        editHandler.getEditor().refreshMediaAsset(asset, false);
                        if (changed) {
                            editHandler.timeline.updateKeyFrameForAsset(asset);
                            getEventBus().post(new RebuildAllKeyframeView());
                        } else {
                            editHandler.timeline.refreshKeyFrameView();
                        }
                        editHandler.finishEdit();
                        updateDragLayoutForAsset(asset);
                        finishKeyframeEdits();
                    } else {
                        VideoTextEntity text = editHandler.getSelectedTextEntity();
                        if (text != null) {
                            NvsTimelineVideoFx timelineTextFx = BaseEditorActivity.this.editHandler.getEditor().getTextFx(text);
                            if (timelineTextFx == null) {
                                return;
                            }
                            boolean changed = KeyframeEditor.moveTextByOffset(timelineTextFx, BaseEditorActivity.this.editHandler.getCurrentTime(), text, mediaAssetsComposition, dx, dy, new Size(liveWindow.getWidth(), liveWindow.getHeight()));
                            // The text entity is pushed to the editor before the keyframe update,
                            // so the marker reflects the moved position.
                            editHandler.getEditor().updateTextEntity(text, false);
                            //mark changed
                            if (changed) {
                                editHandler.timeline.addTextKeyFrame(text);
                                getEventBus().post(new RebuildAllKeyframeView());
                            } else {
                                editHandler.timeline.refreshKeyFrameView();
                            }
                            lockMode = KeyframeEditor.snapToCenter(text.getPosition(), new Size(liveWindow.getWidth(), liveWindow.getHeight()));
                            setCenterLinesVisibility(lockMode);
                            editHandler.finishEdit();
                            updateDragLayoutForText(text);
                            finishKeyframeEdits();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }

            }

            @Override
            public void onUp() {

            }

            @Override
            public void onDown() {
                if (editHandler != null) {
                    // Records a labeled edit at the start of every touch, before any move or scale
                    // changes the item in this gesture.
                    editHandler.recordEdit("移动缩放");
                }
            }

            @Override
            public void onGestureEnd() {

            }

        });
    }

    /**
     * The type parameter shadows the class's T; only MediaAsset and VideoTextEntity items are
     * handled, and anything else is ignored.
     */
    protected <T> void refreshDragLayoutForItem(T item) {
        if (item == null || liveWindow == null) return;
        if (item instanceof MediaAsset) {
            MediaAsset selectedAsset = (MediaAsset) item;
            // Items no longer in the composition hide the overlay, which keeps it from framing a
            // deleted layer.
            if (mediaAssetsComposition.checkMediaAssetIsExist(selectedAsset)) {
                dragLayout.setVisibility(View.VISIBLE);
                // Edit and delete controls appear only for assets outside the main asset list, so
                // base track assets show a frame without controls.
                dragLayout.setControlsVisible(!mediaAssetsComposition.getAssets().contains(selectedAsset));
                updateDragLayoutForAsset(selectedAsset);
                editHandler.finishEdit();
                // Scale handles are shown only for mosaic layers, the only kind onStretch can
                // change.
                if (mediaAssetsComposition.isMosaicLayer(selectedAsset)) {
                    dragLayout.showScaleHandles();
                } else {
                    dragLayout.hideScaleHandles();
                }
            } else {
                dragLayout.setVisibility(View.INVISIBLE);
            }
        } else if (item instanceof VideoTextEntity) {
            VideoTextEntity selectedText = (VideoTextEntity) item;
            if (mediaAssetsComposition.checkVideoTextIsExist(selectedText)) {
                dragLayout.setVisibility(View.VISIBLE);
                dragLayout.hideScaleHandles();
                dragLayout.setControlsVisible(true);
                updateDragLayoutForText(selectedText);
                editHandler.finishEdit();
            } else {
                dragLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupTouchListeners(RelativeLayout rlCutParent) {
        // The cut parent consumes every touch by returning true, and a single tap there selects
        // with zero offset. The gesture detector is created on the first touch.
        rlCutParent.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BaseEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            selectItemAt(e, 0, 0);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // The drag parent uses a listener that returns false, so its touches still reach the
        // transform view's own gesture handling.
        rlDragParent.setOnTouchListener(new LayoutTouchListener(this, rlCutParent));
    }

    /**
     * 刷新图层
     */
    protected void refreshDragLayout() {
        if (editHandler == null) return;
        MediaAsset asset = editHandler.getSelectedMediaAsset();
        if (asset != null) updateDragLayoutForAsset(asset);
        VideoTextEntity text = editHandler.getSelectedTextEntity();
        if(text != null) updateDragLayoutForText(text);
    }

    protected void updateDragLayoutForAsset(MediaAsset asset) {
        NvsVideoClip clip = editHandler.getEditor().getClipOfAsset(asset);
        if (clip != null) {
            KeyframeEditor.applyClipLayout(clip, editHandler.getCurrentTime(), asset, dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaAssetsComposition.getDefaultSize(asset));
        } else {
            MosaicLayer mosaicLayer = editHandler.getEditor().getMosaicForAsset(asset);
            // Assets without a clip are laid out from their mosaic layer.
            KeyframeEditor.applyMosaicLayout(mosaicLayer, editHandler.getCurrentTime(), dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaAssetsComposition.getDefaultSize(asset));
        }
    }

    protected void updateDragLayoutForText(VideoTextEntity textEntity) {
        NvsTimelineVideoFx fx = editHandler.getEditor().getTextFx(textEntity);
        if (fx == null) {
            return;
        }
        // Positions the overlay from the text effect's state at the current time, using the editor
        // directory to measure the text.
        KeyframeEditor.applyTextLayout(fx, editHandler.getCurrentTime(), mediaAssetsComposition.editorDirectory, textEntity, dragLayout, new Size(liveWindow.getWidth(), liveWindow.getHeight()));
    }

    /**
     * Modes: 1 shows both center lines, 2 only the X line, 3 only the Y line; any other value,
     * such as the -1 sent when a touch ends, hides both.
     */
    public void setCenterLinesVisibility(int lockMode) {
        try {
            switch (lockMode) {
                case 1:
                    rlYCenter.setVisibility(View.VISIBLE);
                    rlXCenter.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rlYCenter.setVisibility(View.GONE);
                    rlXCenter.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    rlYCenter.setVisibility(View.VISIBLE);
                    rlXCenter.setVisibility(View.GONE);
                    break;
                default:
                    rlYCenter.setVisibility(View.GONE);
                    rlXCenter.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

    }

    /**
     * 判断文字是否可选中
     */
    protected boolean isTextSelectionEnabled() {
        // The base returns false, so text can be tapped only while the text panel is open;
        // subclasses override this to allow it elsewhere.
        return false;
    }

}
