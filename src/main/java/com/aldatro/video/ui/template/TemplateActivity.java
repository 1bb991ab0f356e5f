/*
 * Runs the "same template" editing screen: it loads a template composition from filePath and fills
 * its replaceable slots with the media passed in. It then shows a preview with an image or text
 * list, and exports the result. After the template is loaded, bindListeners trims transitions,
 * sets up adapters and starts the resource download. Once the download ends, initPreviewLayout
 * waits for the video area to be measured, builds the player and timeline host, and copies each
 * picked media into a slot. Every finished copy bumps finishedCount, and the last one rebinds the
 * lists, rebuilds the timeline and toggles playback. Tapping a slot opens a popup for crop or
 * replace; crop results come back through onActivityResult and are applied to every asset of that
 * slot's group.
 */
package com.aldatro.video.ui.template;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.media.app.download.FileDownloader.DownloadCallback;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.density.UiUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.ZoomableTimelineHost;
import com.aldatro.video.ui.edit.imagefix.ImageCutout;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.same.ResourceDownloader;
import com.aldatro.video.ui.template.model.MagicEffect;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.ExportController;
import com.aldatro.video.ui.template.timeline.TemplateEditHandlerHost;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popup.ClickShapeBuilder;
import com.aldatro.video.widget.popup.TriangleDrawable;
import com.meicam.sdk.NvsClip;
import com.wang.avi.AVLoadingIndicatorView;

import com.aldatro.video.utils.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also listens to the player, so the play/pause icon and the clock labels follow playback state.
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/same/TemplateMeiCeActivity")
public class TemplateActivity extends BaseTempActivity implements com.aldatro.video.ui.template.timeline.TemplatePlayer.PlaybackStateListener {

    private static final String TAG = TemplateActivity.class.getSimpleName();

    /**
     * Path of the template that TemplateMediaAssetsComposition is built from in bindListeners.
     */
    @Autowired
    public String filePath;
    /**
     * A value of 0 means export needs a ready UserSession; otherwise the VIP page is shown instead
     * (see onResume and onOutputClick).
     */
    @Autowired
    public int isFree;
    @Autowired
    public String templateName;
    /**
     * The value "flag_tail_template_tag" switches to head/tail mode: custom export button labels,
     * and export or exit results are returned to the caller.
     */
    @Autowired
    public String categoryId;
    /**
     * Picked media, placed in order into the replaceable assets. loadTemplateResources and
     * initPreviewLayout call size() on it, so it must be non-null.
     */
    @Autowired
    public ArrayList<LocalMedia> medias;
    /**
     * Built in loadTemplateResources; dismissLoading dismisses it and resets it to null.
     */
    public MProgressBarDialog loadingDialog;
    public RecyclerAdapter<MediaAsset> mediaAdapter;
    public RecyclerAdapter<VideoTextEntity> textAdapter;
    @BindView(R.id.av_loading)
    AVLoadingIndicatorView avLoading;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_resolution)
    ImageView ivResolution;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.iv_vip_logo)
    ImageView ivVipLogo;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.ll_vip_out)
    LinearLayout llVipOut;
    @BindView(R.id.btn_output)
    TextView btnOutput;
    @BindView(R.id.rl_bottom_action_same)
    RecyclerView rlBottomActionSame;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;
    @BindView(R.id.rl_func_pics)
    RelativeLayout rlFuncPics;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.rv_imgs)
    RecyclerView rvImgs;
    @BindView(R.id.rv_texts)
    RecyclerView rvTexts;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.tv_resolution)
    TextView tvResolution;
    @BindView(R.id.tv_selected_all)
    TextView tvSelectedAll;
    @BindView(R.id.tv_split)
    TextView tvSplit;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.v_resolution)
    ResolutionView vResolution;
    @BindView(R.id.view_center_position)
    View viewCenterPosition;

    /**
     * Created together with timelinePanel in initPreviewLayout; seekTo relies on it, so seeking is
     * only possible after the preview layout has run.
     */
    private EditState timelineController;

    /**
     * Confirm handler of the exit dialog; in head/tail mode it first sets result code 1015 with an
     * empty Intent, then finishes.
     */
    private InputDialog.InputCallback exitListener = new InputDialog.InputCallback() {
        @Override
        public void sure(String content) {
            if ("flag_tail_template_tag".equals(categoryId)) {
                Intent intent = new Intent();
                setResult(1015, intent);
            }
            finish();
        }

        @Override
        public void cancel() {
        }
    };

    private int mediaCount;

    /**
     * Export settings taken from the resolution view in initResolution and handed to the player
     * when exporting.
     */
    private ParamsSettingBean paramsSetting;

    /**
     * The popup is rebuilt whenever popupAsset differs from the clicked asset; selectedAsset is
     * the last clicked asset and the target of crop and replace.
     */
    private ClickShapeBuilder popupWindow;
    private MediaAsset selectedAsset;
    private MediaAsset popupAsset;

    @Override
    public void bindListeners() {
        super.bindListeners();
        mediaComposition = new TemplateMediaAssetsComposition(filePath);
        mediaComposition.isTemplate = true;
        int count = mediaComposition.getAssets().size();
        // Two neighbours whose transition kinds match each lose their own transition duration. For
        // example, with durations 3 and 4 and a transition of 0.5 on both sides, they become 2.5
        // and 3.5, and each keeps its start time. A middle asset can be trimmed twice: once at its
        // head as "next", and once at its tail as "item".
        for (int i = 0; i < count; i++) {
            MediaAsset item = mediaComposition.getAssets().get(i);
            // The last asset has no neighbour, so its tail is never trimmed.
            if (i + 1 < count) {
                MediaAsset next = mediaComposition.getAssets().get(i + 1);
                // 相邻素材使用同一转场时，从两段素材中扣除转场时长
                if (item.videoTranslationPair.tail != MediaAsset.ClipTranslationType.none
                        && next.videoTranslationPair.header == item.videoTranslationPair.tail) {
                    item.range = new TimeRange(item.range.getStartTime(),
                            item.range.getDuration() - item.videoTranslationPair.tailDuration);
                    next.range = new TimeRange(next.range.getStartTime(),
                            next.range.getDuration() - next.videoTranslationPair.headerDuration);
                }
            }
        }
        // initResolution fills paramsSetting, and the adapters must exist before loading finishes,
        // because refreshComposition pushes data into them.
        initResolution();
        initAdapters();
        initRecyclerLayouts();
        loadTemplateResources();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);

        ivClose.setOnClickListener(this::onCloseClick);

        // setZ exists only from API 21; raising the center marker and the add button keeps them
        // drawn above the video views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewCenterPosition.setZ(10f);
            ivAdd.setZ(10f);
        }
        setupTouchListeners(rlVideo);
    }

    private void onCloseClick(View v) {
        showCustomExitDialog(exitListener);
    }


    /**
     * The play icon means "paused"; showPauseButton shows the pause icon while playing.
     */
    public void showPlayButton() {
        ivVideoPlay.setImageResource(R.mipmap.ic_vec_play);
    }

    public void showPauseButton() {
        ivVideoPlay.setImageResource(R.mipmap.icon_edit_play_pause);
    }

    @Override
    public void onPlaybackPaused() {
        ivVideoPlay.setImageResource(R.mipmap.ic_vec_play);
    }

    @Override
    public void onPlaybackStarted() {
        ivVideoPlay.setImageResource(R.mipmap.icon_edit_play_pause);
    }

    /**
     * Positions share the player's scale, where selectTextEntity uses start time × 1,000,000; both
     * are divided by 1000 before formatting.
     */
    @Override
    public void onPositionChanged(long time, long endTime) {
        tvCurrentTime.setText(TimeFormatUtils.formatClock(time / 1000));
        tvCurrentTotal.setText(TimeFormatUtils.formatClock(endTime / 1000));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof RefreshRectPositionEvent) {
            if (textAdapter != null) {
                textAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPlaybackEnded() {
        ivVideoPlay.setImageResource(R.mipmap.ic_vec_play);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理裁剪结果
        if ((requestCode == 1013 || requestCode == 10021) && data != null) {
            try {
                // 获取裁剪参数
                float relativeX = data.getFloatExtra("crop_x", 0);
                float relativeY = data.getFloatExtra("crop_y", 0);
                float relativeWidth = data.getFloatExtra("crop_width", 0);
                float relativeHeight = data.getFloatExtra("crop_height", 0);
                float rotation = data.getFloatExtra("crop_rotation", 0);
                boolean flipHorizontal = data.getBooleanExtra("crop_flip_X", false);
                boolean flipVertical = data.getBooleanExtra("crop_flip_Y", false);

                // 应用裁剪参数到所有Asset
                MediaAsset targetAsset = selectedAsset;
                // Nothing is changed or refreshed when no asset is selected or the asset has no
                // group; otherwise every asset of the group gets the same crop rectangle, flips
                // and rotation.
                if (targetAsset != null && mediaComposition != null) {
                    MediaAssetsComposition.MediaAssetGroup group = mediaComposition.getMediaAssetGroup(targetAsset);
                    if (group != null && group.assets != null) {
                        for (MediaAsset asset : group.assets) {
                            asset.metadata.croppedRect = new Rect(relativeX, relativeY, relativeWidth, relativeHeight);
                            asset.metadata.flipY = flipVertical;
                            asset.metadata.flipX = flipHorizontal;
                            // The crop rotation arrives in degrees and is stored in radians, e.g.
                            // 90 → 90/180·π ≈ 1.5708.
                            asset.metadata.rotation = (float) (rotation / 180d * Math.PI);
                        }
                        refreshAfterEdit(selectedAsset);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(TAG, e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind runs after setContentView so the @BindView fields resolve against this
        // layout. The banner is loaded into bannerContainer and then hidden by hideAd.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        onDataReady();
        ButterKnife.bind(this);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void onDestroy() {
        // Releases the player and deletes, when present, the file each replaceable asset's
        // composition URL points to; then frees the shared TextRenderer bitmaps.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (mediaComposition != null) {
            for (MediaAsset asset : mediaComposition.getReplaceableAssets()) {
                File file = new File(mediaComposition.getUrl(asset));
                if (file.exists()) {
                    file.delete();
                }
                file = new File(mediaComposition.getUrl(asset));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        TextRenderer.getInstance().releaseBitmaps();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) so the activity only closes through the exit dialog.
        // Both the delayed loading indicator and the dialog are dismissed first so they do not
        // cover it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissLoadingLater();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showCustomExitDialog(exitListener);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a non-free template, the VIP logo and the "VIP导出" label show while the session is
        // not ready. Free templates always show the plain export label.
        if (isFree == 0) {
            ivVipLogo.setVisibility(UserSession.getInstance().isReady()
                    ? View.GONE : View.VISIBLE);
            if (UserSession.getInstance().isReady()) {
                btnOutput.setText("导出");
            } else {
                btnOutput.setText("VIP导出");
            }
        } else {
            ivVipLogo.setVisibility(View.GONE);
            btnOutput.setText("导出");
        }

        // Head/tail mode overrides the label: a templateName containing "片头" gives the head label,
        // and anything else (including null or empty) gives the tail label.
        if ("flag_tail_template_tag".equals(categoryId)) {
            if (!StringUtils2.isNotEmpty(templateName) || !templateName.contains("片头")) {
                btnOutput.setText("导出片尾");
            } else {
                btnOutput.setText("导出片头");
            }
        }
        if (player != null) {
            player.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
        }
    }

    @OnClick
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.iv_resolution:
                if (vResolution != null && timelinePanel != null && timelinePanel.getTimeline() != null) {
                    vResolution.toggleWithTimeline(timelinePanel.getTimeline());
                }
                break;
            case R.id.iv_video_play:
                // The selection is cleared before playback toggles; without timelinePanel (before
                // the preview layout) the tap does nothing.
                if (timelinePanel != null) {
                    clearSelection();
                    timelinePanel.togglePlayback();
                }
                break;
            case R.id.btn_output:
                onOutputClick();
                break;
        }
    }

    private void onOutputClick() {
        // A non-free template with no ready session opens the VIP page; otherwise the resolution
        // panel is hidden and checkExportAndRun is asked to call startExport with an output path.
        if (isFree == 0 && !UserSession.getInstance().isReady()) {
            showVipPage("剪同款");
        } else {
            if (vResolution.getVisibility() == View.VISIBLE) {
                vResolution.setVisibility(View.GONE);
            }
            checkExportAndRun(UserSession.getInstance().getAdText(1), this::startExport);
        }
    }

    private void startExport(String path) {
        // Nothing happens while the player does not exist yet. In head/tail mode, a successful
        // export returns the file path under "flag_tail_template_path" with result 1014 and
        // finishes; failure and cancel are ignored.
        if (player != null) {
            if ("flag_tail_template_tag".equals(categoryId)) {
                showToast("开始导出片头/片尾");
                player.applyParamsWithOptions(path, paramsSetting, false, false, new ExportController.ExportListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        if ("flag_tail_template_tag".equals(categoryId)) {
                            Intent intent = new Intent();
                            intent.putExtra("flag_tail_template_path", filePath);
                            setResult(1014, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                showToast("开始导出");
                player.applyParams(path, paramsSetting);
            }
        }
    }

    private void refreshMediaAdapter() {
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handler of the popup's crop button: closes the popup, pauses playback and opens the crop
     * flow for selectedAsset.
     */
    private void onReplaceClick(View view) {
        popupWindow.dismiss();
        player.pause();
        cropAsset(selectedAsset);
    }

    private void pickReplacementMedia(MediaAsset asset, View view) {
        popupWindow.dismiss();
        player.pause();
        // The picker is preselected with the asset's origin path, which initPreviewLayout sets
        // from the picked media's real path.
        List<String> list = new ArrayList<>();
        list.add(asset.getOriginPath());
        MediaFileUtils.openMediaPickerWithSelection(this, 1, true, list, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // A null or empty result is ignored; otherwise the first item's local path is
                    // copied into selectedAsset, and the timeline is refreshed once the copy
                    // finishes.
                    if (result != null) {
                        if (result.size() > 0) {
                            String path = result.get(0).getLocalPath();
                            copyMediaToComposition(path, selectedAsset, this::onReplaceDone);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(TAG, e);
                }
            }

            private void onReplaceDone() {
                refreshAfterEdit(selectedAsset);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void bindPopupView(MediaAsset asset, View view, ClickShapeBuilder builder) {
        // Type is judged from selectedAsset's composition URI. Crop is shown only for non-videos;
        // the cutout button is never visible, being removed for videos and invisible (keeping its
        // space) otherwise.
        boolean isVideo = MediaFileHelper.isVideoFile(selectedAsset.getCompositionUri());
        view.findViewById(R.id.v_triangle).setBackground(new TriangleDrawable(13, Color.parseColor("#e0000000")));
        view.findViewById(R.id.btn_crop).setVisibility(isVideo ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_cutout).setVisibility(isVideo ? View.GONE : View.INVISIBLE);
        view.findViewById(R.id.btn_crop).setOnClickListener(this::onReplaceClick);
        view.findViewById(R.id.btn_replace).setOnClickListener(view1 -> {
            pickReplacementMedia(asset, view1);
        });
    }

    private void showProcessError() {
        showToast("模板处理异常");
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshAfterEdit(MediaAsset mediaAsset2) {
        if (mediaAsset2 != null) {
            if (player != null) {
                player.refreshTimeline();
            }
        }
        dismissLoadingLater();
        if (rvImgs != null) {
            rvImgs.postDelayed(this::refreshMediaAdapter, 500);
        }
    }

    /**
     * Moves the timeline state, the clock label and the player to the same position; it needs both
     * timelineController and player to exist.
     */
    private void seekTo(long pendingTimeL) {
        timelineController.setCurrentTime(pendingTimeL);
        tvCurrentTime.setText(TimeFormatUtils.formatClock(pendingTimeL / 1000));
        player.scheduleSeek(pendingTimeL, 0);
    }

    private void selectTextEntity(VideoTextEntity asset) {
        if (asset == null) {
            return;
        }
        if (timelinePanel == null) {
            return;
        }
        // Example: a start of 2.5 gives 2,500,000, and a duration of 3 gives an end of 5,500,000.
        // A playhead of 6,000,000 is outside that window, so it seeks to 2,500,000; a playhead of
        // 4,000,000 stays put.
        long startTime = (long) (asset.getStartTime() * 1000000d);
        long endTime = asset.getTimeRange().getDurationL() * 1000000L + startTime;
        long playhead = player.getCurrentPosition();
        if (playhead < startTime || playhead > endTime) {
            seekTo(startTime);
        }

        this.selectedTextEntity = asset;
        boolean exist = mediaComposition.checkVideoTextIsExist(asset);
        // The drag frame is shown and positioned only when the composition still contains this
        // text entity; otherwise it is hidden but keeps its layout space.
        if (exist) {
            dragLayout.setVisibility(View.VISIBLE);
            rlDragParent.setVisibility(View.VISIBLE);
            refreshEntityRect(asset);
        } else {
            dragLayout.setVisibility(View.INVISIBLE);
            rlDragParent.setVisibility(View.INVISIBLE);
        }
        timelinePanel.applyTextEntity(asset);
    }

    private void onAssetClick(View view, MediaAsset asset) {
        player.selectAsset(asset);
        selectedAsset = asset;
        // The playhead jumps to the clip's in point only when the player holds a clip for this
        // asset.
        NvsClip clip = player.getClip(asset);
        if (clip != null) {
            seekTo(clip.getInPoint());
        }
        // The popup is built on first use and reused for later clicks on the same asset.
        if (popupWindow == null || popupAsset != asset) {
            popupAsset = asset;
            popupWindow = ClickShapeBuilder.create()
                    .setContentView(this, R.layout.widget_cutout_btn_group)
                    .setAnimationStyle(R.style.AnimationShapeRightFade)
                    .setOnViewCreatedListener((popupView, builder) -> bindPopupView(asset, popupView, builder))
                    .setFocusAndOutsideTouchable(true)
                    .apply();
        }
        popupWindow.showAtAnchorView(view, 3, 0, 0, DensityUtils.dp2px(this, 20f));
    }


    /**
     * Called once per finished copy; with 3 picked media, the third call posts onAllReplaced to
     * the handler. Since the check is ">=", any later call posts it again.
     */
    private void onAssetReplaced() {
        finishedCount.incrementAndGet();
        if (finishedCount.get() >= medias.size()) {
            handler.post(this::onAllReplaced);
        }
    }

    private void onAllReplaced() {
        dismissLoading();
        dismissLoadingLater();
        refreshComposition(mediaComposition);
    }

    /**
     * Rebinds both lists from the composition and rebuilds the timeline. After 500 ms,
     * refreshPlayer toggles playback.
     */
    private void refreshComposition(TemplateMediaAssetsComposition mediaComposition) {
        dismissLoadingLater();
        if (mediaComposition == null) {
            return;
        }
        if (mediaAdapter != null) {
            mediaAdapter.setData(mediaComposition.getReplaceableAssets());
        }
        if (textAdapter != null) {
            textAdapter.setData(mediaComposition.getReplaceableTextEntity());
        }

        player.rebuildTimeline(true);
        rlVideo.postDelayed(this::refreshPlayer, 500);
    }

    private void cropAsset(MediaAsset asset) {
        if (mediaComposition == null) {
            return;
        }
        selectedAsset = asset;
        // The output name gets a 16-character md5 of the current time, so each crop writes a new
        // file under the temporary "imgs/" directory.
        String outPath = FileUtils.getTmpDownloadDir() + "imgs/" + "crop_img"
                + HashUtils.md5Lower16("" + System.currentTimeMillis())
                + ".jpg";
        // Videos first need a still frame, which is extracted on the app executor with a loading
        // indicator shown; images go straight to the cropper with request 1013.
        if (asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
            showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
            JFTBaseApplication.instance.getExecutor().execute(() -> {
                cropVideoFrame(asset, outPath);
            });
        } else {
            ImageCropper.Companion.startCrop(TemplateActivity.this, mediaComposition.getUrl(selectedAsset), outPath, 1013);
        }
    }

    /**
     * 取素材中间时刻的视频帧保存为图片，再回到主线程打开裁剪。
     */
    private void cropVideoFrame(MediaAsset asset, String outPath) {
        String uri = mediaComposition.getUrl(selectedAsset);
        // The frame is taken halfway through the asset's composited time, e.g. start 1.0 and
        // composited time 4 give 3.0, passed as 3,000,000. The URL comes from selectedAsset, which
        // cropAsset has just set to this asset.
        double centerTime = asset.range.getStartTime() + asset.getCompositedTime() / 2d;
        String imgPath = FileUtils.saveImageWithPrefix(
                MediaFileHelper.getFrameBitmap(uri, (long) (centerTime * 1000000)), "crop_img");
        MainThreadHelper.getInstance().runOnMain(() -> saveCropResult(imgPath, outPath));
    }

    /**
     * Runs on the main thread after the frame is saved; the cropper reports back with request
     * 1013's sibling code 10021.
     */
    private void saveCropResult(String imgPath, String path) {
        dismissLoadingLater();
        ImageCropper.Companion.startCrop(this, imgPath, path, 10021);
    }

    private void setupEditor() {
        if (mediaComposition == null) {
            return;
        }

        // Must run after the player exists, since the font size adjustment and the playback
        // listener both use it.
        player.setPlaybackStateListener(this);
        mediaComposition.adjustFontSize(player.getSize());

        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);

        // Outcomes: with slots and texts, the image list plus the switcher bar; with slots only,
        // the image list alone; with texts only, the text list alone; with neither, all three are
        // hidden.
        if (mediaComposition.getReplaceableAssets().isEmpty()) {
            if (mediaComposition.getReplaceableTextEntity().isEmpty()) {
                rvTexts.setVisibility(View.GONE);
            } else {
                rvTexts.setVisibility(View.VISIBLE);
            }
        } else {
            rvTexts.setVisibility(View.GONE);
        }
        if (mediaComposition.getReplaceableAssets().isEmpty()) {
            rvImgs.setVisibility(View.GONE);
        } else {
            rvImgs.setVisibility(View.VISIBLE);
        }

        // The switcher bar appears only when both kinds exist, with an image entry and a text
        // entry.
        if (mediaComposition.getReplaceableAssets().isEmpty() || mediaComposition.getReplaceableTextEntity().isEmpty()) {
            rlBottomActionSame.setVisibility(View.GONE);
        } else {
            rlBottomActionSame.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rlBottomActionSame.setLayoutManager(linearLayoutManager);
            List<VevEditorBean> data = new ArrayList<>();
            data.add(VevEditBean.getInstance().getPageImgVevBean(this));
            data.add(VevEditBean.getInstance().getPageTextVevBean(this));
            // 创建适配器对象
            rlBottomActionSame.setAdapter(new RecyclerAdapter<VevEditorBean>(this, data, new int[]{R.layout.rv_item_edit_vev}) {
                // Starts at 0, so the first entry is drawn fully opaque and the other at half
                // opacity.
                private int selectedPosition = 0;

                @Override
                protected void bindItem(RecyclerViewHelper helper, VevEditorBean vevEditorBean) {
                    helper.setText(R.id.tv_vev_name, vevEditorBean.getName());
                    helper.setImageResource(R.id.iv_vev_logo, vevEditorBean.getResId());
                    View logoView = helper.getView(R.id.iv_vev_logo);
                    logoView.setAlpha(selectedPosition == helper.getPosition() ? 1f : 0.5f);
                    helper.getItemView().setOnClickListener(v -> onItemClick(helper, vevEditorBean, v));
                    // Dims the item while pressed and restores it on up or cancel; items without
                    // an id are also restored after 500 ms. Returning false lets the click still
                    // fire.
                    helper.getItemView().setOnTouchListener((view, motionEvent) -> {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setAlpha(0.5f);
                                if (view.getId() == View.NO_ID) {
                                    MainThreadHelper.getInstance().runOnMainDelayed(() -> view.setAlpha(1f), 500);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.setAlpha(1f);
                                break;
                        }
                        return false;
                    });
                }

                private void onItemClick(RecyclerViewHelper helper, VevEditorBean vevEditorBean, View view) {
                    TemplateActivity.this.onViewClick(view);

                    // Re-highlights the tapped entry; type 2 shows only the text list and type 1
                    // shows only the image list.
                    selectedPosition = helper.getPosition();
                    notifyDataSetChanged();
                    rvTexts.setVisibility(vevEditorBean.getType() == 2 ? View.VISIBLE : View.GONE);
                    rvImgs.setVisibility(vevEditorBean.getType() == 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Resetting to null makes repeated calls harmless and lets loadTemplateResources build a new
     * dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initAdapters() {
        mediaAdapter = new RecyclerAdapter<MediaAsset>(this, new int[]{R.layout.rv_item_media}) {
            // The signature is fixed when the adapter is built, and disk caching is off, so
            // thumbnails are never served from disk cache.
            private RequestOptions requestOptions = new RequestOptions()
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            @Override
            protected void bindItem(RecyclerViewHelper holder, MediaAsset asset) {
                ImageView ivMedia = (ImageView) holder.getView(R.id.iv_media);
                // A thumbnail loads only when the asset has a composition URI and the composition
                // exists; the duration label is filled in any case.
                if (!TextUtils.isEmpty(asset.getCompositionUri())) {
                    if (mediaComposition != null) {
                        Glide
                                .with(context)
                                .load(mediaComposition.getUrl(asset))
                                .apply(requestOptions)
                                .into(ivMedia);
                    }
                }
                String timeFormat = "" + UiUtils.round((float) asset.getCompositedTime(), 2);
                holder.setText(R.id.tv_media_time, timeFormat);
                holder.getItemView().setOnClickListener(view -> onItemClick(asset, view));
            }

            private void onItemClick(MediaAsset asset, View view) {
                onAssetClick(view, asset);
            }
        };
        rvImgs.setAdapter(mediaAdapter);

        textAdapter = new RecyclerAdapter<VideoTextEntity>(this, new int[]{R.layout.rv_item_text}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, VideoTextEntity asset) {
                String text = "" + asset.getText();
                holder.setText(R.id.tv_text_preview, text);
                String timeFormat = "" + UiUtils.round((float) asset.getTimeRange().getDuration(), 2);
                holder.setText(R.id.tv_text_time, timeFormat);
                holder.getItemView().setOnClickListener(v -> onItemClick(asset, v));
            }

            private void onItemClick(VideoTextEntity asset, View v) {
                selectTextEntity(asset);
            }
        };
        rvTexts.setAdapter(textAdapter);
    }

    private void initResolution() {
        paramsSetting = vResolution.getParamsSettingBean();
        // Maps the compile width to a label: 960 → "480P", 1280 → "720P", 1920 → "1080P", 4096 →
        // "2k/4k". Any other value, or missing settings (treated as 1920), gives "1080P".
        int compileVideoRes = paramsSetting == null ? 1920 : paramsSetting.compileVideoRes;
        String resolution = compileVideoRes == 960
                ? "480P"
                : compileVideoRes == 1280
                ? "720P"
                : compileVideoRes == 1920
                ? "1080P"
                : compileVideoRes == 4096
                ? "2k/4k"
                : "1080P";
        if (tvResolution != null) {
            tvResolution.setText(resolution);
        }
        vResolution.setISelectedCallback(new ResolutionView.ResolutionCallback() {

            @Override
            public void onFpsChanged(int fps) {
                // Stores the new frame rate in the composition before asking the timeline to apply
                // it; errors are logged and swallowed.
                try {
                    if (mediaComposition != null) {
                        mediaComposition.setCompileFPS(fps);
                    }
                    if (timelinePanel != null) {
                        timelinePanel.refreshCompileFps();
                    }
                } catch (Exception e) {
                    LogUtils.logException(TAG, e);
                }
            }

            @Override
            public void onResolutionChanged(String resolution) {
                if (tvResolution != null) {
                    tvResolution.setText(resolution);
                }
            }

            @Override
            public void hide() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.drawable.vec_resolution);
                }
            }

            @Override
            public void show() {
                if (ivResolution != null) {
                    ivResolution.setImageResource(R.drawable.vec_resolution_selected);
                }
            }
        });
    }

    private void loadTemplateResources() {
        loadingDialog = MediaUtils2.buildLoadingDialog(this);

        ResourceDownloader TM = JFTBaseApplication.instance.getTemplateManager();
        // With no picked media, the preview is built at once; otherwise the composition's
        // resources are downloaded first, and the preview is built whether the download succeeds
        // or fails.
        if (medias.size() == 0) {
            initPreviewLayout();
            return;
        }
        TM.downloadComposition(this, mediaComposition, new DownloadCallback() {

            @Override
            public void onDownloadFailed() {
                initPreviewLayout();
            }

            @Override
            public void onDownloadSuccess() {
                initPreviewLayout();
            }
        });
    }


    private void initImageList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvImgs.setLayoutManager(linearLayoutManager);

    }

    private void initTextList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvTexts.setLayoutManager(linearLayoutManager);

    }

    private void initRecyclerLayouts() {
        initImageList();
        initTextList();
    }

    private void initPreviewLayout() {
        final Size[] videoScaleSize = new Size[1];
        // Fires on each layout pass until rlVideo has a non-zero size, then removes itself so the
        // setup below runs once.
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rlVideo.getHeight() > 0 && rlVideo.getWidth() > 0) {
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Size originalSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                    // The canvas is fitted into screen width × video area height; the area is
                    // resized to that canvas, while originalSize keeps the unscaled bounds.
                    videoScaleSize[0] = mediaComposition.getEditCanvasSize(DensityUtils.getScreenWidth(getApplicationContext()), rlVideo.getHeight());
                    ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                    layoutParams.width = videoScaleSize[0].getWidth();
                    layoutParams.height = videoScaleSize[0].getHeight();
                    rlVideo.setLayoutParams(layoutParams);
                    // The player is created before setupEditor and before the timeline host, both
                    // of which use it.
                    player = new TemplatePlayer(TemplateActivity.this, mediaComposition, mLiveWindow, rlVideo, videoScaleSize[0]);
                    setupEditor();
                    timelinePanel = new TemplateEditHandlerHost<>(timelineController = new EditState(TemplateActivity.this), player, mLiveWindow, rlVideo, null, originalSize, videoScaleSize[0], new ZoomableTimelineHost() {
                        @Override
                        public RelativeLayout getCanvasLayout() {
                            return rlMainVideo;
                        }

                        @Override
                        public RelativeLayout getContentLayout() {
                            return rlEditParent;
                        }

                        @Override
                        public RelativeLayout getHeaderLayout() {
                            return rlEditParent;
                        }


                        @Override
                        public void notifyChanged() {

                        }

                        @Override
                        public ViewGroup getCenterItemView(EnumCenterItemType type) {
                            return null;
                        }

                        @Override
                        public void onPlaybackPaused() {
                            showPlayButton();
                        }

                        @Override
                        public void onPlaybackStarted() {
                            showPauseButton();
                        }

                        @Override
                        public void onPositionChanged(long time, long endTime) {
                            tvCurrentTime.setText(TimeFormatUtils.formatClock(time / 1000));
                            tvCurrentTotal.setText(TimeFormatUtils.formatClock(endTime / 1000));
                        }

                        @Override
                        public void onPlaybackEnded() {
                            showPlayButton();
                        }

                        @Override
                        public void setZoomLevel(int value) {

                        }

                        @Override
                        public ScrollView getScrollView() {
                            return null;
                        }

                        // zoomDuration goes to the current-time label and timelineController, and
                        // zoomStartPos goes to the total label.
                        @Override
                        public void updateTimeRange(long zoomStartPos, long zoomDuration) {
                            tvCurrentTime.setText(TimeFormatUtils.formatClock(zoomDuration / 1000));
                            tvCurrentTotal.setText(TimeFormatUtils.formatClock(zoomStartPos / 1000));
                            timelineController.setCurrentTime(zoomDuration);
                        }
                    });
                    final List<MediaAsset> replaceableAssets = mediaComposition.getReplaceableAssets();
                    mediaCount = medias.size();
                    setupDragLayout(videoScaleSize[0]);
                    // Dismisses the download-time loading dialog.
                    MainThreadHelper.getInstance().runOnMain(TemplateActivity.this::dismissLoading);
                    // Reset before any copy starts, because failing copies run their callback at
                    // once, inside the loop below.
                    finishedCount.set(0);
                    // Media j goes into replaceable asset j, preferring the compressed path when
                    // present. For example, 2 media into 3 slots fill slots 0 and 1; 3 media into
                    // 2 slots replace nothing and refresh directly.
                    if (replaceableAssets.size() >= medias.size() && medias.size() > 0) {
                        for (int j = 0; j < medias.size(); j++) {
                            LocalMedia localMedia = medias.get(j);
                            String p = localMedia.getLocalPath();
                            if (!TextUtils.isEmpty(localMedia.getCompressPath())) {
                                p = localMedia.getCompressPath();
                            }
                            MediaAsset mediaAsset = replaceableAssets.get(j);
                            mediaAsset.setOriginPath(localMedia.getRealPath());
                            replaceAssetMedia(p, mediaAsset);
                        }
                    } else {
                        handler.post(() -> refreshComposition(mediaComposition));
                    }
                }
            }
        });
        // Forces a layout pass so the listener above gets a measured size.
        rlVideo.requestLayout();
    }

    private void replaceAssetMedia(String path, MediaAsset asset) {
        copyMediaToComposition(path, asset, this::onAssetReplaced);
    }

    private void copyMediaToComposition(String path, MediaAsset asset, Runnable callback) {
        if (mediaComposition == null) {
            return;
        }
        // Without a group, an error toast is shown and the callback still runs, so the completion
        // count keeps moving.
        MediaAssetsComposition.MediaAssetGroup group = mediaComposition.getMediaAssetGroup(asset);

        if (group == null) {
            showProcessError();
            LogUtils.logError(TAG, "getMediaAssetGroup not found");
            callback.run();
            return;
        }

        ImageCutout imageCutout = new ImageCutout(this);

        String url = asset.getCompositionUri();
        // The copy goes next to the current composition file under a random name with the source's
        // extension, e.g. "a/b/c.jpg" plus "x.png" gives "a/b/<uuid>.png". The URI must contain
        // "/".
        String uriCopy = FileUtils.joinPaths(url.substring(0, url.lastIndexOf("/")), UUID.randomUUID().toString() + "." + FileNameUtils.getExtension(path));
        int errCode = FileUtils.copyFile(path, FileUtils.joinPaths(mediaComposition.editorDirectory, uriCopy));
        // Any non-zero code stops here, and the callback runs at once.
        if(errCode != 0) {
            showProcessError();
            LogUtils.logError(TAG, "error copyDirFile " + path);
            callback.run();
            return;
        }
        // 等待同组素材的特效处理全部结束后再回调
        final CountDownLatch latch = new CountDownLatch(group.assets.size());
        // Every asset of the group switches to the new copy. Only image sources with a magic
        // effect start a cutout; every other asset counts down at once.
        for (MediaAsset groupAsset : group.assets) {
            groupAsset.setCompositionUri(uriCopy);
            if (groupAsset.hasMagicEffect()
                    && FileUtils.isImageFile(path)) {
                MagicEffect magicEffect = groupAsset.magicEffect;
                imageCutout.cutoutImage(path, magicEffect.type, magicEffect.requireFace, new ImageCutout.ResultCallback() {
                    @Override
                    public void start() {
                        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
                    }

                    @Override
                    public void success(String resultPath) {
                        // The cutout result is stored at the effect's own file URI, derived from
                        // the editor directory and the new copy. Errors also count down, so the
                        // wait is not held up.
                        FileUtils.copyFile(resultPath, groupAsset.magicEffect.createFileUri(mediaComposition.editorDirectory, uriCopy));
                        latch.countDown();
                    }

                    @Override
                    public void error(String err) {
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }
        }

        JFTBaseApplication.instance.getExecutor().execute(() -> {
            try {
                // Waits off the main thread for at most 60 seconds; a timeout is only logged, and
                // the callback is still posted to the main thread.
                if (!latch.await(60, TimeUnit.SECONDS)) {
                    LogUtils.logError(TAG, "cutout wait timed out");
                }
            } catch (InterruptedException e) {
                // On interruption, the callback runs right away on the executor thread instead of
                // the main thread.
                callback.run();
                return;
            }
            MainThreadHelper.getInstance().runOnMain(callback);
        });
    }

    /**
     * Counts finished copies from initPreviewLayout's batch; atomic because increments can come
     * from different callback paths.
     */
    private final AtomicInteger finishedCount = new AtomicInteger();

    private void refreshPlayer() {
        // Toggles playback, so after a rebuild the preview starts playing if it was paused.
        if (timelinePanel != null) {
            timelinePanel.togglePlayback();
        }
    }
}
