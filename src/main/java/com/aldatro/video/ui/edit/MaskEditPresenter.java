/*
 * Edits the mask of the selected media asset: a shape list, a feather slider and a reverse button
 * change its LayerMask, while a shape-specific overlay above the preview lets the user drag,
 * resize and rotate the mask. showEditMenu binds the controls, builds the overlay through
 * refreshMask and subscribes to time changes. Each overlay listener writes into a keyframe from
 * getOrCreateMaskKeyframe, repositions the overlay with updateMaskGeometry and asks the editor to
 * re-render. Centers are stored as offsets in [-1, 1] of half the asset rectangle, and sizes as
 * fractions of it. maskContainer, maskView, currentMaskType and reversed are shared by all these
 * paths.
 */
package com.aldatro.video.ui.edit;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.FloatFormatter;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.aldatro.video.widget.mask.MaskCircleView;
import com.aldatro.video.widget.mask.MaskLineView;
import com.aldatro.video.widget.mask.MaskLoveView;
import com.aldatro.video.widget.mask.MaskMirrorView;
import com.aldatro.video.widget.mask.MaskRectView;
import com.meicam.sdk.NvsVideoClip;
import com.widget.BubbleSeekBar;

import cn.forward.androids.utils.ClickUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class MaskEditPresenter<T extends MaskEditPresenter.MaskHost> extends BaseEditHandler<T> {

    /**
     * Holds the current-time subscription made in subscribeTimeChanges. finishAction clears it, so
     * ticks stop reaching onTimeChanged once the panel finishes.
     */
    protected CompositeDisposable currentTimeSubscriptions = new CompositeDisposable();

    private RecyclerView shapeList;
    private RecyclerAdapter<MaskShapeItem> shapeAdapter;
    private BubbleSeekBar featherSeekBar;
    private ImageView reverseButton;
    private TextView featherValueText;
    private View maskShownView;
    private View maskHiddenView;
    private View maskDisabledView;
    private RelativeLayout maskContainer;
    /**
     * Parent view handed to the MIRROR, CIRCLE, RECT and LOVE overlays; the constructor picks it
     * according to the mode.
     */
    private JYVideoRelativeLayout maskViewParent;
    /**
     * Shape type the panel treats as active. It drives list highlighting and the click check that
     * skips re-applying the same shape. It is set from the asset in refreshMaskControls and
     * refreshMask, and on shape clicks.
     */
    private LayerMask.LayerMaskType currentMaskType;
    private final boolean isCompositionMode;
    /**
     * Last reverse state chosen with the reverse button. applyShapeType copies it into a newly
     * applied mask, except for LOVE, which forces reverse on.
     */
    private boolean reversed = false;
    /**
     * Preview container from the host. The mask container is added to and removed from this
     * layout, and this layout's size sets the container size.
     */
    private RelativeLayout rootLayout = editTarget.getPreviewContainer();
    private View maskView;
    /**
     * Preview area that is hidden while a mask overlay is shown. It is made visible again on
     * apply, on close and when the mask type is NONE.
     */
    private View previewView = rootLayout.findViewById(R.id.preview_area);

    private RelativeLayout playerLayout;

    /**
     * In composition mode overlays are parented to the preview mask container, otherwise to the
     * root canvas layer. playerLayout always refers to the root canvas layer.
     */
    public MaskEditPresenter(EditState editState, RelativeLayout contentView, boolean isCompositionMode, TimelineHandler<T> timelineHandler) {
        super(editState, contentView, timelineHandler);
        this.isCompositionMode = isCompositionMode;
        if (isCompositionMode) {
            maskViewParent = rootLayout.findViewById(R.id.preview_mask_container);
        } else {
            maskViewParent = rootLayout.findViewById(R.id.root_canvas_layer);
        }
        playerLayout = rootLayout.findViewById(R.id.root_canvas_layer);
    }

    /**
     * Replaces any previous container with a new one sized to rootLayout's current width and
     * height and centered in it. Turning off child clipping on both layouts lets overlay handles
     * draw past the container bounds. Every updateMaskView call runs this, so each rebuild starts
     * from an empty container.
     */
    private void createMaskContainer() {
        if (maskContainer != null) rootLayout.removeView(maskContainer);
        maskContainer = new RelativeLayout(editState.getActivity());
        Size size = getContainerSize();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size.getWidth(), size.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(maskContainer, layoutParams);
        maskContainer.setClipChildren(false);
        rootLayout.setClipChildren(false);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.panel_mask_edit;
    }

    /**
     * Clears the time subscription before the base class finishes, so no later time tick rebuilds
     * the overlay.
     */
    @Override
    protected void finishAction(PanelCallback cb) {
        currentTimeSubscriptions.clear();
        super.finishAction(cb);
    }

    /**
     * Detaches the overlay container before the base reset runs.
     */
    @Override
    public void resetView() {
        removeMaskView();
        super.resetView();
    }

    /**
     * A selection with no asset resets the panel. A composition reset re-syncs the controls and
     * rebuilds the overlay, but only while an asset is selected. Any failure is logged rather than
     * thrown, so one bad event does not stop event handling.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        try {
            if (event instanceof SelectedAsset) {
                SelectedAsset editEvent = (SelectedAsset) event;
                if (editEvent.selectedMediaAsset == null) {
                    resetView();
                }
            } else if (event instanceof ResetCompositionEvent) {
                if (getSelectedMediaAsset() == null) return;
                refreshMaskControls();
                refreshMask();
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Order matters here. Views are looked up first because refreshMaskControls, setupShapeList
     * and refreshMask all touch them. The time subscription comes last, so the first tick finds
     * the overlay already built.
     */
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        shapeList = contentView.findViewById(R.id.list_shapes);
        featherSeekBar = contentView.findViewById(R.id.bubble_seekbar);
        reverseButton = contentView.findViewById(R.id.reverse_button);
        featherValueText = contentView.findViewById(R.id.text_feather_value);
        maskShownView = contentView.findViewById( R.id.layout_controls);
        maskHiddenView = contentView.findViewById( R.id.layout_no_mask);
        maskDisabledView = contentView.findViewById( R.id.layout_disabled);

        reverseButton.setOnClickListener(this::onReverseClicked);
        featherSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);

                // Feather is written to the metadata mask keyframe, not to a time keyframe. With
                // no metadata or no mask keyframe the slider change is ignored. Slider progress
                // runs on a 0..100 scale, so 35 stores a feather of 0.35.
                MediaAsset asset = getSelectedMediaAsset();
                MediaAsset.Metadata metadata = asset.getMetadata();
                if (metadata == null) return;

                LayerMask.Keyframe maskKeyframe = metadata.maskKeyframe;
                if (maskKeyframe == null) return;

                maskKeyframe.feather = (progressFloat / 100.f);
                featherValueText.setText("" + FloatFormatter.format(progressFloat, 2));
                getEditor().refreshMediaAsset(asset, false);
            }
        });

        refreshMaskControls();
        setupShapeList();
        setDismissListener(new PanelCallback() {
            // Apply keeps the edited mask; it only restores the preview and removes the overlay
            // container.
            @Override
            public void onApply() {
                if (previewView != null) previewView.setVisibility(View.VISIBLE);
                removeMaskView();
            }

            @Override
            public void close() {
                // On close the original preview is shown again, and the container is removed only
                // when a mask view was built.
                if (previewView != null) previewView.setVisibility(View.VISIBLE);
                if (maskView != null) rootLayout.removeView(maskContainer);
            }
        });
        refreshMask();
        subscribeTimeChanges();
    }

    /**
     * updateMaskView runs first and builds a new container, and the old overlay is then swapped
     * for a plain placeholder View. The placeholder keeps maskView non-null, so close and
     * removeMaskView will detach the container even when no shape exists. The real shape overlay
     * is built by a second updateMaskView call, with the controls shown, only when the asset has a
     * mask whose type is not NONE. Otherwise the controls switch to the no-mask state.
     */
    private void refreshMask() {
        updateMaskView();
        if (previewView != null) previewView.setVisibility(View.INVISIBLE);
        if (maskView != null) maskContainer.removeView(maskView);

        maskView = new View(getActivity2());
        maskView.setId(R.id.preview_mask);
        maskContainer.addView(maskView);

        if (getSelectedMediaAsset() != null && getSelectedMediaAsset().getLayerMask() != null && getSelectedMediaAsset().getLayerMask().type != LayerMask.LayerMaskType.NONE) {
            setMaskControlsVisible(true);
            currentMaskType = getSelectedMediaAsset().getLayerMask().type;
            updateMaskView();
            getEditor().refreshMediaAsset(getSelectedMediaAsset(), false);
        } else {
            setMaskControlsVisible(false);
        }
    }

    /**
     * Rebuilds the container and a new overlay view for the asset's current mask type, placed from
     * computeMaskGeometry. After the container is created it returns early when the asset has no
     * mask, no metadata, or no mask keyframe at the current time. Exceptions are caught and
     * logged, so a failed build leaves an empty container.
     */
    private void updateMaskView() {
        try {

            if (rootLayout == null) return;
            createMaskContainer();
            MediaAsset asset = getSelectedMediaAsset();
            LayerMask layerMask = asset.getLayerMask();
            if (layerMask == null) return;
            MediaAsset.Metadata metadata = asset.getMetadata();

            LayerMask.Keyframe maskKeyframe = getMaskKeyframe();

            if (metadata == null || maskKeyframe == null) return;

            // NONE shows the plain preview again and builds no overlay; every other type hides the
            // preview behind the overlay.
            if (layerMask.type == LayerMask.LayerMaskType.NONE) {
                if (previewView != null) previewView.setVisibility(View.VISIBLE);
                return;
            } else {
                if (previewView != null) previewView.setVisibility(View.INVISIBLE);
            }

            MaskGeometry maskGeometry = computeMaskGeometry(maskKeyframe, asset);
            PointF center = maskGeometry.center;
            float width = maskGeometry.width;
            float height = maskGeometry.height;
            float rotation = maskGeometry.rotation;
            DensityUtils.dp2px(getActivity2(), 2.0F);



            // Rotate the mask container with the asset
            maskContainer.setRotation(rotation);

            // The asset rectangle is captured once here. Every listener below converts drag and
            // resize pixels with this same rectangle until the overlay is rebuilt.
            Rect assetRect = getAssetRect();

            switch (layerMask.type) {
                case LINER:

                    maskView = new MaskLineView(getActivity2(), center, new MaskLineView.MaskLineListener() {
                        private double startX;
                        private double startY;

                        // Rotation from the line overlay is stored as given, unlike the CIRCLE,
                        // RECT and LOVE listeners, which negate it.
                        @Override
                        public void onRotate(float degree) {
                            try {
                                LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                if (maskKeyframe == null) return;
                                // Set rotation from mask view
                                maskKeyframe.rotation = degree;
                                updateMaskGeometry(getCurrentTime());
                                getEditor().refreshMediaAsset(asset, false);
                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }
                        }

                        // The drag distance becomes a normalized offset: dx is divided by the
                        // rectangle width and doubled, because one unit of offset spans half the
                        // width, then clamped to [-1, 1]. With startX 0.2, dx 50 and a 500 px wide
                        // rectangle, the offset becomes 0.2 + 0.2 = 0.4. A 500 px drag would give
                        // 2.2 and clamp to 1.
                        @Override
                        public void onMove(float dx, float dy) {
                            try {
                                LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                if (maskKeyframe == null) return;
                                // Update center offset from mask view
                                // Map MaskLineView coordinates to normalized space [-1..1]
                                maskKeyframe.centerOffset.x = Math.min(Math.max(startX + dx / assetRect.width * 2, -1), 1);
                                maskKeyframe.centerOffset.y = Math.min(Math.max(startY + dy / assetRect.height * 2, -1), 1);
                                updateMaskGeometry(getCurrentTime());
                                finishEdit();

                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }
                        }

                        // Records the offset at touch-down. onMove adds each drag delta to this
                        // start rather than to the last value, so deltas are treated as totals
                        // since the press.
                        @Override
                        public void onDown() {
                            LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                            if (maskKeyframe == null) return;
                            startX = maskKeyframe.centerOffset.x;
                            startY = maskKeyframe.centerOffset.y;
                        }

                        @Override
                        public void onUp() {
                        }
                    });
                    // The line overlay is rotated by the stored angle directly.
                    maskView.setRotation(maskKeyframe.rotation);
                    break;
                case MIRROR:
                    // The mirror overlay receives the computed width and height along with the
                    // center.
                    maskView = new MaskMirrorView(getActivity2(), center, new PointF(width, height), maskViewParent,
                            new MaskMirrorView.MirrorListener() {
                                private double startX;
                                private double startY;
                                private float startScale;
                                private float startRotation;
                                // The pinch factor is applied to the scale recorded at press and
                                // floored at 0. With startScale 0.8 and a factor of 1.5, the scale
                                // becomes 1.2.
                                @Override
                                public void onTransform(float i, float rotation) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        // Update rotation from mask view
                                        maskKeyframe.rotation = rotation;
                                        // Update scale from mask view
                                        maskKeyframe.scale = Math.max(startScale * i, 0);
                                        updateMaskGeometry(getCurrentTime());
                                        getEditor().refreshMediaAsset(asset, false);
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }
                                }

                                @Override
                                public void onMove(float dx, float dy) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        maskKeyframe.centerOffset.x = Math.min(Math.max(startX + dx / assetRect.width * 2, -1), 1);
                                        maskKeyframe.centerOffset.y = Math.min(Math.max(startY + dy / assetRect.height * 2, -1), 1);
                                        updateMaskGeometry(getCurrentTime());
                                        finishEdit();
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }
                                }

                                // Captures the offset and scale at press, so onMove and
                                // onTransform shift and scale relative to the gesture start.
                                @Override
                                public void onPress() {
                                    LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                    if (maskKeyframe == null) return;
                                    startX = maskKeyframe.centerOffset.x;
                                    startY = maskKeyframe.centerOffset.y;
                                    startRotation = maskKeyframe.rotation;
                                    startScale = maskKeyframe.scale;
                                }

                                @Override
                                public void onRelease() {
                                }
                            });
                    maskView.setRotation(maskKeyframe.rotation);
                    break;
                case CIRCLE:
                    maskView = new MaskCircleView(getActivity2(), center, new PointF(width, height), maskViewParent,
                            new MaskCircleView.MaskCircleListener() {
                                private double startX;
                                private double startY;

                                // Rotation from the overlay is negated on the way in and negated
                                // again when applied to the view, keeping the two in step. Size is
                                // stored as a fraction of the asset rectangle: 540 px wide on a
                                // 1080 px rectangle gives 0.5.
                                @Override
                                public void onResize(com.aldatro.video.ui.template.model.Size size, float rotation) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        maskKeyframe.rotation = -rotation;
                                        maskKeyframe.size.w = size.w / assetRect.width;
                                        maskKeyframe.size.h = size.h / assetRect.height;
                                        updateMaskGeometry(getCurrentTime());
                                        getEditor().refreshMediaAsset(asset, false);
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }

                                }

                                @Override
                                public void onDown() {
                                    LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                    if (maskKeyframe == null) return;
                                    startX = maskKeyframe.centerOffset.x;
                                    startY = maskKeyframe.centerOffset.y;
                                }

                                @Override
                                public void onMove(float dx, float dy) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        maskKeyframe.centerOffset.x = Math.min(Math.max(startX + dx / assetRect.width * 2, -1), 1);
                                        maskKeyframe.centerOffset.y = Math.min(Math.max(startY + dy / assetRect.height * 2, -1), 1);
                                        updateMaskGeometry(getCurrentTime());
                                        finishEdit();
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }

                                }

                            });
                    // Negated to match the sign flip in onResize.
                    maskView.setRotation(-maskKeyframe.rotation);
                    break;
                case RECT:
                    // The rectangle overlay also receives the stored corner rounding, so it starts
                    // with the same corners the keyframe holds.
                    maskView = new MaskRectView(getActivity2(), center, new PointF(width, height), maskViewParent, maskKeyframe.roundCorner,
                            new MaskRectView.RectListener() {
                                private double startX;
                                private double startY;

                                @Override
                                public void onResize(com.aldatro.video.ui.template.model.Size size, float rotation) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        maskKeyframe.rotation = -rotation;
                                        maskKeyframe.size.w = size.w / assetRect.width;
                                        maskKeyframe.size.h = size.h / assetRect.height;
                                        updateMaskGeometry(getCurrentTime());
                                        getEditor().refreshMediaAsset(asset, false);
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }

                                }

                                @Override
                                public void onPress() {
                                    LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                    if (maskKeyframe == null) return;
                                    startX = maskKeyframe.centerOffset.x;
                                    startY = maskKeyframe.centerOffset.y;
                                }

                                @Override
                                public void onMove(float dx, float dy) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        maskKeyframe.centerOffset.x = Math.min(Math.max(startX + dx / assetRect.width * 2, -1), 1);
                                        maskKeyframe.centerOffset.y = Math.min(Math.max(startY + dy / assetRect.height * 2, -1), 1);
                                        updateMaskGeometry(getCurrentTime());
                                        finishEdit();
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }

                                }

                                // Corner rounding is three times the reported scale, capped at 1:
                                // a scale of 0.2 gives 0.6, and 0.5 gives 1.
                                @Override
                                public void onScale(float scale) {
                                    try {
                                        LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                        if (maskKeyframe == null) return;
                                        maskKeyframe.roundCorner = Math.min((scale * 3f), 1);
                                        updateMaskGeometry(getCurrentTime());
                                        getEditor().refreshMediaAsset(asset, false);
                                    } catch (Exception e) {
                                        LogUtils.exception(logTag, e);
                                    }

                                }

                            });
                    maskView.setRotation(-maskKeyframe.rotation);
                    break;
                case LOVE:
                    maskView = new MaskLoveView(getActivity2(), center, new PointF(width, height),
                            maskViewParent, new MaskLoveView.MaskLoveListener() {
                        private double startX;
                        private double startY;

                        // The heart stays square. Width is divided by the love size rather than by
                        // the rectangle width, and height copies width.
                        @Override
                        public void onResize(com.aldatro.video.ui.template.model.Size size, float rotation) {
                            try {
                                LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                if (maskKeyframe == null) return;
                                maskKeyframe.rotation = -rotation;
                                maskKeyframe.size.w = size.w / getLoveSize(assetRect);
                                maskKeyframe.size.h = maskKeyframe.size.w;
                                updateMaskGeometry(getCurrentTime());
                                getEditor().refreshMediaAsset(asset, false);
                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }

                        }

                        @Override
                        public void onDown() {
                            LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                            if (maskKeyframe == null) return;
                            startX = maskKeyframe.centerOffset.x;
                            startY = maskKeyframe.centerOffset.y;
                        }

                        @Override
                        public void onMove(float dx, float dy) {
                            try {
                                LayerMask.Keyframe maskKeyframe = getOrCreateMaskKeyframe();
                                if (maskKeyframe == null) return;
                                maskKeyframe.centerOffset.x = Math.min(Math.max(startX + dx / assetRect.width * 2, -1), 1);
                                maskKeyframe.centerOffset.y = Math.min(Math.max(startY + dy / assetRect.height * 2, -1), 1);
                                updateMaskGeometry(getCurrentTime());
                                finishEdit();
                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }
                        }

                    });
                    maskView.setRotation(-maskKeyframe.rotation);
                    break;
            }
            // The overlay carries the preview_mask id, the same id the placeholder View in
            // refreshMask uses.
            if (maskView != null) {
                maskView.setId(R.id.preview_mask);
                maskContainer.addView(maskView);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Heart base size in pixels is the shorter side of the asset rectangle divided by 1.75. A 1080
     * × 1920 rectangle gives about 617 px.
     */
    private float getLoveSize(Rect assetRect) {
        return Math.min(assetRect.width, assetRect.height) / 1.75f;
    }

    /**
     * Fills a horizontal list with one item per mask type, NONE first, using the labels as they
     * stand.
     */
    private void setupShapeList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);
        List<MaskShapeItem> shapes = new ArrayList<>();
        shapes.add(new MaskShapeItem(R.drawable.forbidden, LayerMask.LayerMaskType.NONE, "无"));
        shapes.add(new MaskShapeItem(R.drawable.liner, LayerMask.LayerMaskType.LINER, "线性"));
        shapes.add(new MaskShapeItem(R.drawable.mirror, LayerMask.LayerMaskType.MIRROR, "镜面"));
        shapes.add(new MaskShapeItem(R.drawable.circle, LayerMask.LayerMaskType.CIRCLE, "圆形"));
        shapes.add(new MaskShapeItem(R.drawable.rect, LayerMask.LayerMaskType.RECT, "矩形"));
        shapes.add(new MaskShapeItem(R.drawable.love, LayerMask.LayerMaskType.LOVE, "心形"));

        shapeAdapter = new RecyclerAdapter<MaskShapeItem>(getActivity2(),
                shapes, new int[]{R.layout.item_shape_ic_with_title}) {

            @Override
            protected void bindItem(RecyclerViewHelper helper, MaskShapeItem item) {
                ImageView iconView = (ImageView) helper.getView(R.id.icon_shape);
                helper.setText2(R.id.text_shape_label, item.shapeName);
                iconView.setImageResource(item.shapeIcon);
                // Only the active non-NONE shape is drawn in the highlight colors; NONE is never
                // highlighted.
                if (currentMaskType == item.maskType && currentMaskType != LayerMask.LayerMaskType.NONE) {
                    tintDrawable(iconView.getDrawable(), ColorStateList.valueOf(getActivity2().getResources().getColor(R.color.mint_green)));
                    helper.setTextColor2(R.id.text_shape_label, getActivity2().getResources().getColor(R.color.mint_green));
                } else {
                    tintDrawable(iconView.getDrawable(), ColorStateList.valueOf(getActivity2().getResources().getColor(R.color.metallic_gold_dark)));
                    helper.setTextColor2(R.id.text_shape_label, getActivity2().getResources().getColor(R.color.white));
                }
                helper.getRootView().setTag(item);
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onClick(View v) {
                        // Repeated fast clicks are dropped. Clicking the already active shape
                        // changes nothing but still redraws the list. A new shape is applied, made
                        // current, rebuilt as an overlay and rendered.
                        if (ClickUtils.isFastClick()) return;
                        try {
                            if (getSelectedMediaAsset() == null) return;
                            MaskShapeItem item = (MaskShapeItem) v.getTag();

                            if (currentMaskType != item.maskType) {
                                applyShapeType(item);
                                currentMaskType = item.maskType;
                                updateMaskView();
                                getEditor().refreshMediaAsset(getSelectedMediaAsset(), false);
                            }
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }

                    }
                });
            }
        };
        shapeList.setAdapter(shapeAdapter);
    }

    /**
     * Wraps the drawable so a tint list can be applied through DrawableCompat, then returns the
     * wrapper.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);

        return wrappedDrawable;
    }

    /**
     * Each view is null-checked, so a call made before the views are bound does nothing.
     */
    private void setMaskControlsVisible(boolean isVisible) {
        if (maskDisabledView != null) maskDisabledView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        if (maskShownView != null) maskShownView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (maskHiddenView != null) maskHiddenView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Get the asset keyframe at the current time
     */
    private Keyframe getCurrentKeyframe() {
        // Returns the asset's interpolated transform keyframe at the current time, or one built
        // from metadata when the playhead is outside the asset. It returns null only when nothing
        // is selected.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return null;
        long assetTime = mapToAssetTime(getCurrentTime());
        if (assetTime == -1) {
            // Not in time range, use metadata
            return asset.metadataToKeyframe();
        }

        return asset.interpolate(assetTime);
    }

    /**
     * Get mask keyframe
     */
    private LayerMask.Keyframe getMaskKeyframe() {
        // Uses the metadata mask keyframe when the asset has no keyframes or the playhead is
        // outside it. Otherwise it uses the mask interpolated at the asset time, falling back to
        // metadata when interpolation yields null. Expects the asset to have metadata.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return null;
        LayerMask.Keyframe maskKeyframe = asset.getMetadata().maskKeyframe;

        if (asset.keyframes.isEmpty()) return maskKeyframe;

        long assetTime = mapToAssetTime(getCurrentTime());
        if (assetTime == -1) {
            // Not in time range, use metadata
            return maskKeyframe;
        }

        LayerMask.Keyframe interpolated = asset.interpolateMask(assetTime);
        return interpolated != null ? interpolated : maskKeyframe;
    }

    /**
     * Get mask keyframe of the keyframe found at the current time
     */
    private LayerMask.Keyframe getInterpolatedMaskKeyframe() {
        // Unlike getMaskKeyframe, this looks up a stored keyframe at the current time divided by
        // 1E06. It returns that keyframe's mask keyframe, or a new empty one if the keyframe has
        // none.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return null;
        LayerMask.Keyframe maskKeyframe = asset.getMetadata().maskKeyframe;

        if (asset.keyframes.isEmpty()) return maskKeyframe;

        Keyframe foundKeyframe = KeyframeEditor.findKeyframeAt(getCurrentTime() / 1E06, asset.keyframes, asset.range);

        maskKeyframe = foundKeyframe.maskKeyframe;
        return maskKeyframe == null ? new LayerMask.Keyframe() : maskKeyframe;
    }

    /**
     * Reads the preview container's laid-out size; both values are 0 before the first layout pass.
     */
    private Size getContainerSize() {
        return new Size(rootLayout.getWidth(), rootLayout.getHeight());
    }

    /**
     * Apply selected shape to mask
     */
    private void applyShapeType(MaskShapeItem item) {
        // recordEdit runs before any change to the mask. A mask of another type is replaced by a
        // new LayerMask, and the editor is refreshed with true. The metadata keyframe is then
        // reset: offset to the center, feather from the slider, rotation 0, and size 0.5 × 0.5 if
        // missing. For non-NONE types, the per-shape size below goes into the keyframe returned by
        // getOrCreateMaskKeyframe instead.
        recordEdit("蒙版");
        MediaAsset asset = getSelectedMediaAsset();
        LayerMask layerMask = asset.getLayerMask();
        if (layerMask == null || layerMask.type != item.maskType) {
            layerMask = new LayerMask();
            asset.setLayerMask(layerMask);
            getEditor().refreshMediaAsset(asset, true);
        }
        layerMask.isReverse = reversed;
        layerMask.shapeName = item.shapeName;
        layerMask.type = item.maskType;


        MediaAsset.Metadata metadata = asset.getMetadata();
        LayerMask.Keyframe maskKeyframe = metadata.maskKeyframe;
        if (maskKeyframe == null) {
            metadata.maskKeyframe = maskKeyframe = new LayerMask.Keyframe();
        }

        if (maskKeyframe.centerOffset == null) maskKeyframe.centerOffset = new Point(0.f, 0.f);

        maskKeyframe.centerOffset.x = 0.f;
        maskKeyframe.centerOffset.y = 0.f;
        maskKeyframe.feather = featherSeekBar.getProgressFloat() / 100.f;

        if (maskKeyframe.size == null) maskKeyframe.size = new com.aldatro.video.ui.template.model.Size(0.5, 0.5);

        maskKeyframe.rotation = 0;

        if (layerMask.type != LayerMask.LayerMaskType.NONE) {
            maskKeyframe = getOrCreateMaskKeyframe();
        }

        if (maskKeyframe == null) return;
        setMaskControlsVisible(true);
        switch (layerMask.type) {
            // LINER and MIRROR cover the whole asset. CIRCLE uses the shorter side on both axes,
            // so a 1080 × 1920 rectangle gives w 1 and h 0.5625, a round shape. LOVE starts at
            // 1.5, turned 180 degrees and reversed whatever the reverse button says.
            case LINER, MIRROR -> {
                maskKeyframe.size.w = 1;
                maskKeyframe.size.h = 1;
            }
            case CIRCLE -> {
                Rect assetRect = getAssetRect();
                float pixelSize = Math.min(assetRect.width, assetRect.height);
                maskKeyframe.size.w = pixelSize / assetRect.width;
                maskKeyframe.size.h = pixelSize / assetRect.height;
            }
            case RECT -> {
                maskKeyframe.size.w = 0.5f;
                maskKeyframe.size.h = 0.5f;
            }
            case LOVE -> {
                maskKeyframe.size.w = 1.5f;
                maskKeyframe.size.h = 1.5f;
                maskKeyframe.rotation = 180;
                layerMask.isReverse = true;
            }
            default -> setMaskControlsVisible(false);
        }
    }

    /**
     * In composition mode the scale is the size of the layer holding this asset, or 1 × 1 when no
     * layer holds it. Otherwise it is the KeyframeEditor.fitSize result divided by the editor
     * size: a 1080 × 608 result in a 1080 × 1920 editor gives (1, about 0.317).
     */
    private Point getAssetScale() {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return new Point(1, 1);
        Size screenSize = getEditor().getSize();
        if (isCompositionMode) {
            for (LayerAssetComposition composition : getComposition2().layers) {
                if (composition.asset == asset) {
                    return composition.size;
                }
            }
            return new Point(1, 1);
        }
        Size size = KeyframeEditor.fitSize(asset.getDimension(), screenSize);
        float assetWidth = size.getWidth();
        float assetHeight = size.getHeight();
        float width = screenSize.getWidth();
        float height = screenSize.getHeight();
        return new Point(assetWidth / width, assetHeight / height);
    }

    /**
     * Canvas time at which the asset starts showing. In composition mode it comes from the
     * matching layer (0 if none), otherwise from the editor's time range for the asset. It is 0
     * when nothing is selected.
     */
    private long getAssetShowingStart() {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return 0;
        }
        TimeRange showingTime;
        if (isCompositionMode) {
            for (LayerAssetComposition layer : getComposition2().layers) {
                if (layer.asset == asset) {
                    return layer.getShowingTimeL();
                }
            }
            return 0;
        } else {
            showingTime = getEditor().getAssetTimeRange(asset);
        }
        return showingTime.getStartTimeL();
    }

    /**
     * Produces the overlay's center, size and rotation in pixels. The base center comes from the
     * current keyframe, or from metadata when there is none. Its x is measured from the middle of
     * the editor width and its y from the top of the container height, and the keyframe offset
     * then moves it by up to half the asset rectangle. For example, a center of (0.5, 0.25) at
     * 1080 × 1920 with offset x 0.5 on a 1000 px rectangle gives (250, 480). Rotation converts
     * metadata radians to degrees, so π/2 becomes 90.
     */
    private MaskGeometry computeMaskGeometry(LayerMask.Keyframe maskKeyframe, MediaAsset asset) {
        Point centerOffset = maskKeyframe.centerOffset;
        float screenWidth = getEditor().getSize().getWidth();
        float screenHeight = getContainerSize().getHeight();

        Keyframe pipKeyframe = getCurrentKeyframe();
        double centerX;
        double centerY;
        if (pipKeyframe != null) {
            centerX = pipKeyframe.center.x * screenWidth - .5f * screenWidth;
            centerY = pipKeyframe.center.y * screenHeight - .0f * screenHeight;
        } else {
            centerX = asset.metadata.center.x * screenWidth - .5f * screenWidth;
            centerY = asset.metadata.center.y * screenHeight - .0f * screenHeight;
        }
        float rotation = (float) (asset.metadata.rotation * 180 / Math.PI);
        float scaleX = maskKeyframe.scale;
        float scaleY = maskKeyframe.scale;

        LayerMask layerMask = asset.getLayerMask();
        // CIRCLE, RECT and LOVE take their size from the keyframe's w and h; LINER and MIRROR use
        // the uniform scale on both axes.
        if (layerMask != null && (layerMask.type == LayerMask.LayerMaskType.CIRCLE || layerMask.type == LayerMask.LayerMaskType.RECT || layerMask.type == LayerMask.LayerMaskType.LOVE)) {
            scaleX = (float) maskKeyframe.size.w;
            scaleY = (float) maskKeyframe.size.h;
        }

        Rect assetRect = getAssetRect();

        centerX += centerOffset.x * assetRect.width / 2.f;
        centerY += centerOffset.y * assetRect.height / 2.f;

        float width = scaleX * assetRect.width;
        float height = scaleY * assetRect.height;
        // The heart is square: both sides are size.h times the love size.
        if (layerMask != null && layerMask.type == LayerMask.LayerMaskType.LOVE) {
            float size = scaleY * getLoveSize(assetRect);
            width = size;
            height = size;
        }

        PointF centerPoint = new PointF((float) centerX, (float) centerY);
        return new MaskGeometry(centerPoint, width, height, rotation);
    }

    /**
     * Detaches the container only once an overlay or placeholder has been created; the fields keep
     * their references.
     */
    private void removeMaskView() {
        if (rootLayout == null) return;

        if (maskView != null)
            rootLayout.removeView(maskContainer);

    }

    /**
     * A mask must already exist; without one a toast is shown and nothing changes. The toggled
     * state is kept in reversed so the next applied shape inherits it, then the controls and the
     * render are refreshed.
     */
    private void onReverseClicked(View view) {
        if (ClickUtils.isFastClick()) return;
        LayerMask layerMask = getSelectedMediaAsset().getLayerMask();
        if (layerMask == null) {
            getActivity2().showToast("请先添加蒙版");
            return;
        }
        layerMask.isReverse = !layerMask.isReverse;
        reversed = layerMask.isReverse;
        refreshMaskControls();
        getEditor().refreshMediaAsset(getSelectedMediaAsset(), false);
    }

    /**
     * Does nothing unless the panel is shown and an asset is selected. Outside the asset's showing
     * range the container is removed and nulled. The first tick back in range rebuilds it through
     * updateMaskView, and later ticks only reposition the overlay.
     */
    private void onTimeChanged(Long showingTime) throws Throwable {

        try {
            MediaAsset asset = getSelectedMediaAsset();

            if (rootLayout == null || asset == null)
                return;

            if (!isContentShown()) {
                return;
            }

            long assetTime = mapToAssetTime(getCurrentTime());

            if (assetTime == -1) {
                if (maskContainer != null) {
                    rootLayout.removeView(maskContainer);
                }
                maskContainer = null;
                return;
            }

            if (maskContainer == null) {
                updateMaskView();
                return;
            }

            updateMaskGeometry(showingTime);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

    }

    /**
     * Get mask keyframe for current clip time, create if necessary
     */
    private LayerMask.Keyframe getOrCreateMaskKeyframe() {
        // Asks KeyframeEditor to find or add a clip keyframe at the current time and gives it a
        // new mask keyframe, which is passed to copyProperty of the mask keyframe stored there.
        // With no result or no keyframe, the metadata mask keyframe is returned instead. On a hit
        // the timeline updates the asset's keyframes and all keyframe views are rebuilt through
        // the event bus; otherwise the keyframe view is only refreshed. Callers write into the
        // returned object.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) return null;
        LayerMask.Keyframe oldMaskKeyframe = getInterpolatedMaskKeyframe();
        LayerMask.Keyframe maskKeyframe = new LayerMask.Keyframe();
        if (oldMaskKeyframe != null) oldMaskKeyframe.copyProperty(maskKeyframe);
        NvsVideoClip clip = getEditor().getClipOfAsset(asset);
        Size size = getEditor().getSize();
        KeyframeEditor.KeyframeResult r = KeyframeEditor.findOrAddClipKeyframe(clip, asset, getCurrentTime(), new Point(size.getWidth(), size.getHeight()));
        if (r == null) return asset.getMetadata().maskKeyframe;

        Keyframe clipKeyframe = r.keyframe;
        boolean hit = r.hit;
        if (clipKeyframe == null) return asset.getMetadata().maskKeyframe;
        clipKeyframe.maskKeyframe = maskKeyframe;
        if (hit) {
            timeline.updateKeyFrameForAsset(asset);
            getEventBus().post(new RebuildAllKeyframeView());
        } else {
            timeline.refreshKeyFrameView();
        }

        return clipKeyframe.maskKeyframe;
    }

    /**
     * Get asset rect in canvas space
     */
    private Rect getAssetRect() {
        // Width and height are the editor size times getAssetScale, then times the current
        // keyframe's scale; x and y stay 0. An editor of 1080 × 1920 with scale (1, 0.317) and
        // keyframe scale 2 gives about 2160 × 1217. Expects a selected asset.
        MediaAsset asset = getSelectedMediaAsset();
        MediaAsset.Metadata metadata = asset.getMetadata();

        Size size = getEditor().getSize();
        float assetWidth = size.getWidth();
        float assetHeight = size.getHeight();
        Point scale = getAssetScale();
        float width = (float) (assetWidth * scale.x);
        float height = (float) (assetHeight * scale.y);

        Keyframe keyframe = getCurrentKeyframe();

        Rect assetRect = new Rect(0, 0, width, height);

        if (keyframe != null) {
            assetRect = new Rect(assetRect.x, assetRect.y, assetRect.width * keyframe.scale, assetRect.height * keyframe.scale);
        }

        return assetRect;
    }

    /**
     * Syncs the active type, the reverse button and the feather controls from the asset. It stops
     * early at a missing mask, metadata or mask keyframe, leaving the later controls unchanged. A
     * feather of 0.35 sets the slider to 35.
     */
    @SuppressLint("SetTextI18n")
    private void refreshMaskControls() {
        if (getSelectedMediaAsset() == null) return;
        LayerMask layerMask = getSelectedMediaAsset().getLayerMask();
        if (layerMask == null) return;
        currentMaskType = layerMask.type;

        reverseButton.setSelected(layerMask.isReverse);
        MediaAsset.Metadata metadata = getSelectedMediaAsset().getMetadata();
        if (metadata == null) return;

        LayerMask.Keyframe maskKeyframe = metadata.maskKeyframe;
        if (maskKeyframe == null) return;

        featherSeekBar.setProgress(maskKeyframe.feather * 100.f);
        featherValueText.setText("" + FloatFormatter.format(maskKeyframe.feather * 100.f, 2));
    }

    /**
     * Each call adds another subscription. showEditMenu makes one per panel opening, and
     * finishAction clears them.
     */
    private void subscribeTimeChanges() {
        // The subscription is kept in currentTimeSubscriptions so finishAction can end it.
        currentTimeSubscriptions.add(editState.subscribeCurrentTime(showingTime -> {
            onTimeChanged(showingTime);
        }));
    }

    /**
     * Repositions the existing overlay without rebuilding it. Nothing happens when there is no
     * mask, no overlay, or the time falls outside the asset. Rotation follows the same sign rule
     * as updateMaskView: direct for LINER and MIRROR, negated for the rest.
     */
    private void updateMaskGeometry(long showingTime) {
        MediaAsset asset = getSelectedMediaAsset();
        LayerMask layerMask = asset.getLayerMask();
        if (layerMask == null || maskView == null)
            return;

        long assetTime = mapToAssetTime(showingTime);
        if (assetTime == -1) return;
        MediaAsset.Metadata metadata = asset.getMetadata();

        LayerMask.Keyframe maskKeyframe = getMaskKeyframe();
        if (metadata == null || maskKeyframe == null) return;

        MaskGeometry maskGeometry = computeMaskGeometry(maskKeyframe, asset);
        PointF center = maskGeometry.center;
        float width = maskGeometry.width;
        float height = maskGeometry.height;

        switch (layerMask.type) {
            case LINER -> {
                MaskLineView maskLineView = (MaskLineView) maskView;
                maskLineView.updateCenter(center);
                maskLineView.setRotation(maskKeyframe.rotation);
            }
            case MIRROR -> {
                MaskMirrorView maskMirrorView = (MaskMirrorView) maskView;
                maskMirrorView.updateAnchor(center, new PointF(width, height));
                maskMirrorView.setRotation(maskKeyframe.rotation);
            }
            case CIRCLE -> {
                MaskCircleView maskCircleView = (MaskCircleView) maskView;
                maskCircleView.updateSizeAndCenter(center, new PointF(width, height));
                maskCircleView.setRotation(-maskKeyframe.rotation);
            }
            case RECT -> {
                MaskRectView maskRectView = (MaskRectView) maskView;
                maskRectView.updateRect(center, new PointF(width, height), maskKeyframe.roundCorner);
                maskRectView.setRotation(-maskKeyframe.rotation);
            }
            case LOVE -> {
                MaskLoveView maskLoveView = (MaskLoveView) maskView;
                maskLoveView.updateSizeAndCenter(center, new PointF(width, height));
                maskLoveView.setRotation(-maskKeyframe.rotation);
            }
        }
    }

    /**
     * CANVAS time -> ASSET time
     */
    private long mapToAssetTime(long time) {
        // Returns -1 when nothing is selected, or when the time falls outside the range that
        // starts at the showing start and spans the composited time times 1,000,000. Inside that
        // range, elapsed time is scaled by speed and offset by the source range start. For
        // example, start 2,000,000, time 3,000,000, speed 2 and range start 500,000 give
        // 2,500,000.
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return -1;
        }
        long showingStart = getAssetShowingStart();

        TimeRange showingTime = TimeRange.fromMicrosecond(showingStart, (long) (asset.getCompositedTime(getEditor()) * 1000000L));
        if (showingTime.contains(time)) {
            return (long) ((time - showingStart) * asset.speed + asset.range.getStartTimeL());
        }
        return -1;
    }

    /**
     * Besides the timeline callbacks, the host supplies the preview container in which the overlay
     * is placed.
     */
    public interface MaskHost extends TimelineHost {
        RelativeLayout getPreviewContainer();
    }

    /**
     * Simple holder describing a shape option
     */
    public static class MaskShapeItem {
        /**
         * One list entry: the icon resource, the mask type applied on click, and the label shown
         * under the icon.
         */
        public int shapeIcon;
        public LayerMask.LayerMaskType maskType;
        public String shapeName;

        public MaskShapeItem(int shapeIcon, LayerMask.LayerMaskType shapeType, String shapeName) {
            this.shapeIcon = shapeIcon;
            this.maskType = shapeType;
            this.shapeName = shapeName;
        }
    }

    /**
     * Pixel result of computeMaskGeometry: the overlay center, width and height, plus the asset
     * rotation in degrees that is applied to the container.
     */
    private static class MaskGeometry {
        PointF center;
        float width;
        float height;
        float rotation;

        MaskGeometry(PointF center, float width, float height, float rotation) {
            this.center = center;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }
    }
}
