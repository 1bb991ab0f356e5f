/*
 * Hosts the video preview for the editor screens. It turns taps on the preview into selection of a
 * media asset or subtitle, places a DragLayout frame over the selected item, and sends drag,
 * stretch, scale and rotate gestures into the presenter's editor, keyframe helper and preview
 * refresh. Selection is posted on the event bus as SelectedAsset or
 * TextEditHandler.TextSelectedEvent, and the gesture code reads the result back through
 * getSelectedAsset and getSelectedText. The gesture handlers share baseTextWidth, rotationSnapped
 * and refreshPending across callbacks. Saving seeks to the first frame, captures a thumbnail,
 * hands it to DraftManager and then finishes the activity.
 */
package com.aldatro.video.ui.edit.neweditor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewbinding.ViewBinding;

import com.aldatro.video.R;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.menu.EditMenuManager;
import com.aldatro.video.ui.edit.neweditor.handler.text.TextEditHandler;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.widget.dragview.CropView;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.composition.AVMutableComposition;
import com.pribelio.sdk.preview.VideoPreviewView;

import adjust.AdjustEditHandler;

import cache.EditorCache;

import canvas.CanvasEditHandler;


import engine.EngineSetup;
import engine.LayerTextChecker;

import com.aldatro.video.ui.editor.bitmap.BitmapUtil;

import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import helper.TextEntityEditor;
import helper.TextWidthFitter;

import java.util.List;

import layer.LayerEditHandler;

import com.base.basetoolutilsmodule.log.LogUtils;
import panel.EditPanel;

import presenter.EditorPresenter;

import thumbnail.FrameExtractor;

import com.aldatro.video.utils.MainThreadHelper;
import util.ViewCapture;

/**
 * 通用新编辑器基类。
 *
 * 提供预览视图管理、触摸手势识别、素材选中、拖拽/缩放事件处理等公共逻辑。
 */
public class BaseNewEditorActivity<T extends EditorPresenter, V extends ViewBinding>
        extends JFTBaseActivity<V> {

    static {
        // Runs once when the class loads, so every subclass screen can use vector drawables from
        // resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // ===== 公共成员 =====
    public EditorPresenter presenter;
    /**
     * Stays null until addPreviewView succeeds; layout and capture code check it or read its width
     * and height as the preview size in pixels.
     */
    public VideoPreviewView previewView;
    /**
     * Never assigned in this class, yet selection, frame layout and stretch code use it without a
     * null check, so a subclass has to set it before touches arrive.
     */
    protected TemplateMediaAssetsComposition composition;

    /**
     * Rendered width in pixels of the plain subtitle being stretched, measured once per gesture;
     * -1 means not yet measured, and gesture end resets it so the next stretch measures again.
     */
    private float baseTextWidth = -1f;
    /**
     * While true, applyDragTransform ignores all scale and rotate input; it is set when an angle
     * snaps to 0 and cleared on the main thread 500 ms later.
     */
    protected boolean rotationSnapped = false;

    // 点击选中时只考虑当前播放时刻可见的素材
    protected TextEntityEditor.TimeFilter timeFilter = target -> {
        // Any target that is neither a MediaAsset nor a VideoTextEntity is judged against this
        // freshly built TimeRange.
        TimeRange timeRange = new TimeRange();
        if (target instanceof MediaAsset) {
            timeRange = presenter.getEditor().getAssetTimeRange(((MediaAsset) target));
        } else if (target instanceof VideoTextEntity) {
            timeRange = presenter.getEditor().getTextTimeRange(((VideoTextEntity) target));
        }
        long currentTimeUSec = presenter.getCurrentTimeUs();
        // Both ends are inclusive: with a range of 2,000,000 to 5,000,000 µs, a current time of
        // exactly 5,000,000 µs still counts as visible.
        return timeRange.getStartTimeL() <= currentTimeUSec
                && timeRange.getEndTimeL() >= currentTimeUSec;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, after the base activity's own setup.
        EngineSetup.prepare();
    }

    // ===== 子类可覆盖的钩子 =====

    /** 为 true 时，非字幕模式下也可点击选中字幕 */
    protected boolean allowsTapSelect() {
        // With the default false, a tap selects a subtitle only while the center item type is
        // TextEmojiView.
        return false;
    }

    // ===== 预览视图 =====

    /**
     * 把 VideoPreviewView 添加到指定容器。
     *
     * @param previewContainer 父容器
     */
    protected void addPreviewView(RelativeLayout previewContainer) {
        try {
            previewView = new VideoPreviewView(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Inserting at index 0 puts the preview below every other child, so the drag frame and
            // centre guides draw on top of it.
            previewContainer.addView(previewView, 0, layoutParams);
        } catch (Exception | Error e) {
            // Error is caught as well as Exception; on failure the error is logged and previewView
            // keeps its earlier value.
            LogUtils.error(logTag, e);
        }
    }

    // ===== Touch 事件注册 =====

    /**
     * 注册预览容器与 TransformView 的单击选中监听。
     */
    protected void setupTouchListeners(RelativeLayout previewContainer) {
        // Taps on the container are passed with zero offsets because the event coordinates are
        // already relative to the container.
        previewContainer.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is built on the first touch and reused for every later event.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BaseNewEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            selectAtPoint(e, 0, 0);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                // Returning true claims the whole event stream, so the detector also receives the
                // up event it needs to report onSingleTapUp.
                return true;
            }
        });

        TransformView transformViewRef = getTransformView();
        if (transformViewRef != null) {
            // The TransformView uses EditorTouchListener, which shifts the tap point before
            // selecting and hides the guides when the finger lifts.
            transformViewRef.setOnTouchListener(new EditorTouchListener(BaseNewEditorActivity.this, previewContainer));
        }
    }

    /** 按选中的素材或字幕显示并定位拖拽框 */
    protected void showDragLayout(Object target) {
        // Nothing changes when there is no target, no preview or no drag frame.
        if (target == null || previewView == null) return;
        DragLayout dragLayout = getDragLayout();
        if (dragLayout == null) return;
        if (target instanceof MediaAsset) {
            MediaAsset asset = (MediaAsset) target;
            // An asset that no longer exists in the composition hides the frame instead of showing
            // it.
            if (composition.checkMediaAssetIsExist(asset)) {
                dragLayout.setVisibility(View.VISIBLE);
                // Assets in the composition's own asset list hide the top-right icon; any other
                // existing asset shows it.
                if (composition.getAssets().contains(asset)) dragLayout.hideTopRightIcon(); else dragLayout.showTopRightIcon();
                AVCompositionTrackSegment s = presenter.getEditor().findSegment(asset);
                MosaicLayer ml = presenter.getEditor().findMosaicLayer(asset);
                // A track segment takes precedence over a mosaic layer; when the asset has
                // neither, the frame keeps its earlier position.
                if (s != null) {
                    TextEntityEditor.layoutSegmentFrame(s, presenter.getCurrentTimeUs(), asset, dragLayout, new Size(previewView.getWidth(), previewView.getHeight()), composition.getDefaultSize(asset));
                } else if (ml != null) {
                    TextEntityEditor.layoutLayerFrame(ml, presenter.getCurrentTimeUs(), dragLayout, new Size(previewView.getWidth(), previewView.getHeight()), composition.getDefaultSize(ml.asset));
                }
                presenter.refreshPreview();
                // Only mosaic and clean-text layers get scale handles; every other asset hides
                // them.
                if (!composition.isMosaicLayer(asset) && !composition.isCleanTextLayer(asset)) {
                    dragLayout.hideScaleHandles();
                } else {
                    dragLayout.showScaleHandles();
                }
            } else {
                dragLayout.setVisibility(View.INVISIBLE);
            }
        } else if (target instanceof VideoTextEntity) {
            VideoTextEntity entity = (VideoTextEntity) target;
            if (composition.checkVideoTextIsExist(entity)) {
                dragLayout.setVisibility(View.VISIBLE);
                dragLayout.hideScaleHandles();
                dragLayout.showTopRightIcon();
                // 无 PAG、背景图和彩色文字配置的普通字幕
                boolean styled = entity.hasPag()
                        || (entity.textDecorator != null && entity.textDecorator.backgroundImage != null)
                        || entity.mColorTextConfig != null;
                // Only plain subtitles switch the frame into text edit mode; a PAG, a background
                // image or a color-text config keeps it out.
                if (!styled) {
                    dragLayout.showTextEditMode();
                }
                updateTextLayout(entity);
                presenter.refreshPreview();
            } else {
                dragLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** 根据 presenter 当前选中素材/字幕刷新拖拽框位置 */
    protected void refreshSelection() {
        // When both an asset and a text are selected, both are laid out, and the text's layout is
        // applied last.
        if (presenter == null) return;
        MediaAsset asset = presenter.getSelectedAsset();
        if (asset != null) {
            updateAssetLayout(asset);
        }
        VideoTextEntity textEntity = presenter.getSelectedText();
        if (textEntity != null) {
            updateTextLayout(textEntity);
        }
    }

    /** 更新叠加素材的拖拽框位置 */
    protected void updateAssetLayout(MediaAsset asset) {
        DragLayout dragLayout = getDragLayout();
        if (dragLayout == null) return;
        dragLayout.setControlsVisible(true);
        AVCompositionTrackSegment s = presenter.getEditor().findSegment(asset);
        if (s != null) {
            TextEntityEditor.layoutSegmentFrame(s, presenter.getCurrentTimeUs(), asset, dragLayout, new Size(previewView.getWidth(), previewView.getHeight()), composition.getDefaultSize(asset));
        } else {
            // With no segment for the asset, the frame is laid out from the mosaic layer lookup
            // instead.
            MosaicLayer ml = presenter.getEditor().findMosaicLayer(asset);
            TextEntityEditor.layoutLayerFrame(ml, presenter.getCurrentTimeUs(), dragLayout, new Size(previewView.getWidth(), previewView.getHeight()), composition.getDefaultSize(asset));
        }
    }

    /** 更新字幕的拖拽框位置 */
    protected void updateTextLayout(VideoTextEntity entity) {
        DragLayout dragLayout = getDragLayout();
        if (dragLayout == null) return;
        // Layer text gets its bounds from the editor as fractions of the preview, and its frame
        // hides the controls and has no rotation.
        if (LayerTextChecker.isLayerText(entity, composition)) {
            dragLayout.setControlsVisible(false);
            RectF rect = presenter.getEditor().getLayerTextBounds(entity);
            dragLayout.setVisibility(rect == null ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
            if (rect != null) {
                // The margin is 4 dp on each side: at density 3.0 this gives 3 × 4 × 2 = 24 px
                // added to each dimension.
                float dragMargin = getResources().getDisplayMetrics().density * 4.0f * 2.0f;
                // For a rect width of 0.5 on a 1080 px preview, the frame width is round(540 + 24)
                // = 564 px.
                Size size = new Size(Math.round(rect.width() * previewView.getWidth() + dragMargin), Math.round(rect.height() * previewView.getHeight() + dragMargin));
                dragLayout.setViewSize(size);
                dragLayout.setRotation(0);
                // The translation is measured from the preview centre: a centerX of 0.75 on a 1080
                // px preview gives (0.75 − 0.5) × 1080 = +270 px.
                dragLayout.setTranslationX((rect.centerX() - 0.5f) * previewView.getWidth());
                dragLayout.setTranslationY((rect.centerY() - 0.5f) * previewView.getHeight());
            }
            // refreshPending keeps at most one next-frame refresh queued, and none is queued once
            // the activity is finishing or destroyed.
            if (!refreshPending && !isFinishing() && !isDestroyed()) {
                refreshPending = true;
                // The bounds are read again on the next animation frame through
                // clearRotationSnapFromTextRefresh.
                previewView.postOnAnimation(() -> clearRotationSnapFromTextRefresh());
            }
        } else {
            dragLayout.setControlsVisible(true);
            dragLayout.setVisibility(android.view.View.VISIBLE);
            // A plain subtitle's frame is computed from the entity's own state at the current
            // time, with the controls shown.
            TextEntityEditor.layoutTextFrame(presenter.getCurrentTimeUs(), composition.editorDirectory, entity, dragLayout, new Size(previewView.getWidth(), previewView.getHeight()));
        }
    }

    /**
     * True while a next-frame layer-text refresh is queued on previewView.
     */
    private boolean refreshPending;

    // 下一帧再刷新一次选中字幕的拖拽框
    private void clearRotationSnapFromTextRefresh() {
        // The flag is cleared before the relayout, so the nested updateTextLayout queues another
        // frame; the refresh keeps repeating each frame while a layer text stays selected and the
        // activity is alive.
        refreshPending = false;
        if (binding != null && presenter != null && !isFinishing() && !isDestroyed()) {
            VideoTextEntity entity = presenter.getSelectedText();
            if (LayerTextChecker.isLayerText(entity, composition)) {
                updateTextLayout(entity);
            }
        }
    }

    // ===== 触摸回调 =====

    /**
     * 注册 DragLayout 与 TransformView 的拖拽/缩放/旋转回调。
     */
    protected void bindTouchCallbacks(EditorPresenter sessionToGetAsset) {
        TransformView transformViewRef = getTransformView();
        DragLayout dragLayout = getDragLayout();
        CropView cropView = getCropView();
        // All three views are needed; if any one is missing, no gesture callback is bound at all.
        if (transformViewRef == null || dragLayout == null || cropView == null) return;

        transformViewRef.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself on its first call, so later layouts do not reset
                    // the frame size or the crop image.
                    transformViewRef.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Size size = presenter.getEditor().getRenderSize();
                    dragLayout.setViewSize(size);
                    // The crop view gets a transparent bitmap of exactly the render size as its
                    // image.
                    cropView.setImageBitmap(BitmapUtil.createTransparentBitmap(size.getWidth(), size.getHeight()));
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }
        });

        dragLayout.setOnTransformCallback(new DragLayout.TransformCallback() {
            @Override
            public void onDrag(float dx, float dy) {
            }

            @Override
            public void onTransform(float scale, float rotation) {
                // The same factor is passed for both axes, so the frame always scales uniformly.
                applyDragTransform(scale, scale, rotation, sessionToGetAsset);
            }

            @Override
            public void onDeleteClicked() {
                deleteSelectedAsset(sessionToGetAsset);
            }

            @Override
            public void onEditClicked() {
                // A selected asset takes precedence over a selected text when the edit icon is
                // clicked.
                if (sessionToGetAsset.getSelectedAsset() != null) {
                    getEventBus().post(new SelectedAsset(sessionToGetAsset.getSelectedAsset()));
                } else if (sessionToGetAsset.getSelectedText() != null) {
                    getEventBus().post(new TextEditHandler.TextSelectedEvent(sessionToGetAsset.getSelectedText(), false));
                }
            }

            @Override
            public void onTransformEnd() {
                // Resetting the width makes the next stretch measure the subtitle again.
                baseTextWidth = -1f;
            }

            // Handles three cases: layer text is scaled by the editor, a plain subtitle is
            // rewrapped to a new width, and a mosaic or clean-text layer is scaled and rotated.
            @Override
            public void onStretch(float scale, float rotation) {
                if (sessionToGetAsset == null || previewView == null) return;
                MediaAsset asset = sessionToGetAsset.getSelectedAsset();
                if (asset == null) {
                    VideoTextEntity entity = sessionToGetAsset.getSelectedText();
                    if (entity == null) return;
                    if (LayerTextChecker.isLayerText(entity, composition)) {
                        // Zero offsets mean the layer text keeps its position and only its scale
                        // changes.
                        sessionToGetAsset.getEditor().moveLayerText(entity, 0.0f, 0.0f, scale);
                        updateTextLayout(entity);
                        return;
                    }
                    if (baseTextWidth <= 0) {
                        // Seconds into the subtitle, clamped at 0: at a current time of 3,500,000
                        // µs and a start of 1,000,000 µs, this gives 2.5 s.
                        float seconds = Math.max(0, sessionToGetAsset.getCurrentTimeUs() - entity.getTimeRange().getStartTimeL()) / 1000000f;
                        Size displaySize = TextRenderer.getInstance().measureRenderedSize(entity, sessionToGetAsset.getMediaComposition().editorDirectory,
                                new Size(previewView.getWidth(), previewView.getHeight()), seconds);
                        baseTextWidth = displaySize.getWidth();
                    }
                    // The width is multiplied on every callback, so each scale is treated as
                    // relative to the previous one: 300 px × 1.1 = 330 px, then × 1.05 = 346.5 px.
                    if (scale != 1f && baseTextWidth > 0) {
                        VideoTextEntity tmp = new VideoTextEntity();
                        entity.copyProperty(tmp);
                        // Line breaks are stripped from a copy so the fitter rewraps from one
                        // line; only the text and maxOneLineEms are copied back onto the entity.
                        tmp.setText(entity.getText().replaceAll("[\\r\\n]+", ""));
                        TextWidthFitter.fitToWidth(sessionToGetAsset.getMediaComposition().editorDirectory, tmp, baseTextWidth * scale, composition.getVideoPreviewSize());
                        baseTextWidth *= scale;
                        entity.setText(tmp.getText());
                        entity.setMaxOneLineEms(tmp.getMaxOneLineEms());
                        sessionToGetAsset.getEditor().relayoutText(entity);
                        updateTextLayout(entity);
                    }
                    return;
                }
                // With no mosaic list, nothing is stretched, and this includes clean-text layers.
                if (composition.getMosaics() == null) return;
                MosaicLayer ml = null;
                for (MosaicLayer m : composition.getMosaics()) {
                    // Matching is by identity, not by equals.
                    if (asset == m.asset) {
                        ml = m;
                        break;
                    }
                }
                // The clean-text list is searched after the mosaics, so a match here replaces a
                // mosaic match.
                for (MosaicLayer m : composition.getCleanText()) {
                    if (asset == m.asset) {
                        ml = m;
                        break;
                    }
                }
                if (ml == null) return;
                boolean changed = TextEntityEditor.scaleRotateLayer(ml, sessionToGetAsset.getCurrentTimeUs(), scale, rotation);
                sessionToGetAsset.getEditor().updateAsset(asset);
                // A changed keyframe line is marked and all keyframe views are rebuilt; otherwise
                // the keyframes are only refreshed.
                if (changed) {
                    sessionToGetAsset.keyframeHelper.markAssetKeyframe(asset);
                    getEventBus().post(new RebuildAllKeyframeView());
                } else {
                    sessionToGetAsset.keyframeHelper.refreshKeyframes();
                }
                sessionToGetAsset.refreshPreview();
                updateAssetLayout(asset);
            }
        });

        transformViewRef.setOnPipTouchListener(new TransformView.PipTouchListener() {
            // Guide mode from the previous move, which makes small deltas stick to a centre line
            // that is already showing.
            private int currentMode;

            @Override
            public void onDown() {
                if (sessionToGetAsset != null) {
                    // One undo entry is recorded per touch-down, so it covers the whole gesture
                    // that follows.
                    sessionToGetAsset.recordUndo("移动缩放");
                }
            }

            @Override
            public void onMove(PointF start, PointF now) {
                try {
                    float dx = now.x - start.x;
                    float dy = now.y - start.y;
                    if (dx == 0 && dy == 0) return;
                    // In mode 1 (both guides shown), a delta of 3 px or less on either axis is
                    // dropped: dx 2 and dy 5 become dx 0 and dy 5; mode 2 applies this to x only,
                    // and mode 3 to y only.
                    if (currentMode == 1) {
                        dx = Math.abs(dx) <= 3 ? 0 : dx;
                        dy = Math.abs(dy) <= 3 ? 0 : dy;
                    }
                    if (currentMode == 2) dx = Math.abs(dx) <= 3 ? 0 : dx;
                    if (currentMode == 3) dy = Math.abs(dy) <= 3 ? 0 : dy;
                    // The check runs again because damping can zero out both deltas.
                    if (dx == 0 && dy == 0) return;

                    MediaAsset asset = sessionToGetAsset.getSelectedAsset();
                    if (asset != null) {
                        AVCompositionTrackSegment s = presenter.getEditor().findSegment(asset);
                        MosaicLayer ml = presenter.getEditor().findMosaicLayer(asset);
                        boolean lineChanged;
                        if (s != null) {
                            lineChanged = TextEntityEditor.moveSegment(s, presenter.getCurrentTimeUs(), asset, dx, dy, new Size(previewView.getWidth(), previewView.getHeight()), composition.getDefaultSize(asset));
                        } else if (ml != null) {
                            lineChanged = TextEntityEditor.moveLayer(ml, presenter.getCurrentTimeUs(), dx, dy, new Size(previewView.getWidth(), previewView.getHeight()), composition.getDefaultSize(asset));
                        } else {
                            lineChanged = false;
                        }
                        // The guide mode is recomputed from the asset's centre after the move,
                        // then shown, and it damps the next move.
                        currentMode = TextEntityEditor.getCenterGuideMode(asset.metadata.center, new Size(previewView.getWidth(), previewView.getHeight()));
                        setCenterGuideMode(currentMode);
                        sessionToGetAsset.getEditor().updateAsset(asset);
                        if (lineChanged) {
                            sessionToGetAsset.keyframeHelper.markAssetKeyframe(asset);
                            getEventBus().post(new RebuildAllKeyframeView());
                        } else {
                            sessionToGetAsset.keyframeHelper.refreshKeyframes();
                        }
                        sessionToGetAsset.refreshPreview();
                        updateAssetLayout(asset);
                        // Moving or transforming an item closes any open layer, canvas, adjust or
                        // text panel.
                        clearSubEditorSelections();
                        return;
                    }

                    VideoTextEntity entity = sessionToGetAsset.getSelectedText();
                    if (entity == null) return;
                    if (LayerTextChecker.isLayerText(entity, composition)) {
                        // Layer text moves by fractions of the preview: dx 54 px on a 1080 px
                        // preview is 0.05.
                        sessionToGetAsset.getEditor().moveLayerText(entity, dx / previewView.getWidth(), dy / previewView.getHeight(), 1f);
                        updateTextLayout(entity);
                        clearSubEditorSelections();
                        return;
                    }
                    boolean lineChanged2 = TextEntityEditor.moveText(presenter.getCurrentTimeUs(), entity, composition, dx, dy, new Size(previewView.getWidth(), previewView.getHeight()));
                    // When the editor cannot update the text in place, it rebuilds the text.
                    if (!sessionToGetAsset.getEditor().updateText(entity)) {
                        sessionToGetAsset.getEditor().rebuildText(entity, false);
                    }
                    if (lineChanged2) {
                        sessionToGetAsset.keyframeHelper.markTextKeyframe(entity);
                        getEventBus().post(new RebuildAllKeyframeView());
                    } else {
                        sessionToGetAsset.keyframeHelper.refreshKeyframes();
                    }

                    // For a subtitle, the guide mode is computed from its position.
                    currentMode = TextEntityEditor.getCenterGuideMode(entity.getPosition(), new Size(previewView.getWidth(), previewView.getHeight()));
                    setCenterGuideMode(currentMode);
                    sessionToGetAsset.refreshPreview();
                    updateTextLayout(entity);
                    clearSubEditorSelections();
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }

            @Override
            public void onScaleRotate(float scale, float rotation) {
                try {
                    // Scale and rotation from the TransformView go through the same path as the
                    // frame's own transform callback.
                    applyDragTransform(scale, scale, rotation, sessionToGetAsset);
                    clearSubEditorSelections();
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }

            @Override
            public void onGestureEnd() {
                // Both gesture end and finger up reset the width, so no stretch carries a stale
                // measurement.
                baseTextWidth = -1f;
            }

            @Override
            public void onUp() {
                baseTextWidth = -1f;
            }
        });
    }

    /**
     * 处理选中素材或字幕的缩放/旋转变换，角度接近 0 时吸附到 0。
     */
    private void applyDragTransform(float scaleX, float scaleY, float rotation, EditorPresenter sessionToGetAsset) {
        // While a snap is held, every transform is dropped, so the angle stays at 0 for the 500 ms
        // window.
        if (rotationSnapped) return;
        if (sessionToGetAsset == null || previewView == null) return;
        MediaAsset asset = sessionToGetAsset.getSelectedAsset();
        if (asset != null) {
            float deltaAngle = rotation;
            // A snap happens when the delta is within 3° and has the same sign as a current angle
            // strictly inside (0, 3) or (−3, 0): angle 2° with delta +1° becomes 0°, and the delta
            // becomes 0.
            if (Math.abs(deltaAngle) <= 3) {
                boolean clockwise = deltaAngle > 0 && asset.metadata.getRotationDegree() < 3 && asset.metadata.getRotationDegree() > 0;
                boolean counterClockwise = deltaAngle < 0 && asset.metadata.getRotationDegree() > -3 && asset.metadata.getRotationDegree() < 0;
                if (clockwise || counterClockwise) {
                    asset.metadata.rotation = 0;
                    // Whether the hold starts depends on isSnapAngle of the rotation stored after
                    // the reset.
                    rotationSnapped = TextEntityEditor.isSnapAngle(asset.getMetadata().getRotation());
                    if (rotationSnapped) MainThreadHelper.getInstance().runOnMainDelayed(() -> clearRotationSnapFromAssetUI(), 500L);
                    deltaAngle = 0;
                }
            }
            AVCompositionTrackSegment s = presenter.getEditor().findSegment(asset);
            MosaicLayer ml = presenter.getEditor().findMosaicLayer(asset);
            boolean adjusted = false;
            if (s != null) {
                // A segment is scaled and rotated with its default size; a mosaic layer is only
                // scaled, with both factors.
                adjusted = TextEntityEditor.scaleRotateSegment(s, presenter.getCurrentTimeUs(), asset, scaleX, scaleY, deltaAngle, composition.getDefaultSize(asset));
            } else if (ml != null) {
                adjusted = TextEntityEditor.scaleRotateLayer(ml, presenter.getCurrentTimeUs(), scaleX, scaleY);
            }
            sessionToGetAsset.getEditor().updateAsset(asset);
            if (adjusted) {
                sessionToGetAsset.keyframeHelper.markAssetKeyframe(asset);
                getEventBus().post(new RebuildAllKeyframeView());
            } else {
                sessionToGetAsset.keyframeHelper.refreshKeyframes();
            }
            sessionToGetAsset.refreshPreview();
            // refreshSelection lays out both the selected asset and any selected text.
            refreshSelection();
            return;
        }

        VideoTextEntity entity = sessionToGetAsset.getSelectedText();
        if (entity == null) return;
        if (LayerTextChecker.isLayerText(entity, composition)) {
            // rotation arrives in degrees, and layer text takes radians. For example, 3° is
            // about 0.052 rad.
            sessionToGetAsset.getEditor().transformLayerText(entity, 0, 0, scaleX, (float) Math.toRadians(rotation));
            updateTextLayout(entity);
            return;
        }
        float deltaAngle = rotation;
        // Subtitles follow the same 3° snap rule, based on their angle in degrees.
        if (Math.abs(deltaAngle) <= 3) {
            boolean clockwise = deltaAngle > 0 && entity.getAngleDegree() < 3 && entity.getAngleDegree() > 0;
            boolean counterClockwise = deltaAngle < 0 && entity.getAngleDegree() > -3 && entity.getAngleDegree() < 0;
            if (clockwise || counterClockwise) {
                entity.setAngle(0);
                // The hold for text depends on isSnapAngle of 0°.
                rotationSnapped = TextEntityEditor.isSnapAngle(0.0f);
                if (rotationSnapped) MainThreadHelper.getInstance().runOnMainDelayed(() -> clearRotationSnapFromTextUI(), 500L);
                deltaAngle = 0;
            }
        }
        boolean moved = TextEntityEditor.scaleRotateText(presenter.getCurrentTimeUs(), entity, composition, scaleX, deltaAngle);
        if (moved) {
            sessionToGetAsset.keyframeHelper.markTextKeyframe(entity);
            getEventBus().post(new RebuildAllKeyframeView());
        } else {
            sessionToGetAsset.keyframeHelper.refreshKeyframes();
        }
        // The text is updated first and then all texts are refreshed, before the frame is laid out
        // again.
        sessionToGetAsset.getEditor().updateText(entity);
        sessionToGetAsset.getEditor().refreshTexts();
        updateTextLayout(entity);
    }

    // ===== 子类可重写的 UI 访问器 =====

    protected TransformView getTransformView() {
        if (binding != null) {
            // Returns null until the view binding exists; subclasses can override this with
            // another view.
            return binding.getRoot().findViewById(R.id.rl_drag_parent);
        }
        return null;
    }

    protected DragLayout getDragLayout() {
        if (binding != null) {
            return binding.getRoot().findViewById(R.id.dragLayout);
        }
        return null;
    }

    /**
     * 设置 X/Y 中心参考线显示模式（内部已处理 X/Y center view 查找）。
     *
     * @param axisMode 1=全部显示 2=隐藏 Y 中心线 3=隐藏 X 中心线 其他=全部隐藏
     */
    public void setCenterGuideMode(int axisMode) {
        try {
            View xCenterView = getXCenterView();
            View yCenterView = getYCenterView();
            // Both guide views are needed; if either one is missing, neither visibility changes.
            if (xCenterView == null || yCenterView == null) return;
            if (axisMode == 1) {
                yCenterView.setVisibility(View.VISIBLE);
                xCenterView.setVisibility(View.VISIBLE);
            } else if (axisMode == 2) {
                yCenterView.setVisibility(View.GONE);
                xCenterView.setVisibility(View.VISIBLE);
            } else if (axisMode == 3) {
                yCenterView.setVisibility(View.VISIBLE);
                xCenterView.setVisibility(View.GONE);
            } else {
                yCenterView.setVisibility(View.GONE);
                xCenterView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    protected View getXCenterView() {
        return binding != null ? binding.getRoot().findViewById(R.id.rl_x_center) : null;
    }

    protected View getYCenterView() {
        return binding != null ? binding.getRoot().findViewById(R.id.rl_y_center) : null;
    }

    protected CropView getCropView() {
        return binding != null ? binding.getRoot().findViewById(R.id.crop_view) : null;
    }

    protected List getVideoTextEntities() {
        // Returns the composition's own list as a raw List.
        return composition.videoTextEntities;
    }

    // ===== UI 方法 =====

    protected void deleteSelectedAsset(EditorPresenter s) {
        // Posts both the selected asset and the selected text, and either may be null.
        getEventBus().post(new DeleteMediaAsset(s.getSelectedAsset(), s.getSelectedText()));
    }

    protected void exportAndFinish() {
        try {
            if (composition != null) {
                // The version is set to 2 before the draft is saved.
                composition.setVersion(2);
            }
            seekThenRun(this::saveDraftAndFinish);
            // The cache is cleared right away, while the draft save itself runs later through
            // seekThenRun.
            EditorCache.getInstance().clear();
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    /**
     * 保存前先 seek 到第一帧，稍后截取封面再执行后续操作。
     */
    protected void seekThenRun(Runnable runnable) {
        isTextEditingActive();
        // The delayed path needs a live preview with a non-zero size; otherwise the thumbnail is
        // captured immediately, which falls back to frame extraction.
        if (presenter != null && previewView != null && previewView.isAvailable()
                && previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            if (runnable != null) {
                try {
                    // Seeks to time 0 only when there is follow-up work, so the thumbnail shows
                    // the first frame.
                    presenter.seekTo(0L, 0);
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                }
            }
            // The 250 ms delay gives the preview time to show the seeked frame before it is
            // captured.
            handler.postDelayed(() -> runAfterCapture(runnable), 250L);
            return;
        }
        captureThumbnail(runnable);
    }

    /** Hook for the editor screens to follow what their session reports, once the preview is in place. */
    protected void initObservers() {
    }

    /** True, and the sign-in starts, when the job needs a signed-in user and there is none. */
    protected boolean needLogin(String source) {
        if (isLoggedIn()) return false;
        requestLogin(false);
        return true;
    }

    /** The waiting dialog with the given message (e.g. while the draft is saved). */
    protected void showSaving(String message) {
        // Posted to the handler, and skipped if the activity is already finishing; one dialog is
        // created and reused for later messages.
        handler.post(() -> {
            if (isFinishing()) return;
            if (loadingDialog == null) {
                loadingDialog = new CardMessageDialog(this);
            }
            loadingDialog.setMessage(message);
        });
    }

    protected boolean isTextEditingActive() {
        if (presenter == null) return false;
        TextEditHandler handler = (TextEditHandler) presenter.getHandler(TextEditHandler.class);
        return handler != null && handler.isTextEditing();
    }

    private void runAfterCapture(Runnable runnable) {
        captureThumbnail(runnable);
    }

    protected void captureThumbnail(Runnable runnable) {
        try {
            Bitmap bitmap = captureEditorBitmap();
            // With no bitmap from either source, the draft is saved without a thumbnail.
            if (bitmap == null) {
                DraftManager.Companion.getInstance().saveDraft(composition, null, true, runnable);
                return;
            }
            int thumbWidth = 320;
            // Keeps the aspect ratio at a width of 320 using integer division: a 1080×1920 capture
            // becomes 320×568.
            int thumbHeight = bitmap.getHeight() * thumbWidth / bitmap.getWidth();
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
            // createScaledBitmap can return the same instance, so the source is recycled only when
            // a new bitmap was made.
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            DraftManager.Companion.getInstance().saveDraft(composition, thumb, true, runnable);
        } catch (Exception e) {
            LogUtils.error(logTag, e);
            // On failure the follow-up still runs, so the finish flow continues.
            if (runnable != null) handler.post(runnable);
        }
    }

    private Bitmap captureEditorBitmap() {
        if (previewView != null && previewView.isAvailable()
                && previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            try {
                // A preview capture that comes back dark is recycled and discarded.
                Bitmap bitmap = ViewCapture.capture(previewView, 500L);
                if (bitmap != null && !isBlackFrame(bitmap)) {
                    return bitmap;
                }
                if (bitmap != null) bitmap.recycle();
            } catch (Exception e) {
                LogUtils.error(logTag, e);
            }
        }
        if (presenter != null) {
            try {
                // This local is the engine composition, not the template composition field; frame
                // 0 is extracted at the render size.
                AVMutableComposition composition = presenter.getEditor().getComposition();
                return FrameExtractor.getInstance().extractFrame(composition,
                        presenter.getEditor().getRenderSize(), 0L);
            } catch (Exception e) {
                LogUtils.error(logTag, e);
            }
        }
        return null;
    }

    private boolean isBlackFrame(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) return true;
        // Samples a grid of about 16 steps per axis: 1080×1920 gives steps of 67 and 120, which is
        // 17 × 16 = 272 samples.
        int stepX = Math.max(width / 16, 1);
        int stepY = Math.max(height / 16, 1);
        long luminance = 0L;
        int count = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int color = bitmap.getPixel(x, y);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // Integer luma with 0.299/0.587/0.114 weights; alpha is ignored.
                luminance += (r * 299 + g * 587 + b * 114) / 1000;
                count++;
            }
        }
        // An average luma below 8 out of 255 counts as black.
        return count <= 0 || luminance / count < 8;
    }

    // 关闭各编辑处理器正在显示的面板
    protected void clearSubEditorSelections() {
        // Without a LayerEditHandler the method returns at once, and the other panels stay open
        // too.
        LayerEditHandler layerHandler = (LayerEditHandler) presenter.getHandler(LayerEditHandler.class);
        if (layerHandler == null) return;
        EditPanel layerPanel = layerHandler.getLayerPanel();
        if (layerPanel != null && layerPanel.isShowing()) layerPanel.dismiss();
        CanvasEditHandler canvasHandler = (CanvasEditHandler) presenter.getHandler(CanvasEditHandler.class);
        if (canvasHandler != null) {
            EditPanel panel = canvasHandler.getCanvasPanel();
            if (panel != null && panel.isShowing()) panel.dismiss();
        }
        AdjustEditHandler adjustHandler = (AdjustEditHandler) presenter.getHandler(AdjustEditHandler.class);
        if (adjustHandler != null) {
            EditPanel panel = adjustHandler.getAdjustPanel();
            if (panel != null && panel.isShowing()) panel.dismiss();
        }
        TextEditHandler textHandler = (TextEditHandler) presenter.getHandler(TextEditHandler.class);
        if (textHandler != null) {
            EditPanel panel = textHandler.getTextPanel();
            if (panel != null && panel.isShowing()) panel.dismiss();
        }
    }

    private void saveDraftAndFinish() {
        // Runs as the follow-up handed to the draft save; finish is posted to the main thread.
        getEventBus().post(new RefreshDrafts());
        showToast(getString(R.string.tv_drafts_saved));
        MainThreadHelper.getInstance().runOnMain(this::finish);
    }

    private Rect getEntityRect(VideoTextEntity entity) {
        // Used by the text hit test; plain subtitles compute their own display rect at the current
        // time.
        if (!LayerTextChecker.isLayerText(entity, composition)) {
            return entity.displayRect(presenter.getCurrentTimeUs(), new Size(previewView.getWidth(), previewView.getHeight()), composition.editorDirectory);
        }
        RectF rect = presenter.getEditor().getLayerTextBounds(entity);
        // Normalized bounds are scaled to pixels: a left of 0.1 on a 1080 px preview is 108; the
        // last two arguments are the scaled width and height.
        return rect == null ? null : new Rect(rect.left * previewView.getWidth(), rect.top * previewView.getHeight(), rect.width() * previewView.getWidth(), rect.height() * previewView.getHeight());
    }

    /**
     * Clears the 500 ms snap hold for assets; the text variant below does the same.
     */
    private void clearRotationSnapFromAssetUI() { rotationSnapped = false; }

    private void clearRotationSnapFromTextUI() { rotationSnapped = false; }

    void selectAtPoint(MotionEvent e, int offsetX, int offsetY) {
        try {
            // The offsets are subtracted so the point is in preview coordinates.
            Point preparePoint = new Point(e.getX() - offsetX, e.getY() - offsetY);
            MediaAsset mediaAsset = TextEntityEditor.findAssetAt(composition, preparePoint, new Size(previewView.getWidth(), previewView.getHeight()), timeFilter);
            VideoTextEntity videoTextEntity = TextEntityEditor.findTextAt(presenter.getEditor().filterTexts(getVideoTextEntities()), preparePoint, new Size(previewView.getWidth(), previewView.getHeight()), composition.editorDirectory, presenter.getCurrentTimeUs(), timeFilter, this::getEntityRect);
            EnumCenterItemType enumCenterItemType = EditMenuManager.getInstance().getCenterItemType();
            // A hit subtitle wins over a hit asset only in TextEmojiView mode or when
            // allowsTapSelect is true; otherwise the tap falls through to the asset check.
            if (videoTextEntity != null && (enumCenterItemType == EnumCenterItemType.TextEmojiView || allowsTapSelect())) {
                // Tapping the subtitle that is already selected opens it for editing instead of
                // selecting it again.
                if (videoTextEntity == presenter.getSelectedText()) {
                    BaseNewEditorActivity.this.getEventBus().post(new TextEditHandler.TextSelectedEvent(videoTextEntity, false));
                } else {
                    getEventBus().post(new SelectedAsset(videoTextEntity,true));
                    // Cover compositions select the item without opening the function menu.
                    if (!composition.isCover) {
                        EditMenuManager.getInstance().showFuncMenu(FuncItemType.TextItem, new SelectedAsset(videoTextEntity,true), EditMenuManager.getInstance().getMenuState().getCurrent());
                    }
                }
            } else if (mediaAsset != null) {
                // 当前功能菜单模式与素材类型不符时，不响应点击
                FuncItemType type = EditMenuManager.getInstance().getFuncItemType(mediaAsset);
                // If the asset's function type does not match the current center mode, the tap is
                // ignored.
                if ((type == FuncItemType.TextEmoji && enumCenterItemType != EnumCenterItemType.TextEmojiView)
                        || (type == FuncItemType.StickerItem && enumCenterItemType != EnumCenterItemType.BitmapView)
                        || (type == FuncItemType.PINPItem && enumCenterItemType != EnumCenterItemType.PInPView)
                        || (type == FuncItemType.ShaperItem && enumCenterItemType != EnumCenterItemType.ShaperView)
                        || (type == FuncItemType.WatermarkingItem && enumCenterItemType != EnumCenterItemType.WatermarkingView)
                        || (type == FuncItemType.VideoCleanTextItem && enumCenterItemType != EnumCenterItemType.VideoCleanTextEditView)
                        || (type == FuncItemType.MosaicItem && enumCenterItemType != EnumCenterItemType.MosaicView)) {
                    return;
                }
                getEventBus().post(new SelectedAsset(mediaAsset));
                if (!composition.isCover) {
                    EditMenuManager.getInstance().showFuncMenu(type, new SelectedAsset(mediaAsset), EditMenuManager.getInstance().getMenuState().getCurrent());
                }
            } else {
                // 点了空白区域：文字编辑处理器仍在输入时不响应
                if (presenter != null && presenter.getActiveTool() != null && presenter.getActiveTool().getTarget() != null) {
                    TextEditHandler handler = (TextEditHandler) presenter.getHandler(TextEditHandler.class);
                    if (handler != null && handler.isInputActive()) {
                        return;
                    }
                }
                // 点了空白区域：取消选中，底部菜单显示时一并隐藏
                if (!composition.isCover && EditMenuManager.getInstance().isMenuShowing()) {
                    // 当前已显示底部菜单 → 隐藏
                    getEventBus().post(SelectedAsset.createEmpty());
                    EditMenuManager.getInstance().hideMenu();
                } else {
                    // 否则仅取消选中
                    getEventBus().post(SelectedAsset.createEmpty());
                }
            }
        } catch (Exception ex) {
            LogUtils.error(logTag, ex);
        }
    }
}
