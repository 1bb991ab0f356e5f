/*
 * Runs the video editor screen. bindListeners wires the controls and ends with loadComposition,
 * which builds the composition off the main thread from templateFile plus any pending picked
 * media, then transcodes the assets. Once rlVideo has a real size after layout, it sizes the
 * canvas and creates editHandler, the VideoMainHandler that drives the timeline and the streaming
 * engine. From then on, clicks, timeline scrolls, pinch zoom and touches on the preview become
 * editHandler calls. Events reaching handEvent update the selection overlay, keyframe button, time
 * labels and undo buttons. editHandler is assigned only inside that layout callback, so code that
 * can run earlier checks it for null.
 */
package com.aldatro.video.ui.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AddMusicEvent;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CropVideoClipEvent;
import com.aldatro.video.model.EmphasizeTextChangedEvent;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewLayoutChangeEvent;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.PickColorEvent;
import com.aldatro.video.model.RebuildAllItemView;
import com.aldatro.video.model.RecallEvent;
import com.aldatro.video.model.RefreshEditorRVEvent;
import com.aldatro.video.model.RefreshMainViewEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.RefreshTimeEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.ResetViewRefreshEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.AudioRecordHandler;
import com.aldatro.video.ui.edit.handler.MusicEditHandler;
import com.aldatro.video.ui.edit.handler.callback.ZoomableTimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.VideoMainHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.timeline.TimelineItemView;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.KeyFrameView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.edit.view.VipTipView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.editor.music.MusicShareHelper;
import com.aldatro.video.ui.other.DevelopActivity;
import com.aldatro.video.ui.picselect.CustomTranslationActivity;
import com.aldatro.video.ui.quickshear.QuickShearActivity;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.dragview.CropView;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTrackVideoFx;
import com.meicam.sdk.NvsVideoTrack;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/edit/ActivityVEditor")
public class VEditorActivity extends BaseEditorActivity<VideoMainHandler> {
    /**
     * Static hand-off list read by prepareComposition. Each entry becomes one MediaAsset appended
     * to the composition, and the list is then replaced by an empty one, so the same media are
     * consumed by one load only. Being static, it must be filled before loadComposition runs and
     * is shared by every instance of the screen.
     */
    public static ArrayList<LocalMedia.DeliveryModel> pendingMedia;
    /**
     * Effects added through the shader test dialog (btn_test); btn_clear removes each of them from
     * the video track and then empties the list.
     */
    private final List<NvsTrackVideoFx> trackVideoFxs = new ArrayList<>();
    /**
     * Toggle state for the iv_scale button. It flips only when scaleAssets reports success, and
     * the icon sits at 0° when true and 90° when false. tv_all applies the current value to all
     * assets.
     */
    private boolean scaleExpanded = true;
    /**
     * Set by CropVideoClipEvent and cleared on every selection change. While true,
     * updateDragVisibility returns early and a touch-up on the canvas does not bring the drag
     * overlay back.
     */
    private boolean isCropping = false;
    /**
     * Horizontal scroll in pixels from which the upper tool strip may appear, set in bindListeners
     * as half the screen width minus 35 dp. Example: a 1080 px screen at density 3 gives 540 − 105
     * = 435 px.
     */
    private int scrollThreshold;
    private TimelineItemView timelineItemView;
    /**
     * Created together with editHandler in initEditorAfterLayout and handed to MenuManager. The
     * keyframe callback forwards the selected keyframe to it.
     */
    private EditState editorCallback;
    /**
     * Keyframe currently chosen on the timeline, or null. The iv_keyframe click adds keyframes for
     * the selection when this is null and removes this keyframe otherwise.
     */
    private Keyframe selectedKeyframe;

    @BindView(R.id.llBottomAction)
    ViewGroup llBottomAction;
    @BindView(R.id.ivResolution)
    ImageView ivResolution;
    @BindView(R.id.iv_keyframe)
    ImageView ivKeyFrame;
    @BindView(R.id.iv_preview)
    ImageView ivPreview;

    /**
     * Registered on the timeline layout in initTimelineListeners. A selection stores the keyframe,
     * passes it to EditState and switches the icon: add when nothing is selected, remove when a
     * keyframe is.
     */
    private final KeyFrameView.KeyFrameCallback keyFrameCallback = new KeyFrameView.KeyFrameCallback() {
        @Override
        public void onKeyframeSelected(Keyframe keyframe) {
            selectedKeyframe = keyframe;
            if (editorCallback != null) {
                editorCallback.setKeyframe(keyframe);
            }
            if (ivKeyFrame != null) {
                ivKeyFrame.setImageResource(selectedKeyframe == null ? R.mipmap.img_point_keyframe_add : R.mipmap.img_point_keyframe_remove);
            }
        }

        @Override
        public void onKeyframeChanged(long currentTime, Keyframe selectedKeyframe) {
            // The parameter has the same name as the field, so the outer instance is named
            // explicitly. The seek moves the preview to the time of the changed keyframe.
            VEditorActivity.this.selectedKeyframe = selectedKeyframe;
            if (editHandler != null) {
                editHandler.seek(currentTime, 0, true);
            }
        }

    };

    @BindView(R.id.rlEditParent2)
    RelativeLayout rlEditParent2;
    @BindView(R.id.rlEditParent)
    RelativeLayout rlEditParent;
    @BindView(R.id.ivScale)
    ImageView ivScale;
    @BindView(R.id.iv_play)
    ImageView ivVideoPlay;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.tvCurrentTotal)
    TextView tvCurrentTotal;
    @BindView(R.id.vResolution)
    ResolutionView vResolution;
    @BindView(R.id.btn_output)
    TextView btnOutput;
    @BindView(R.id.iv_recall_pre)
    ImageView ivRecallPre;
    @BindView(R.id.iv_recall_next)
    ImageView ivRecallNext;
    @BindView(R.id.tvResolution)
    TextView tvResolution;
    @BindView(R.id.llTestShader)
    View llTestShader;
    @BindView(R.id.iv_scale)
    View llScale;
    @BindView(R.id.tv_all)
    View llScaleAll;
    @BindView(R.id.mPreviewView)
    View mPreviewView;
    @BindView(R.id.ivClose)
    ImageView ivClose;

    @BindView(R.id.rlVideo)
    RelativeLayout rlVideo;
    @BindView(R.id.rlMainVideo)
    RelativeLayout rlMainVideo;

    @BindView(R.id.ivPickCircle)
    ImageView ivPickCircle;
    @BindView(R.id.rlPickColor)
    FrameLayout rlPickColor;
    @BindView(R.id.vipTipsView)
    VipTipView vipTipsView;
    @BindView(R.id.nsViewAbove)
    NestedScrollView nsViewAbove;
    @BindView(R.id.mTimeLineEditorView)
    TimelineEditorLayout mTimeLineEditorLayout;
    @BindView(R.id.touchScaleView)
    TouchScaleView touchScaleView;
    /**
     * Intent extra. prepareComposition overwrites it with the value returned by
     * getOrCreateOutputPath, and that value is what openPreview passes on and refreshCoverAssets
     * reloads from.
     */
    @Autowired(name = "type_template_file")
    public String templateFile = "";
    @Autowired(name = "type_radio")
    public String radioType;
    /**
     * Tool index opened once the handler exists. Only values above 0 are applied, so the default
     * -1 and also 0 open nothing.
     */
    @Autowired(name = "tools_init_selected")
    public int initSelectedTool = -1;
    /**
     * When above 0, passed to statisticsFunc of every sub-handler after the handler is built.
     */
    @Autowired(name = "tools_init_second_selected")
    public int initSecondSelectedTool = -1;

    /**
     * The tips bar can show only when the user session is not ready, a composition exists, the
     * composition needs VIP and userManager enables tips. If tips are disabled in that last case,
     * the visibility is left unchanged. Every other case hides the bar. The click callback is set
     * again on each call.
     */
    private void updateVipTips() {
        if (!UserSession.getInstance().isReady()) {
            if (mediaAssetsComposition != null) {
                if (!mediaAssetsComposition.needVip()) {
                    vipTipsView.setVisibility(View.GONE);
                } else {
                    if (userManager.isEnableVipTips()) {
                        vipTipsView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                vipTipsView.setVisibility(View.GONE);
            }
        } else {
            vipTipsView.setVisibility(View.GONE);
        }
        vipTipsView.setCallback(this::showVipTopTips);
    }

    private void selectToolByIndex(int i) {
        selectTool(i);
    }

    /**
     * MainView shows every tool row and CropView shows the rows without music. Both restore any
     * recording volume through clearMusicEdit and empty rlEditParent. Any other type hides the
     * edit tools. The timeline item view then shows the layout for the type, and the upper strip
     * is re-evaluated because its visibility depends on the menu level.
     */
    private void switchCenterItem(EnumCenterItemType type) {
        if (type == EnumCenterItemType.MainView || type == EnumCenterItemType.CropView) {
            if (type == EnumCenterItemType.MainView) {
                mTimeLineEditorLayout.showEditTools();
            } else {
                mTimeLineEditorLayout.showToolRowsWithoutMusic();
            }
            if (rlEditParent != null) {
                clearMusicEdit();
                rlEditParent.removeAllViews();
            }
        } else {
            mTimeLineEditorLayout.hideEditTools();
        }
        timelineItemView.showLayoutForType(type);
        updateScrollVisibility();
    }

    /**
     * Used as the menu view's function callback. It pops one menu level, then posts the asset of
     * the new current level, or an empty SelectedAsset when that level has none, so the selection
     * overlay matches the menu.
     */
    private void syncSelectedAsset() {
        MenuManager.getInstance().pop();
        MenuManager.MenuInfo info = MenuManager.getInstance().getCurrentInfo();
        if (info != null && info.getAsset() != null) {
            getEventBus().post(info.getAsset());
        } else {
            getEventBus().post(SelectedAsset.createEmpty());
        }
    }

    private void returnToMainView() {
        exitEditor();
    }

    /**
     * Leaving the editor keeps the work: the draft is saved with its cover frame, then the screen
     * closes.
     */
    private void exitEditor() {
        prepareDraftSave();
    }

    /**
     * 菜单状态变化回调，根据菜单类型切换中心内容视图。
     */
    private void onMenuStateChanged(MenuManager.MenuInfo info) {
        // These tool rows follow the menu depth. switchCenterItem runs afterwards and sets the
        // rows again from the center item type, so its choice is the one that remains.
        if (MenuManager.getInstance().isRoot()) {
            mTimeLineEditorLayout.showEditTools();
        } else if (MenuManager.getInstance().isVideoMainShowing()) {
            mTimeLineEditorLayout.showToolRowsWithoutMusic();
        } else {
            mTimeLineEditorLayout.hideEditTools();
        }
        switchCenterItem(MenuManager.getInstance().getCenterItemType());
    }

    private void initTimelineEditor() {
        // initEditorAfterLayout is passed as the completion callback, so building the handler
        // waits until TranscodeManager invokes it with the composition's assets.
        TranscodeManager.getInstance().convertAssets(this, mediaAssetsComposition, mediaAssetsComposition.getAssets(), this::initEditorAfterLayout);

    }

    /**
     * Runs through the application executor (see loadComposition). It touches no views and posts
     * the timeline setup back to handler.
     */
    private void prepareComposition() {
        // templateFile is overwritten with the path returned here. The composition is loaded from
        // that path, and later screens receive it too.
        templateFile = MediaFileHelper.getOrCreateOutputPath(templateFile);
        mediaAssetsComposition = new TemplateMediaAssetsComposition(templateFile);
        mediaAssetsComposition.ensureFolder();
        // The timeline zoom is copied to the global PathConfig.scale. A factor of zero or below,
        // for example a new composition holding 0, falls back to 1.0; initTouchScale applies the
        // same rule.
        PathConfig.scale = mediaAssetsComposition.pixelPerMicrosecondFactor <= 0 ? 1.0f : mediaAssetsComposition.pixelPerMicrosecondFactor;


        // Records whether the composition held no assets before pending media were added. Only in
        // that case is the aspect ratio later taken from the first asset.
        boolean empty = mediaAssetsComposition.getAssets().isEmpty();

        // Each pending item becomes a MediaAsset with the default time range for its path, stored
        // under the composition's editor directory and appended after the existing assets.
        if (pendingMedia != null && pendingMedia.size() > 0) {
            List<MediaAsset> createdAssets = new ArrayList<>();
            List<MediaAsset> assets = mediaAssetsComposition.getAssets();
            CustomTranslationActivity.TransitionSettings transitionSettings = CustomTranslationActivity.loadSettings();
            for (LocalMedia.DeliveryModel deliveryModel : pendingMedia) {
                MediaAsset item = new MediaAsset(deliveryModel.localPath, TimelineUtils.getDefaultTimeRange(deliveryModel.localPath), mediaAssetsComposition.editorDirectory);
                item.setOriginPath(deliveryModel.originPath);
                assets.add(item);
                createdAssets.add(item);
                // 当选择过转场时，修改新建的 MediaAsset 时间
                if (transitionSettings != null
                        && item.getMediaType() == MediaAsset.MediaType.IMAGE
                        && transitionSettings.durationValue > 0) {
                    item.getRange().setDuration(transitionSettings.durationValue);
                }


            }
            // 当选择过转场时，给新建的 MediaAsset 之间添加转场
            if (transitionSettings != null) {
                CustomTranslationActivity.applyTransitions(createdAssets);
            }
        }
        // Replaced even when it was null or empty, so a later load finds an empty list and cannot
        // add the same media a second time.
        pendingMedia = new ArrayList<>();
        // Example: a 1920×1080 first asset gives 1f*1920/1080 ≈ 1.78. The 1f factor makes the
        // division floating point; plain ints would give 1.
        if (empty && !mediaAssetsComposition.getAssets().isEmpty()) {
            mediaAssetsComposition.customRatio = 1f * mediaAssetsComposition.getAssets().get(0).getDimension().getWidth() / mediaAssetsComposition.getAssets().get(0).getDimension().getHeight();
        }
        // Whatever ratio results, whether read from the file or just derived, is stored as the
        // origin ratio.
        mediaAssetsComposition.setOriginCustomRatio(mediaAssetsComposition.customRatio);
        handler.post(this::initTimelineEditor);
    }


    private void onCloseClicked(View view) {
        returnToMainView();
    }

    /**
     * A touch-driven scroll while paused re-enables playback and shows the play icon. When the
     * timeline layout is neither scrolling nor jumping, it is moved to scrollX. Otherwise only the
     * drag overlay is refreshed, so the layout is not moved while it is already in motion.
     */
    private void onObservableScroll(ObservableScrollView view, int scrollX, int y, int oldX, int oldY) {
        if (mTimeLineEditorLayout != null && editHandler != null && view.isTouching() && !editHandler.isPlaying()) {
            editHandler.setPlaybackEnabled(true);
            if (ivVideoPlay != null) {
                ivVideoPlay.setImageResource(R.mipmap.b_video_play);
            }
        }
        if (mTimeLineEditorLayout != null && !mTimeLineEditorLayout.isScrolling() && !mTimeLineEditorLayout.isJumping()) {
            mTimeLineEditorLayout.scrollTo(scrollX, 0);
        } else {
            refreshDragLayout();
        }
    }

    /**
     * Vertical scroll of the upper strip is passed to the timeline layout; scrollAboveTo handles
     * the opposite direction.
     */
    private void onNestedScroll(NestedScrollView view, int scrollX, int y, int oldX, int oldY) {
        mTimeLineEditorLayout.scrollToPosition(y);
    }

    /**
     * The touch is consumed in every case, including after a logged exception. On up or cancel,
     * with a selected asset and no crop in progress, the drag overlay returns and the crop view
     * hides. If an ll_container view exists, the method returns before playback is stopped.
     */
    private boolean onMainVideoTouch(View view, MotionEvent motionEvent) {
        try {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (editHandler != null && !isCropping && editHandler.getSelectedMediaAsset() != null) {
                        if (findViewById(R.id.ll_container) != null) {
                            return true;
                        }
                        rlDragParent.setVisibility(View.VISIBLE);
                        cropView.setVisibility(View.GONE);
                    }
                    if (editHandler != null) {
                        editHandler.stopPlayback();
                    }
                    return true;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        return true;
    }

    /**
     * Tags are the child indexes set in bindListeners and map to function ids: 0→4, 1→3, 2→8,
     * 3→12. Any other tag leaves the id at -1, which is still passed to openFunction.
     */
    private void onToolClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        int method = -1;
        switch ((int) view.getTag()) {
            case 0:
                method = 4;
                break;
            case 1:
                method = 3;
                break;
            case 2:
                method = 8;
                break;
            case 3:
                method = 12;
                break;
        }
        if (editHandler != null) {
            editHandler.openFunction(method);
        }
    }

    /**
     * Ignored while an ll_container view is present. Otherwise it posts a SelectedAsset without
     * media, which onSelectedAssetChanged treats as nothing selected.
     */
    private void onPreviewClick(View view) {
        if (findViewById(R.id.ll_container) != null) {
            return;
        }
        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    private void scrollAboveTo(int y) {
        nsViewAbove.scrollTo(0, y);
    }

    private void onEditToolSelected(int i) {
        getEventBus().post(SelectedAsset.createEmpty());
        mTimeLineEditorLayout.hideProgressPoint();
        selectTool(i);
    }

    /**
     * Request code 10084 is matched in onActivityResult. Result 1014 inserts the returned tail
     * clip; result 1015 only reconnects the timeline.
     */
    private void openTailTemplate(View view) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/ui/edit/TailTemplateActivity").navigation(VEditorActivity.this, 10084);
    }

    /**
     * The time is in microseconds and formatClock receives milliseconds, so 2,500,000 µs becomes
     * 2500 ms. While paused, the playhead is moved through the handler, the labels are written
     * here and the engine seeks directly; while playing, neither. Scroll visibility and the drag
     * layer are refreshed even before the handler exists.
     */
    private void onTimelineScroll(ObservableScrollView view, long timeMicro, int scrollX) {
        updateScrollVisibility();
        refreshDragLayout();
        if (editHandler == null) {
            return;
        }
        updateDragVisibility();
        editHandler.updateMenuPlayState();

        // The second scroll view is moved only when it is not scrolling on its own, so a view the
        // user is dragging is not pulled under the finger.
        if (view != null && !view.isScrolling()) {
            view.scrollTo(scrollX, 0);
        }
        if (!editHandler.isPlaying()) {
            editHandler.onPlayheadMoved(timeMicro);
            tvCurrentTime.setText(TimeFormatUtils.formatClock(timeMicro / 1000));
            tvCurrentTotal.setText(TimeFormatUtils.formatClock(editHandler.getDuration2() / 1000));
            editHandler.seekTo(timeMicro, 0);
        }
    }

    /**
     * Runs on the executor after a cover result. It loads a fresh composition from the same output
     * path and copies only its cover text entities into the live composition, leaving every other
     * edit in place.
     */
    private void refreshCoverAssets() {
        MediaAssetsComposition composition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(templateFile));
        mediaAssetsComposition.coverVideoTextEntities = composition.coverVideoTextEntities;
    }

    /**
     * Empty paths and missing files are ignored. The tail clip is added at index size − 1 (for 3
     * assets, index 2), and the engine is then reconnected to the timeline and live window.
     */
    private void addTailTemplate(String data) {
        if (!TextUtils.isEmpty(data) && new File(data).exists()) {
            LocalMedia.DeliveryModel deliveryModel = new LocalMedia.DeliveryModel(data, "");
            editHandler.addMediaAssets(mediaAssetsComposition.getAssets().size() - 1, Collections.singletonList(deliveryModel), false);
            connectTimeline();
        }
    }

    private void hideScaleAll() {
        llScaleAll.setVisibility(View.GONE);
    }

    /**
     * Passes the template path, a landscape flag from customRatio > 1 (16:9 ≈ 1.78 is landscape,
     * 9:16 ≈ 0.56 is not), whether playback was running and the current time. Request and result
     * 10085 reconnect the timeline 100 ms after return.
     */
    private void openPreview(boolean isPlaying) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/ui/home/PreviewActivity").withString("type_template_file",
                templateFile).withBoolean("type_orientation_landscape", mediaAssetsComposition.customRatio > 1).
                withBoolean("type_is_playing", isPlaying).withLong("type_is_current_time", editHandler.getCurrentTime()).navigation(this,
                10085);
    }


    /**
     * Called through checkExportAndRun with its content string, which is applied as the template
     * cover using the resolution panel's current settings.
     */
    private void startExport(String content) {
        showToast("开始导出");
        if (editHandler != null) {
            editHandler.applyTemplateCover(content, vResolution.getParamsSettingBean());
        }
    }

    /**
     * The keyframe button replaces the preview button only for an asset found among the main
     * assets, the mosaic layers or the non-emoji layers. Mosaic and layer assets are matched by
     * reference. A null or unmatched asset brings the preview button back.
     */
    private void updateKeyframeButton(MediaAsset selected) {
        if (selected == null) {
            ivKeyFrame.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
        } else if (mediaAssetsComposition.getAssets().contains(selected)) {
            ivKeyFrame.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.GONE);
        } else {
            for (MosaicLayer layer : mediaAssetsComposition.getMosaics()) {
                if (layer.asset == selected) {
                    ivKeyFrame.setVisibility(View.VISIBLE);
                    ivPreview.setVisibility(View.GONE);
                    return;
                }
            }
            for (LayerAssetComposition layerAssetComposition : mediaAssetsComposition.getLayers()) {
                if (layerAssetComposition.sticker != null && layerAssetComposition.sticker.isEmoji) {
                    continue;
                }
                if (layerAssetComposition.asset == selected) {
                    ivKeyFrame.setVisibility(View.VISIBLE);
                    ivPreview.setVisibility(View.GONE);
                    return;
                }
            }
            ivKeyFrame.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An effect qualifies only if it belongs to the composition and also reports keyframe support.
     */
    private void updateEffectKeyframeButton(VideoEffects selected) {
        if (selected == null) {
            ivKeyFrame.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
        } else if (mediaAssetsComposition.getEffects().contains(selected) && selected.supportKeyFrame()) {
            ivKeyFrame.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.GONE);
        } else {
            ivKeyFrame.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VIP 提示点击回调
     */
    private void showVipTopTips() {
        showVipPage("VipTopTips");

    }

    /**
     * A text qualifies only if it is in the composition's videoTextEntities list.
     */
    private void updateTextKeyframeButton(VideoTextEntity selected) {
        if (selected == null) {
            ivKeyFrame.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
        } else if (mediaAssetsComposition.videoTextEntities.contains(selected)) {
            ivKeyFrame.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.GONE);
        } else {
            ivKeyFrame.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until editHandler exists. Ids 12, 4, 3 and 8 switch the center area to effects,
     * music, text/emoji and bitmap. Every id, including unlisted ones, is then passed to
     * openFunction.
     */
    private void selectTool(int index) {
        if (editHandler == null) {
            return;
        }
        switch (index) {
            case 12:
                switchCenterItem(EnumCenterItemType.EffectView);
                break;
            case 4:
                switchCenterItem(EnumCenterItemType.MusicView);
                break;
            case 3:
                switchCenterItem(EnumCenterItemType.TextEmojiView);
                break;
            case 8:
                switchCenterItem(EnumCenterItemType.BitmapView);
                break;
        }
        editHandler.openFunction(index);
    }

    /**
     * Links the timeline layout and the activity. The ObservableScrollView is set as the layout's
     * second scroll view here, and bindListeners sets the layout as that view's second view, so
     * each side can move the other.
     */
    private void initTimelineListeners() {
        ObservableScrollView scrollView = timelineItemView.getObservableScrollView();
        mTimeLineEditorLayout.setSecondScrollView(scrollView);
        mTimeLineEditorLayout.addPositionChangeListener((timeMicro, scrollX) -> onTimelineScroll(scrollView, timeMicro, scrollX));
        mTimeLineEditorLayout.setOnInternalScrollChangeListener(this::scrollAboveTo);
        mTimeLineEditorLayout.setKeyFrameCallback(keyFrameCallback);
        mTimeLineEditorLayout.setOnEditToolItemChangeListener(new TimelineEditorLayout.EditToolChangeListener() {
            @Override
            public void onMusicChanged(boolean visible) {
                // Each callback receives whether a tool row is visible in the timeline layout. The
                // matching shortcut in the upper strip is shown only while that row is hidden.
                nsViewAbove.findViewById(R.id.rl_music).setVisibility(visible ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTextChanged(boolean visible) {
                nsViewAbove.findViewById(R.id.rl_text).setVisibility(visible ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onEffectChanged(boolean visible) {
                nsViewAbove.findViewById(R.id.rl_effects).setVisibility(visible ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onLayerChanged(boolean visible) {
                nsViewAbove.findViewById(R.id.rl_layer).setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the timeline re-enables playback. Returning false leaves the event
                // for the layout to handle.
                if (editHandler != null) {
                    editHandler.setPlaybackEnabled(true);
                }

                // The detector is created on the first touch and then reused. Only single taps are
                // acted on.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(VEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (findViewById(R.id.ll_container) != null) {
                                return true;
                            }
                            // A single tap at the video-main menu level clears the selection and
                            // pops the menu to its base level. Nothing happens while an
                            // ll_container view exists.
                            if (MenuManager.getInstance().isVideoMainLevel()) {
                                getEventBus().post(SelectedAsset.createEmpty());
                                MenuManager.getInstance().popToBase();
                            }
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // If every main asset is silent, setAllMuted(false) unmutes them; otherwise all are muted.
        // isVolumeOn returns that silence state directly, and false when no composition exists.
        mTimeLineEditorLayout.setOnVolumeClick(new TimelineEditorLayout.VolumeListener() {
            @Override
            public void onVolumeToggled() {
                try {
                    if (mediaAssetsComposition != null) {
                        boolean isSilence = mediaAssetsComposition.isAllMainAssetSilence();
                        editHandler.getEditor().setAllMuted(!isSilence);
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public boolean isVolumeOn() {
                if (mediaAssetsComposition != null) {
                    return mediaAssetsComposition.isAllMainAssetSilence();
                }
                return false;
            }
        });
        mTimeLineEditorLayout.setOnEditToolClick(t -> onEditToolSelected(t));
        mTimeLineEditorLayout.setOnTailViewClick(this::openTailTemplate);
        // Same single-tap rule as on the timeline, but without the ll_container check.
        mTimeLineEditorLayout.getEditToolsView().setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(VEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (MenuManager.getInstance().isVideoMainLevel()) {
                                getEventBus().post(SelectedAsset.createEmpty());
                                MenuManager.getInstance().popToBase();
                            }
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Restores the volume changed by the recording sub-handler, if the music handler and its
     * recorder exist. It returns quietly before editHandler is built.
     */
    private void clearMusicEdit() {
        if (editHandler == null) {
            return;
        }
        MusicEditHandler musicEditHandler = (MusicEditHandler) editHandler.findHandler(MusicEditHandler.class);
        if (musicEditHandler == null) {
            return;
        }
        AudioRecordHandler handler = musicEditHandler.getRecordHandler();
        if (handler != null) {
            handler.restoreVolume();
        }
    }

    /**
     * Central handler for selection changes. For the keyframe button, text takes precedence over
     * effects and effects over media. With media or text selected, the drag overlay is placed on
     * it in text or media mode and shown only when no sub-handler is busy. Otherwise the overlay
     * hides, the tools refresh and the center area returns to MainView if the edit tools are
     * visible.
     */
    private void onSelectedAssetChanged(SelectedAsset selected) {
        isCropping = false;
        MenuManager.getInstance().logCurrentType();
        MediaAsset selectedAsset = selected.selectedMediaAsset;
        VideoTextEntity selectedText = selected.entity;
        VideoEffects selectedEffects = selected.selectedVideoEffects;
        cropView.setVisibility(View.INVISIBLE);
        if (selectedText != null) {
            updateTextKeyframeButton(selectedText);
        } else if (selectedEffects != null) {
            updateEffectKeyframeButton(selectedEffects);
        } else {
            updateKeyframeButton(selectedAsset);
        }
        // The scale button appears only when the selection is a main asset or belongs to a layer.
        llScale.setVisibility(mediaAssetsComposition.getAssets().contains(selectedAsset) || mediaAssetsComposition.hasLayer(selectedAsset) ? View.VISIBLE : View.GONE);

        if (selectedAsset != null || selectedText != null) {

            if (editHandler.isAnyHandlerBusy()) {
                rlDragParent.setVisibility(View.INVISIBLE);
            } else {
                rlDragParent.setVisibility(View.VISIBLE);
            }
            mTimeLineEditorLayout.hideProgressPoint();
            if (selectedText != null) {
                refreshDragLayoutForItem(selectedText);
            } else {
                refreshDragLayoutForItem(selectedAsset);
            }
            if (selectedText != null) {
                dragLayout.showTextEditMode();
            } else {
                dragLayout.showMediaEditMode();
            }
        } else {
            rlDragParent.setVisibility(View.INVISIBLE);
            mTimeLineEditorLayout.refreshEditTools();
            if (mTimeLineEditorLayout.getEditToolsViewVisibility() == View.VISIBLE) {
                switchCenterItem(EnumCenterItemType.MainView);
            }
        }

        updateScrollVisibility();
    }

    /**
     * The menu view is registered first. Then a root NONE level is pushed with the current
     * selection, which is null before the handler exists, and selectToolByIndex as its callback.
     * The activity's own state listener is added after that push.
     */
    private void initMenu() {
        MenuManager.getInstance().addListener(menuView);
        FuncItemType type = FuncItemType.NONE;
        MenuManager.getInstance().push(type, editHandler == null ? null : editHandler.getSelection(), this::selectToolByIndex);
        menuView.setFuncClickCallback(this::syncSelectedAsset);
        MenuManager.getInstance().addListener(this::onMenuStateChanged);
    }

    /**
     * Closes the resolution panel first. When the composition needs VIP and the session is not
     * ready, export stops at a prompt and the VIP page. Otherwise startExport goes to
     * checkExportAndRun together with getAdText(1).
     */
    private void onExportClick() {
        if (vResolution.getVisibility() == View.VISIBLE) {
            vResolution.setVisibility(View.GONE);
        }
        if (mediaAssetsComposition != null) {
            if (mediaAssetsComposition.needVip() && !UserSession.getInstance().isReady()) {
                showToast("您使用了需要VIP才能导出的功能，需要先升级VIP");
                showVipPage("视频剪辑导出");
                return;
            }
        }
        checkExportAndRun(UserSession.getInstance().getAdText(1), this::startExport);
    }

    /**
     * Dragging moves the colour-pick circle so its centre follows the finger and stores the new
     * top-left corner in GBData. Example: a touch at x = 40 inside a 60 px circle whose left is
     * 100 gives 40 + 100 − 30 = 110, putting the centre at 140, the finger's position.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPickCircle() {
        if (ivPickCircle == null) {
            return;
        }
        ivPickCircle.setOnTouchListener(new View.OnTouchListener() {
            int coordinateX, coordinateY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        coordinateX = x;
                        coordinateY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int imgX = (int) (x + ivPickCircle.getLeft() + ivPickCircle.getTranslationX() - ivPickCircle.getWidth() / 2);
                        int imgY = (int) (y + ivPickCircle.getTop() + ivPickCircle.getTranslationY() - ivPickCircle.getHeight() / 2);

                        ivPickCircle.setX(imgX);
                        ivPickCircle.setY(imgY);
                        GBData.setPoint(imgX, imgY);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Makes editHandler the engine callback and both playback callbacks, then binds its timeline
     * to liveWindow. It is called again after the preview, cover and tail screens return, to
     * rebind the singleton streaming context to this screen.
     */
    private void connectTimeline() {
        NvsStreamingContext.getInstance().setStreamingEngineCallback(editHandler);
        NvsStreamingContext.getInstance().setPlaybackCallback2(editHandler);
        NvsStreamingContext.getInstance().setPlaybackCallback(editHandler);
        NvsStreamingContext.getInstance().connectTimelineWithLiveWindowExt(editHandler.getTimeline(), liveWindow);
    }

    private void loadComposition() {
        // The loading indicator is shown first. prepareComposition is then handed to
        // getExecutor().execute.
        showLoadingDelayed(BaseEditHandler.LoadingType.Common_Waiting);
        JFTBaseApplication.instance.getExecutor().execute(this::prepareComposition);
    }

    /**
     * The timeline width is the track duration in pixels at the current zoom plus one screen
     * width. Example: a track worth 3000 px on a 1080 px screen gives 4080 px. It needs both the
     * handler and its track.
     */
    private void updateTimelineWidth() {
        if (editHandler == null || editHandler.getVideoTrack() == null) {
            return;
        }
        int width = MediaFileUtils.timeToPixels(editHandler.getVideoTrack().getDuration(), this) + DensityUtils.getScreenWidth(this);
        timelineItemView.setAllWidths(width);
    }

    /**
     * The upper strip shows only at the root menu level and once the timeline has scrolled at
     * least scrollThreshold pixels. Example: with a threshold of 435, scrollX 400 hides it and 435
     * shows it.
     */
    private void updateScrollVisibility() {
        if (mTimeLineEditorLayout == null) {
            return;
        }
        if (mTimeLineEditorLayout.getScrollX() >= scrollThreshold && MenuManager.getInstance().isRoot()) {
            nsViewAbove.setVisibility(View.VISIBLE);
        } else {
            nsViewAbove.setVisibility(View.GONE);
        }
    }

    /**
     * The playhead time is saved when a pinch starts, so every scale step can scroll back to the
     * same time after the timeline is rebuilt.
     */
    private void initTouchScale() {
        touchScaleView.setTouchScaleListener(new TouchScaleView.ScaleListener() {
            private long savedTime = 0;

            @Override
            public void onPinchStart() {
                if (editHandler != null) {
                    savedTime = editHandler.getCurrentTime();
                }
            }

            @Override
            public void onScale(float scale) {
                // Further zoom is ignored when the factor already sits at a limit and the step
                // would go past it. The lower check compares factor × 100 with 5, meaning a factor
                // of 0.05.
                if ((mediaAssetsComposition.pixelPerMicrosecondFactor * scale <= 0.05 && mediaAssetsComposition.pixelPerMicrosecondFactor * 100 == 5)
                        || (mediaAssetsComposition.pixelPerMicrosecondFactor * scale >= 20 && mediaAssetsComposition.pixelPerMicrosecondFactor == 20)) {
                    return;
                }
                // Clamped to the range 0.05 to 20. Example: 18 × 1.25 = 22.5 is stored as 20, and
                // 0.06 × 0.5 = 0.03 is stored as 0.05.
                mediaAssetsComposition.pixelPerMicrosecondFactor *= scale;
                if (mediaAssetsComposition.pixelPerMicrosecondFactor > 20f) {
                    mediaAssetsComposition.pixelPerMicrosecondFactor = 20f;
                } else if (mediaAssetsComposition.pixelPerMicrosecondFactor < 0.05f) {
                    mediaAssetsComposition.pixelPerMicrosecondFactor = 0.05f;
                }
                PathConfig.scale = mediaAssetsComposition.pixelPerMicrosecondFactor <= 0 ? 1.0f : mediaAssetsComposition.pixelPerMicrosecondFactor;

                // The width, timeline and scroll position are updated for the new scale first. The
                // thumbnails and the selected asset's slider are redrawn afterwards, because they
                // depend on it.
                updateTimelineWidth();
                editHandler.setupTimeline();
                editHandler.scrollToTime(savedTime);
                mTimeLineEditorLayout.refreshThumbnailRanges();
                MediaAsset selectAsset = editHandler.getSelectedMediaAsset();
                if (selectAsset != null) {
                    mTimeLineEditorLayout.updateSlideView(selectAsset);
                }

            }
        });
    }

    /**
     * Disabled undo/redo buttons are dimmed to half opacity. bindListeners starts both disabled,
     * and ResetViewRefreshEvent updates them later.
     */
    private void updateRecallButtons(boolean canPre, boolean canNext) {
        if (ivRecallPre != null) {
            ivRecallPre.setEnabled(canPre);
            ivRecallPre.setAlpha(canPre ? 1.0f : 0.5f);
        }
        if (ivRecallNext != null) {
            ivRecallNext.setEnabled(canNext);
            ivRecallNext.setAlpha(canNext ? 1.0f : 0.5f);
        }
    }

    /**
     * Shows the drag overlay only while the playhead lies inside the selected media's or text's
     * range. A selected effect gets a range but never changes visibility. Skipped while cropping,
     * without a draggable selection, or while an ll_container view exists. Exceptions are logged.
     */
    private void updateDragVisibility() {
        try {
            if (isCropping) {
                return;
            }
            if (editHandler.getSelection() == null || !editHandler.getSelection().isDraggableSelected()) {
                return;
            }
            TimeRange range = new TimeRange();
            boolean isEffect = false;
            if (editHandler.getSelectedMediaAsset() != null) {
                range = editHandler.getEditor().getAssetTimeRange(editHandler.getSelectedMediaAsset());
            } else if (editHandler.getSelectedTextEntity() != null) {
                range = editHandler.getEditor().getTextTimeRange(editHandler.getSelectedTextEntity());
            } else if (editHandler.getEffects2() != null) {
                range = editHandler.getEffects2().getRange();
                isEffect = true;
            }
            long inPoint = range.getStartTimeL();
            long outPoint = range.getEndTimeL();
            long currentPosition = editHandler.getCurrentTime();
            if (findViewById(R.id.ll_container) != null) {
                return;
            }
            // The range is rebuilt from start and length. Example: in at 2,000,000 µs and out at
            // 5,000,000 µs covers 3,000,000 µs from 2 s, so a playhead at 4 s shows the overlay.
            boolean visibility = TimeRange.fromMicrosecond(inPoint, outPoint - inPoint).contains(currentPosition);
            if (!isEffect) {
                if (visibility) {
                    rlDragParent.setVisibility(View.VISIBLE);
                } else {
                    rlDragParent.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * setScrollEnabled is called with true on every touch-up on the timeline scroll view.
     */
    public void setScrollEnabled(boolean canScroll) {
        if (timelineItemView.getObservableScrollView() != null) {
            timelineItemView.getObservableScrollView().setCanScroll(canScroll);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        // After super, the history type is set to 0 and both undo/redo buttons start disabled.
        // Loading the composition is started last, once every listener is attached.
        super.bindListeners();
        CompositionHistoryManager.Companion.setCompositionType(0);
        updateRecallButtons(false, false);
        ivClose.setOnClickListener(this::onCloseClicked);
        scrollThreshold = DensityUtils.getScreenWidth(this) / 2 - DensityUtils.dp2px(this, 35);
        initTimelineListeners();
        ScrollView scrollView = timelineItemView.getScrollView();
        if (scrollView != null) {
            // Tells taps from drags: a move of more than 10 px in raw X counts as a scroll. On a
            // tap-up with an item selected, unless it is the music word item, the selection clears
            // and the menu pops one level. Scrolling is re-enabled on every up, and false leaves
            // the touch for the view.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                boolean hasScrolled = false;
                private float originX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            hasScrolled = false;
                            originX = event.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float newX = event.getRawX();
                            if (Math.abs(newX - originX) > 10) {
                                hasScrolled = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            setScrollEnabled(true);
                            if (hasScrolled) {
                                return false;
                            }
                            if (MenuManager.getInstance().isCurrentSelected() && !MenuManager.getInstance().isMusicWordItem()) {
                                getEventBus().post(SelectedAsset.createEmpty());
                                MenuManager.getInstance().pop();
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        ObservableScrollView observableScrollView = timelineItemView.getObservableScrollView();
        if (observableScrollView != null) {
            observableScrollView.setSecondScrollView(mTimeLineEditorLayout);
            observableScrollView.setCanScroll(true);
            observableScrollView.setScrollViewListener(this::onObservableScroll);
        }

        nsViewAbove.setOnScrollChangeListener(this::onNestedScroll);
        rlMainVideo.setOnTouchListener(this::onMainVideoTouch);
        // Each LinearLayout child of the strip is tagged with its child index; children of other
        // types still count toward that index. onToolClick maps the tag to a function id.
        LinearLayout linearLayout = nsViewAbove.findViewById(R.id.ll_content);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View childAt = linearLayout.getChildAt(i);
            if (childAt instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) childAt;
                ll.setTag(i);
                ll.setOnClickListener(this::onToolClick);
            }
        }
        initPickCircle();
        loadComposition();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setImmersive(false);
        StatusBarUtils.setLightStatusBar(false, this);
        KeyframeEditor.setPressFeedback(llScale);
        // timelineItemView comes from the timeline layout here. bindListeners and the scroll
        // handlers dereference it, so it must be set before they run.
        timelineItemView = mTimeLineEditorLayout.getTimelineItemView();
        ivKeyFrame.setColorFilter(getResources().getColor(R.color.white));
        KeyframeEditor.setPressFeedback(ivKeyFrame);
        // The shader test row appears only when the developer switch id_lut_filter is on.
        if (DevelopActivity.isSwitchOn("id_lut_filter")) {
            llTestShader.setVisibility(View.VISIBLE);
        }
        initMenu();
        initTouchScale();
        mPreviewView.setOnClickListener(this::onPreviewClick);
        liveWindow.setOpaque(false);
        dragLayout.setCanMove(false);
        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this, null);
        cropView.setCropMode(CropView.CropMode.FREE);
        setupTouchListeners(rlVideo);
        llBottomAction.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBottomAction.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
        //设置分辨率显示文本
        String resolutionText = "1080P";
        ParamsSettingBean paramsSettingBean = vResolution.getParamsSettingBean();
        if (paramsSettingBean != null) {
            // compileVideoRes 4096 shows "2k/4k", 1280 shows "720P" and 960 shows "480P". 1920 and
            // any other value keep "1080P", and so does a missing settings bean.
            switch (paramsSettingBean.compileVideoRes) {
                case 4096:
                    resolutionText = "2k/4k";
                    break;
                case 1920:
                    break;
                case 1280:
                    resolutionText = "720P";
                    break;
                case 960:
                    resolutionText = "480P";
                    break;
            }
        }
        if (tvResolution != null) {
            tvResolution.setText(resolutionText);
        }

        vResolution.setISelectedCallback(new ResolutionView.ResolutionCallback() {
            @Override
            public void onFpsChanged(int value) {
                // A new frame rate is stored in the composition and the timeline is rebuilt. A
                // resolution change only updates the label here. hide and show switch the arrow
                // icon.
                if (mediaAssetsComposition != null) {
                    mediaAssetsComposition.setCompileFPS(value);
                }

                if (VEditorActivity.this.editHandler != null) {
                    VEditorActivity.this.editHandler.setupTimeline();
                }
            }

            @Override
            public void onResolutionChanged(String value) {
                if (tvResolution != null) {
                    tvResolution.setText(value);
                }
            }

            @Override
            public void hide() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.mipmap.ic_down);
                }
            }

            @Override
            public void show() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.mipmap.ic_up);
                }
            }
        });
    }

    /**
     * 仅在键盘需要收起时判断触摸是否落在输入框之外
     */
    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (!touchPassEnabled) {
            return false;
        }
        return super.isTouchOutsideEditText(v, event);
    }

    /**
     * Updated from KeyBoardEvent. While false, isTouchOutsideEditText always returns false.
     */
    private boolean touchPassEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs after super handles the event. The whole chain is wrapped, so a failure in one branch
     * is only logged. EmphasizeTextChangedEvent reuses the selection path with the selection it
     * carries.
     */
    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        try {
            if (baseEvent instanceof SelectedAsset) {
                onSelectedAssetChanged((SelectedAsset) baseEvent);
            } else if (baseEvent instanceof EmphasizeTextChangedEvent) {
                onSelectedAssetChanged(((EmphasizeTextChangedEvent) baseEvent).selectedAsset);
            } else if (baseEvent instanceof RefreshTimeEvent) {
                RefreshTimeEvent refreshTimeEvent = (RefreshTimeEvent) baseEvent;
                tvCurrentTime.setText(TimeFormatUtils.formatClock(refreshTimeEvent.currentTime / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(refreshTimeEvent.duration / 1000));
            } else if (baseEvent instanceof StartEvent) {
                if (editHandler != null) {
                    editHandler.resumePlayback();
                }
            } else if (baseEvent instanceof PauseEvent) {
                if (editHandler != null) {
                    editHandler.stopIfPlaying();
                }
            } else if (baseEvent instanceof CropVideoClipEvent) {
                // Crop mode hides the drag overlay and shows cropView. The rect is applied on the
                // next layout pass, once cropView has been measured, and the listener removes
                // itself so it runs once.
                isCropping = true;
                Rect rect = ((CropVideoClipEvent) baseEvent).rect;
                rlDragParent.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.VISIBLE);
                cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            cropView.setCropRect(rect.x, rect.y, rect.width, rect.height);
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }

                    }
                });
            } else if (baseEvent instanceof ResetViewRefreshEvent) {
                updateRecallButtons(((ResetViewRefreshEvent) baseEvent).isHasPre(), ((ResetViewRefreshEvent) baseEvent).isHasNext());
            } else if (baseEvent instanceof ResetCompositionEvent) {
                // A null composition in the event keeps the current one.
                if (((ResetCompositionEvent) baseEvent).getComposition() != null) {
                    mediaAssetsComposition = ((ResetCompositionEvent) baseEvent).getComposition();
                }
            } else if (baseEvent instanceof ItemViewLayoutChangeEvent) {
                updateTimelineWidth();
            } else if (baseEvent instanceof ExportVipCheckEvent) {
                // The export label and the VIP tips are refreshed together each time this event
                // arrives.
                if (mediaAssetsComposition != null && mediaAssetsComposition.needVip() && !userManager.isVip()) {
                    btnOutput.setText("VIP 导出");

                } else {
                    btnOutput.setText("导出");
                }
                updateVipTips();
            } else if (baseEvent instanceof PickColorEvent) {
                PickColorEvent pickColorEvent = (PickColorEvent) baseEvent;
                rlPickColor.setVisibility(pickColorEvent.showPick ? View.VISIBLE : View.GONE);
                // The pick area is set to 110% of the video area and centred, so 1000×600 becomes
                // 1100×660. A live-window snapshot is stored only when picking is shown.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlPickColor.getLayoutParams();
                lp.width = (int) (rlVideo.getWidth() * 1.1f);
                lp.height = (int) (rlVideo.getHeight() * 1.1f);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rlPickColor.setLayoutParams(lp);
                if (pickColorEvent.showPick) {
                    GBData.setBitmap(liveWindow.getBitmap());
                }
            } else if (baseEvent instanceof RefreshMainViewEvent) {
                switchCenterItem(MenuManager.getInstance().getCenterItemType());
                mTimeLineEditorLayout.refreshEditTools();
            } else if (baseEvent instanceof RefreshRectPositionEvent) {
                // A media selection refreshes the overlay in the general way. Otherwise the
                // selected text, if there is one, repositions it.
                if (editHandler.getSelectedMediaAsset() != null) {
                    refreshDragLayout();
                } else {
                    VideoTextEntity entity = editHandler.getSelectedTextEntity();
                    if (entity != null) {
                        updateDragLayoutForText(entity);
                    }
                }
            } else if (baseEvent instanceof RecallEvent) {
                // hideRecall true makes both undo/redo buttons invisible while keeping their space
                // in the layout.
                boolean isShow = ((RecallEvent) baseEvent).hideRecall;
                ivRecallPre.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
                ivRecallNext.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
            } else if (baseEvent instanceof AddMusicEvent) {
                AddMusicEvent addMusicEvent = (AddMusicEvent) baseEvent;
                editHandler.addMusic(addMusicEvent.getInfo(), addMusicEvent.getLyrics());
                mTimeLineEditorLayout.refreshEditTools();
            } else if (baseEvent instanceof RefreshEditorRVEvent) {
                // Pushes a root NONE level with no selection, using selectTool directly as the
                // callback.
                MenuManager.getInstance().push(FuncItemType.NONE, null, this::selectTool);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handKeyBoardHideEvent(KeyBoardEvent keyBoardEvent) {
        touchPassEnabled = keyBoardEvent.keyBoardNeedHide;
    }

    /**
     * Matched branches run first. Then every result, matched or not, is forwarded to
     * editHandler.onActivityResult. The quick-cut branch skips that forwarding when it returns
     * early. Any exception is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            MediaFileHelper.FileInfo fileInfo;

            // region 音乐
            if (requestCode == 10081 && resultCode == 1008) {
                if (data != null) {
                    fileInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                    if (editHandler != null) {
                        editHandler.addMusic(fileInfo, "");
                    }
                }
            }
            // endregion
            // region 图片剪裁
            else if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
                // Crop values come from the extras. Degrees become radians, so 90 gives π/2 ≈
                // 1.571. crop_flip_X is stored as flipX and crop_flip_Y as flipY. The edit is
                // recorded before the metadata changes, then the asset is reloaded and the overlay
                // refreshed.
                if (data != null) {
                    float left = data.getFloatExtra("crop_x", 0);
                    float top = data.getFloatExtra("crop_y", 0);
                    float right = data.getFloatExtra("crop_width", 0);
                    float bottom = data.getFloatExtra("crop_height", 0);
                    float angle = data.getFloatExtra("crop_rotation", 0);
                    boolean midRevert = data.getBooleanExtra("crop_flip_X", false);
                    boolean horRevert = data.getBooleanExtra("crop_flip_Y", false);
                    MediaAsset selectedAsset = editHandler.getSelectedMediaAsset();
                    if (selectedAsset != null) {
                        editHandler.recordEdit("裁窗");
                        selectedAsset.metadata.croppedRect = new Rect(left, top, right, bottom);
                        selectedAsset.metadata.flipY = horRevert;
                        selectedAsset.metadata.flipX = midRevert;
                        selectedAsset.metadata.rotation = (float) (angle / 180.0 * Math.PI);

                        editHandler.getEditor().reloadAsset(selectedAsset);
                        refreshDragLayout();
                    }
                }
                // Temporary crop_img files are deleted whether or not data or a selection existed.
                FileUtils.deleteImagesWithPrefix("crop_img");
            }
            // endregion
            // region 字体
            else if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
                util.ImagePickHandler.handleResult(this, data);
            }
            // endregion
            // region 封面
            else if (requestCode == 10082 && resultCode == 10132) {
                // An empty path clears the cover texts and the cover asset. Otherwise the image
                // becomes the cover asset with a duration argument of 0.5 when
                // cover_file_as_wechat is set, else 0.1. In both cases cover texts are reloaded in
                // the background and the timeline is reconnected.
                if (data != null) {
                    String filePath = data.getStringExtra("cover_file_path");
                    mediaAssetsComposition.coverImageFromAlbum = data.getBooleanExtra("cover_file_path_is_from_photo", false);
                    boolean isWechat = data.getBooleanExtra("cover_file_as_wechat", false);
                    if (TextUtils.isEmpty(filePath)) {
                        mediaAssetsComposition.coverVideoTextEntities.clear();
                    }

                    mediaAssetsComposition.isCover = false;
                    if (!TextUtils.isEmpty(filePath)) {
                        mediaAssetsComposition.coverAsset = new MediaAsset(filePath, new TimeRange(0, isWechat ? 0.5 : 0.1), mediaAssetsComposition.editorDirectory);
                        mTimeLineEditorLayout.setCoverImage(filePath);
                    } else {
                        mediaAssetsComposition.coverAsset = null;
                        mTimeLineEditorLayout.setCoverImage("");
                    }
                    JFTBaseApplication.instance.getExecutor().execute(this::refreshCoverAssets);
                    connectTimeline();
                }
            }
            // endregion
            // region 片尾
            else if (requestCode == 10084 && resultCode == 1014) {
                if (data != null) {
                    String tailTemplatePath = data.getStringExtra("flag_tail_template_path");
                    // Inserting the tail clip and reconnecting the timeline run 100 ms later
                    // through handler.
                    handler.postDelayed(() -> addTailTemplate(tailTemplatePath), 100);
                }
            } else if (requestCode == 10084 && resultCode == 1015) {
                handler.postDelayed(this::connectTimeline, 100);
            }
            // endregion
            // region 预览
            else if (requestCode == 10085 && resultCode == 10085) {
                handler.postDelayed(this::connectTimeline, 100);
            } else if (requestCode == QuickShearActivity.requestCode && resultCode == QuickShearActivity.resultCode) {//快剪

                // Quick-cut result. The main asset with the returned id is replaced in place by
                // the returned assets, and the returned texts are shifted by that asset's start.
                // Returns early when data, the asset, the handler or the controller is missing.
                if (data == null) {
                    return;
                }
                String selectedAssetId = data.getStringExtra("selectedAssetId");
                String assets = data.getStringExtra("assets");
                // Assets and texts arrive as JSON array strings. Assets are rebuilt against the
                // composition's editor directory.
                JsonArray assetArray = new JsonParser().parse(assets).getAsJsonArray();
                List<MediaAsset> assetList = new ArrayList<MediaAsset>();
                for (int i = 0; i < assetArray.size(); i++) {
                    assetList.add(new MediaAsset(assetArray.get(i).getAsJsonObject(), mediaAssetsComposition.editorDirectory));
                }

                String entities = data.getStringExtra("entities");
                JsonArray entityArray = new JsonParser().parse(entities).getAsJsonArray();
                List<VideoTextEntity> entityList = new ArrayList<>();
                for (int i = 0; i < entityArray.size(); i++) {
                    entityList.add(new VideoTextEntity(entityArray.get(i).getAsJsonObject(), false));
                }


                MediaAsset selectedAsset = null;
                int index = 0;
                for (int i = 0; i < mediaAssetsComposition.getAssets().size(); i++) {
                    MediaAsset asset = mediaAssetsComposition.getAssets().get(i);
                    if (asset.getId().equals(selectedAssetId)) {
                        selectedAsset = asset;
                        index = i;
                        break;
                    }
                }
                if (selectedAsset == null) {
                    return;
                }
                if (editHandler == null) {
                    return;
                }
                TemplateTimelineController controller = editHandler.getEditor();
                if (controller == null) {
                    return;
                }
                editHandler.recordEdit("文字快剪");

                // Text times arrive relative to the replaced asset. Example: an asset starting at
                // 10 s and a text at 2 s lasting 3 s gives a text at 12 s lasting 3 s.
                TimeRange assetRange = controller.getAssetTimeRange(selectedAsset);
                for (VideoTextEntity textEntity : entityList) {
                    textEntity.setTimeRange(new TimeRange(assetRange.startTime + textEntity.getTimeRange().startTime, textEntity.getTimeRange().getDuration()));
                }
                // If the replaced asset was the only one, the new assets fill the list. Otherwise
                // they go at its index, before whatever followed it.
                mediaAssetsComposition.getAssets().remove(index);
                if (mediaAssetsComposition.getAssets().isEmpty()) {
                    mediaAssetsComposition.getAssets().addAll(assetList);
                } else {
                    mediaAssetsComposition.getAssets().addAll(index, assetList);
                }
                mediaAssetsComposition.videoTextEntities.addAll(entityList);
                // After the lists change, refreshed in this order: relative asset times, the
                // controller's tracks, handler state, the timeline item views (through
                // RebuildAllItemView), the tool rows, and every holder of the composition (through
                // ResetCompositionEvent).
                mediaAssetsComposition.refreshAllRelativeAssetTime();
                controller.rebuildAll();

                editHandler.refreshAll();
                getEventBus().post(new RebuildAllItemView());
                mTimeLineEditorLayout.refreshEditTools();
                getEventBus().post(new ResetCompositionEvent(mediaAssetsComposition));
            }
            // endregion
            if (editHandler != null) {
                editHandler.onActivityResult(requestCode, resultCode, data);
            }

        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_v_editor);
        // ButterKnife.bind needs the inflated layout, so it follows setContentView and precedes
        // onDataReady.
        ButterKnife.bind(this);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        onDataReady();
        MusicShareHelper.registerClipboardWatcher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (editHandler != null) {
            editHandler.unregisterEvents();
        }

        // Resets singleton state used while editing: menu, transcoding, thumbnails, drafts, engine
        // caches, text bitmaps and GBData.
        MenuManager.getInstance().reset();
        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        DraftManager.getInstance().release();
        NvsStreamingContext.getInstance().clearCachedResources(false);
        TextRenderer.getInstance().releaseBitmaps();
        GBData.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back at MainView leaves the editor. At any other level it only closes the menu view.
        // Back is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (MenuManager.getInstance().getCenterItemType() == EnumCenterItemType.MainView) {
                returnToMainView();
            } else {
                if (menuView != null) {
                    menuView.close();
                }
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editHandler != null) {
            // finishEdit runs on every resume once the handler exists.
            editHandler.finishEdit();
        }
    }

    @Override
    protected void onStop() {
        // Each stop halts playback and saves a cover thumbnail with no follow-up action. An
        // exception, even one from super.onStop, is only logged.
        try {
            super.onStop();
            if (editHandler != null) {
                editHandler.stopIfPlaying();
            }
            saveCoverThumbnail(null);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

    }

    @Override
    @OnClick
    @SuppressLint("NonConstantResourceId")
    public void onViewClick(View view) {
        // Fast clicks are dropped here by a different click guard from the one onToolClick uses.
        if (cn.forward.androids.utils.ClickUtils.isFastClick()) {
            return;
        }
        try {
            switch (view.getId()) {
                case R.id.iv_keyframe:
                    if (editHandler != null) {
                        if (selectedKeyframe == null) {
                            editHandler.addKeyframesForSelection();
                        } else {
                            editHandler.removeKeyframe(selectedKeyframe);
                        }
                        refreshDragLayout();
                    }
                    break;
                case R.id.iv_preview:
                    // The engine state is read before the thumbnail is saved, so the preview
                    // receives whether playback was running at click time.
                    boolean isPlaying = editHandler.getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK;
                    saveCoverThumbnail(() -> openPreview(isPlaying));
                    break;
                case R.id.btn_output:
                    onExportClick();
                    break;
                case R.id.iv_recall_next:
                    if (editHandler != null) {
                        editHandler.applyTemplateFromImages(ivRecallPre, ivRecallNext);
                    }
                    break;
                case R.id.iv_play:
                    if (editHandler != null) {
                        editHandler.togglePlayback();
                    }
                    break;
                case R.id.iv_scale:
                    if (editHandler != null) {
                        // scaleAssets(false, target) asks for the opposite of the current state.
                        // On success the flag flips and the icon rotates. For a main-asset
                        // selection, the "apply to all" button appears and hides again after 3000
                        // ms.
                        if (editHandler.scaleAssets(false, !scaleExpanded)) {
                            scaleExpanded = !scaleExpanded;
                            ivScale.setRotation(scaleExpanded ? 0 : 90);
                        }
                        refreshDragLayout();
                        if (editHandler.getSelectedMediaAsset() != null && mediaAssetsComposition.getAssets().contains(editHandler.getSelectedMediaAsset())) {
                            llScaleAll.setVisibility(View.VISIBLE);
                            MainThreadHelper.getInstance().runOnMainDelayed(VEditorActivity.this::hideScaleAll, 3000);
                        }
                    }
                    break;
                case R.id.tv_all:
                    llScaleAll.setVisibility(View.GONE);
                    // Applies the current scale state to every asset and hides the button straight
                    // away.
                    editHandler.scaleAssets(true, scaleExpanded);
                    refreshDragLayout();
                    showToast("已应用至全部");
                    break;
                case R.id.iv_draft_resolution: {
                    if (vResolution != null && editHandler != null && editHandler.getTimeline() != null) {
                        vResolution.toggleWithTimeline(editHandler.getTimeline());
                    }
                    break;
                }
                case R.id.iv_recall_pre:
                    if (editHandler != null) {
                        editHandler.applyTemplateFromVideoImages(ivRecallPre, ivRecallNext);
                    }
                    break;
                case R.id.btn_test:
                    // Test action: the entered shader text becomes a custom effect spanning the
                    // whole video track, and it is kept in trackVideoFxs so btn_clear can remove
                    // it.
                    new InputDialog(this, new InputDialog.InputCallback() {
                        @Override
                        public void sure(String inputStr) {
                            if (editHandler != null) {
                                NvsVideoTrack track = editHandler.getVideoTrack();
                                ShaderFilter filter = new ShaderFilter(inputStr);
                                NvsTrackVideoFx fx = track.addCustomTrackVideoFx(0, track.getDuration(), filter);
                                trackVideoFxs.add(fx);
                                showToast("测试特效添加成功");
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    }, InputDialog.DialogType.INPUT, false).setCancelText("确认").setHeadingText("添加特效").setInputHint("请输入Shader").show();
                    break;
                case R.id.btn_clear: {
                    if (trackVideoFxs.isEmpty()) {
                        return;
                    }
                    if (editHandler != null) {
                        NvsVideoTrack track = editHandler.getVideoTrack();
                        for (NvsTrackVideoFx trackVideoFx : trackVideoFxs) {
                            track.removeTrackVideoFx(trackVideoFx);
                        }
                        trackVideoFxs.clear();
                        showToast("测试特效清理完成");
                    }
                    break;
                }
                case R.id.iv_file:
                    if (editHandler != null) {
                        editHandler.stopIfPlaying();
                    }
                    // Playback stops first. The picker receives the origin paths of the current
                    // assets.
                    List<MediaAsset> assets = mediaAssetsComposition.getAssets();
                    List<String> oldPaths = new ArrayList<>();
                    for (MediaAsset asset : assets) {
                        oldPaths.add(asset.getOriginPath());
                    }
                    MediaFileUtils.pickEditMedia(this, oldPaths, new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> medias) {
                            try {
                                ArrayList<LocalMedia.DeliveryModel> mediaPaths = new ArrayList<>();
                                for (LocalMedia media : medias) {
                                    mediaPaths.add(new LocalMedia.DeliveryModel(media.getLocalPath(), media.getRealPath()));
                                }
                                if (editHandler != null) {
                                    long currentTime = editHandler.getCurrentTime();
                                    NvsClip pointClip = editHandler.getVideoTrack().getClipByTimelinePosition(currentTime);
                                    // The insertion index is the clip under the playhead, minus
                                    // one when the playhead is in the clip's first half. Example:
                                    // a clip at index 2 from 10 s to 16 s with the playhead at 12
                                    // s gives 2 s < 3 s, so index 1; at 14 s it stays 2. With no
                                    // clip found the last index is used, and with no assets -1.
                                    int index = 0;
                                    if (pointClip != null) {
                                        index = pointClip.getIndex();
                                        long duration = pointClip.getOutPoint() - pointClip.getInPoint();
                                        if (currentTime - pointClip.getInPoint() < duration / 2) {
                                            index--;
                                        }
                                    } else if (mediaAssetsComposition.getAssets().size() > 0) {
                                        index = mediaAssetsComposition.getAssets().size() - 1;
                                    }

                                    if (mediaAssetsComposition.getAssets().size() == 0) {
                                        index = -1;
                                    }

                                    editHandler.addMediaAssets(index, mediaPaths, true);
                                    getEventBus().post(new ResetCompositionEvent(mediaAssetsComposition));
                                }
                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        // After login, the VIP close button hides if the session is ready.
        if (UserSession.getInstance().isReady()) {
            View viewById = findViewById(R.id.iv_close_vip);
            if (viewById != null) {
                viewById.setVisibility(View.GONE);
            }
        }
    }

    public void showPlayIcon() {
        ivVideoPlay.setImageResource(R.mipmap.b_video_play);
    }

    public void showPauseIcon() {
        ivVideoPlay.setImageResource(R.mipmap.b_video_pause);
    }

    /**
     * Called back after transcoding. It hides the loading indicator and waits for the first layout
     * pass in which rlVideo has a non-zero size before building the handler. requestLayout at the
     * end triggers that pass.
     */
    public void initEditorAfterLayout() {
        dismissLoadingLater();
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private void onCoverClick(View view) {
                editHandler.openFunction(65);
            }

            @Override
            public void onGlobalLayout() {
                // A zero size keeps the listener attached until a later layout provides real
                // dimensions.
                if (rlVideo.getHeight() <= 0 || rlVideo.getWidth() <= 0) {
                    return;
                }
                rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The playback size is the screen width by rlVideo's height. The composition fits
                // its canvas into that size, and rlVideo is resized to the canvas.
                Size actualPlaybackSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                Size editCanvasSize = mediaAssetsComposition.getEditCanvasSize(actualPlaybackSize.getWidth(), actualPlaybackSize.getHeight());

                ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                layoutParams.width = editCanvasSize.getWidth();
                layoutParams.height = editCanvasSize.getHeight();
                rlVideo.setLayoutParams(layoutParams);

                // The canvas width is converted to dp before being passed to migrate.
                mediaAssetsComposition.migrate(DensityUtils.px2dp(JFTBaseApplication.instance, editCanvasSize.getWidth()));

                editorCallback = new EditState(VEditorActivity.this);
                // The host interface supplies the play/pause icons, time labels and containers the
                // handler draws into. notifyChanged triggers updateDragVisibility, and
                // setZoomLevel is routed to selectTool.
                editHandler = new VideoMainHandler(editorCallback, liveWindow, rlVideo, mTimeLineEditorLayout, mediaAssetsComposition,
                        actualPlaybackSize, editCanvasSize, new ZoomableTimelineHost() {
                    @Override
                    public void onPlaybackStarted() {
                        showPlayIcon();
                    }

                    @Override
                    public void onPlaybackPaused() {
                        showPauseIcon();
                    }

                    @Override
                    public void setZoomLevel(int levelIndex) {
                        selectTool(levelIndex);
                    }

                    @Override
                    public void updateTimeRange(long start, long end) {
                        tvCurrentTime.setText(TimeFormatUtils.formatClock(end / 1000));
                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(start / 1000));
                    }

                    @Override
                    public void onPositionChanged(long start, long end) {
                        tvCurrentTime.setText(TimeFormatUtils.formatClock(start / 1000));
                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(end / 1000));
                    }

                    @Override
                    public RelativeLayout getCanvasLayout() {
                        return rlMainVideo;
                    }

                    @Override
                    public ViewGroup getCenterItemView(EnumCenterItemType type) {
                        return timelineItemView.getLayoutForType(type);
                    }

                    @Override
                    public void notifyChanged() {
                        updateDragVisibility();
                    }

                    @Override
                    public RelativeLayout getContentLayout() {
                        return rlEditParent;
                    }

                    @Override
                    public ScrollView getScrollView() {
                        return timelineItemView.getScrollView();
                    }

                    @Override
                    public void onPlaybackEnded() {
                        showPlayIcon();
                    }

                    @Override
                    public RelativeLayout getHeaderLayout() {
                        return rlEditParent2;
                    }
                });
                MenuManager.getInstance().setEditor(editorCallback);
                editHandler.setLoopEnabled(false);
                mTimeLineEditorLayout.setCoverImage(mediaAssetsComposition.getUrl(mediaAssetsComposition.coverAsset));
                mTimeLineEditorLayout.getCoverView().setOnClickListener(v -> onCoverClick(v));
                setupDragLayout(editHandler);
                llBottomAction.setLayoutTransition(MediaFileUtils.createLayoutTransition(VEditorActivity.this, DensityUtils.dp2px(VEditorActivity.this, 62)));
                updateTimelineWidth();

                if (vResolution != null) {
                    vResolution.setNvsTimeline(editHandler.getTimeline());
                }
                // handEvent answers ExportVipCheckEvent by setting the export label and the VIP
                // tips for the loaded composition.
                getEventBus().post(new ExportVipCheckEvent());

                CompositionHistoryManager.Companion.getInstance().setLatestComposition(mediaAssetsComposition);
                // A cover thumbnail is saved right away when the editor directory has no
                // composition.json yet.
                if (!new File(FileUtils.joinPaths(mediaAssetsComposition.editorDirectory, "composition.json")).exists()) {
                    saveCoverThumbnail(null);
                }
                // The initial tools from the intent extras are applied only for values above 0.
                if (initSelectedTool > 0) {
                    selectTool(initSelectedTool);
                }
                if (initSecondSelectedTool > 0 && editHandler != null) {
                    List<BaseEditHandler> handlers = editHandler.getHandlers();
                    for (BaseEditHandler handler : handlers) {
                        handler.statisticsFunc(initSecondSelectedTool);
                    }
                }
            }
        });
        // Requests a layout pass so the global-layout listener above fires.
        rlVideo.requestLayout();
    }
}
