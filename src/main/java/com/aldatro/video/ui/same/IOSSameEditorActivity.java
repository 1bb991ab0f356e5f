/*
 * Lets the user load a template composition from filePath, fill its replaceable assets from a
 * horizontal strip (swap, crop or replace all), preview the result and export it.
 * CompositionController loads the template and calls back with the ClipEditor used for playback
 * and export, and with the asset list that fills the adapter. An edit sets buildReady, so the next
 * play or export calls startBuild first. The BuildTempEndEvent that follows clears the flag and
 * then either resumes playback or, if exportPending is set, exports. Medias passed in at launch
 * are written into the assets once they load, which starts a build at once.
 */
package com.aldatro.video.ui.same;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.density.NumberFormatUtils;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.BlendBean;
import com.aldatro.video.model.BuildTempEndEvent;
import com.aldatro.video.model.CompositionBean;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.editor.helper.EditorHelper;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.LoadingDialog;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popup.ClickShapeBuilder;
import com.aldatro.video.widget.popup.TriangleDrawable;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/ui/same/IOSSameEditorActivity")
public class IOSSameEditorActivity extends JFTBaseActivity {
    @BindView(R.id.bannerContainer)
    FrameLayout bannerContainer;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.ivVipLogo)
    ImageView ivVipLogo;
    @BindView(R.id.concat_comp_view)
    LSOEditPlayer concatCompView;
    @BindView(R.id.rlMainVideo)
    RelativeLayout rlMainVideo;
    @BindView(R.id.rlFuncPics)
    RelativeLayout rlFuncPics;
    @BindView(R.id.rvImgs)
    RecyclerView rvImgs;

    @BindView(R.id.rvTexts)
    RecyclerView rvTexts;

    @BindView(R.id.rl_bottom_action_same)
    RecyclerView rlBottomActionSame;


    @BindView(R.id.tv_currentTime)
    TextView tvCurrentTime;
    @BindView(R.id.tv_currentTotal)
    TextView tvCurrentTotal;

    @BindView(R.id.btn_output)
    TextView btnOutput;
    @BindView(R.id.ivAdd)
    ImageView ivAdd;
    @BindView(R.id.view_center_position)
    View viewCenterPosition;
    @BindView(R.id.tv_split)
    TextView tvSplit;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.avLoading)
    AVLoadingIndicatorView avLoading;

    private boolean isPlaying = false;
    private String defaultColor = "#000000";
    private ClipEditor playbackController;
    private TimelineController timelineController;
    private EditorHelper editorManager;
    /**
     * True while the preview must be rebuilt before play or export. refreshPreview(false) and
     * onAssetsLoaded set it, and BuildTempEndEvent clears it.
     */
    private boolean buildReady = true;
    /**
     * Set by startExport before a build, so that the BuildTempEndEvent handler runs the export
     * instead of resuming playback.
     */
    private boolean exportPending = false;
    @Autowired
    public String filePath;
    @Autowired
    public ArrayList<LocalMedia> medias;
    private GestureDetector gestureDetector;

    /**
     * 0 marks a template that needs VIP to export. onResume and startExport check it against
     * UserSession.
     */
    @Autowired
    public int isFree;

    private CompositionController compositionController;
    /**
     * Rebuilt on every item tap and kept here so the popup's button handlers can dismiss it.
     */
    private ClickShapeBuilder assetPopup;
    /**
     * Remembers which asset is being cropped, because the crop result only arrives later in
     * onActivityResult with request code 1010.
     */
    private CompositionBean.AssetBean selectedAsset;
    @BindView(R.id.ll_vip_out)
    LinearLayout llVipOut;
    private InputDialog exportWarningDialog;
    private InputDialog previewWarningDialog;
    private InputDialog vipDialog;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.tvSelectedAll)
    TextView tvSelectedAll;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    private MProgressBarDialog progressDialog;
    private LoadingDialog loadingOverlay;
    private RecyclerAdapter<CompositionBean.AssetBean> assetAdapter;
    private ResourceDownloader activityHelper;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown, so long previews and exports
        // are not cut off by the screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ios_same_editor);
        ButterKnife.bind(this);
        loadRewardVideoIfEnabled(getResources().getString(R.string.ui_editor_txt_when_ios_vip_btn));
        // The banner is loaded and then hidden straight away, so it stays out of view until
        // something shows the container again.
        loadBannerAd(bannerContainer, getResources().getString(R.string.ad_banner_default_size_id), 300, 45);
        hideAd(bannerContainer);
        MobclickAgent.onEvent(IOSSameEditorActivity.this, "iOS_Plat");
    }

    private void initTimeline() {
        timelineController = new TimelineController<>(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void onProgress(long currentTime, long totalDuration) {
                // The times are in microseconds, as the same value is passed to
                // seekTo(positionUs). They are divided by 1000 before being formatted.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTime / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDuration / 1000));
                // Every progress callback also seeks the player to the reported position, which
                // keeps the player and the timeline in step.
                seekTo(currentTime);
            }

            @Override
            public void onLayerSelected(LSOLayer layer) {

            }

            @Override
            public void onCutChanged(LSOLayer layer, long newIn, long newOut) {
                // Passes the trimmed in and out points straight to the layer, so the trim takes
                // effect on the layer itself.
                layer.setCutDurationUs(newIn, newOut);
            }

            @Override
            public void seekTo(long positionUs) {
                // After onDestroy the player field is null, so a late callback skips the seek
                // instead of touching a destroyed view.
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(positionUs);
                }
            }

            @Override
            public void onStopped(String msg) {

            }
        });
    }

    private void initImageList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(IOSSameEditorActivity.this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvImgs.setLayoutManager(layoutManager);
        rvImgs.setAdapter(assetAdapter = new RecyclerAdapter<CompositionBean.AssetBean>(IOSSameEditorActivity.this, new int[]{R.layout.layout_ios_same_img_item}) {
            @Override
            protected void convert(RecyclerViewHelper holder, final CompositionBean.AssetBean asset) {
                ImageView iv = (ImageView) holder.getView(R.id.ivCover);
                // Assets without a path keep whatever the reused item view showed before, because
                // no image is loaded for them.
                if (!TextUtils.isEmpty(asset.compositionUri)) {
                    loadDefaultImage(iv, asset.compositionUri);
                }
                // Shows realDuration rounded to two decimals; for example, 3.456 is shown as 3.46.
                holder.setText(R.id.tvLen, "" + NumberFormatUtils.round(asset.realDuration, 2));
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped item view is the anchor, so the popup appears next to that
                        // asset.
                        showAssetPopup(v, asset);
                    }
                });
            }
        });
    }

    /**
     * 设置视频片段的功能实现
     */
    private void setupAssetActions(final CompositionBean.AssetBean asset, View view, ClickShapeBuilder pwSortBuilder) {
        // Video assets cannot be cropped, so this check decides which popup buttons are shown.
        String filePath = asset.compositionUri;
        boolean isVideo = MediaFileHelper.isVideoFile(filePath);
        view.findViewById(R.id.ll_bg)
                .setBackground(new TriangleDrawable(13, Color.parseColor("#e0000000")));
        view.findViewById(R.id.btnPopEdit).setVisibility(isVideo ? View.GONE : View.VISIBLE);
        // INVISIBLE for images keeps the button's space in the layout, while GONE for videos
        // removes it.
        view.findViewById(R.id.btnPopAdv).setVisibility(isVideo ? View.GONE : View.INVISIBLE);
        view.findViewById(R.id.btnPopEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assetPopup.dismiss();
                // Playback is paused through the event bus, so handEvent stops the player before
                // the crop screen or picker opens.
                EventBus.getDefault().post(new PauseEvent());
                cropAsset(asset);
            }
        });

        view.findViewById(R.id.btnPopReplace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assetPopup.dismiss();
                EventBus.getDefault().post(new PauseEvent());
                MediaFileUtils.pickMedia(IOSSameEditorActivity.this, 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            // An empty or null result means nothing was picked, and the asset is
                            // left unchanged.
                            if (result != null && result.size() > 0) {
                                // Layer-replace assets keep a second copy of the path in their
                                // blendBean. Both copies must change, or the build would still use
                                // the old file.
                                if (asset.isLayerReplace && asset.blendBean != null) {
                                    asset.blendBean.path = result.get(0).getLocalPath();
                                    asset.compositionUri = result.get(0).getLocalPath();
                                } else {
                                    asset.compositionUri = result.get(0).getLocalPath();
                                }
                                assetAdapter.notifyDataSetChanged();
                                // Passing false only marks the preview as stale (buildReady =
                                // true). The rebuild waits until the user plays or exports.
                                refreshPreview(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }
        });
    }

    private void cropAsset(CompositionBean.AssetBean asset) {
        selectedAsset = asset;
        // The result of this request is handled in onActivityResult, where request code 1010 is
        // matched and the output is read through UCrop.
        MediaFileUtils.startImageCrop(IOSSameEditorActivity.this, asset.compositionUri, 1010);
    }

    private void startExport() {
        // If the preview is stale it is built first, and the export runs from handEvent once
        // BuildTempEndEvent arrives. Otherwise the export starts at once, unless a VIP-only
        // template meets a non-VIP user.
        if (buildReady) {
            exportPending = true;
            compositionController.startBuild();
        } else {
            if (this.isFree == 0 && !UserSession.getInstance().isVip()) {
                showVipDialog();
            } else {
                // The string resource is passed on to the export call. The same resource is used
                // in onCreate for the reward-video load.
                playbackController.export(getResources().getString(R.string.ui_editor_txt_when_ios_vip_btn));
            }
        }
    }

    private void tryExport() {
        // Incomplete assets only lead to a warning. Confirming the dialog exports anyway, and the
        // dialog is built once and reused.
        if (!areAllAssetsReady()) {
            if (exportWarningDialog == null) {
                exportWarningDialog = new InputDialog(IOSSameEditorActivity.this, new InputDialog.InputCallback() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void sure(String content) {
                        startExport();
                        exportWarningDialog.dismiss();
                    }
                }, InputDialog.DialogType.EXIT, false);
                exportWarningDialog.setCancelText("仍要导出");
                exportWarningDialog.setTitleText("注意⚠️");
                exportWarningDialog.setMessageText("您的素材未选满，请选满后预览效果后导出。未选满导出，可能达不到实际效果。");
            }
            exportWarningDialog.show();
        } else {
            startExport();
        }
    }

    @SuppressLint("SetTextI18n")
    private boolean areAllAssetsReady() {
        // Doubles as a UI update: each call rewrites tvTotal as "selected/total". For example,
        // with 3 assets of which 2 files exist, the label shows "2/3" and the method returns
        // false.
        try {
            if (tvTotal != null) {
                int totalSelected = 0;
                int totalSize = 0;
                if (assetAdapter != null) {
                    totalSize = assetAdapter.getItemCount();
                    if (assetAdapter.getData().size() > 0) {
                        for (CompositionBean.AssetBean asset : assetAdapter.getData()) {
                            String filePath = asset.compositionUri;
                            // An asset only counts as selected when its path points to a file that
                            // exists. A null path throws here and ends in the catch, so the method
                            // returns false.
                            if (new File(filePath).exists()) {
                                totalSelected++;
                            }
                        }
                    }
                }
                if (totalSize > 0) {
                    tvTotal.setText(totalSelected + "/" + totalSize);
                }
                // With no assets at all the method reports false, so the warning dialogs appear
                // for an empty template.
                if (totalSize == 0) {
                    return false;
                } else {
                    return totalSelected == totalSize;
                }
            } else {
                // Without the counter view nothing can be checked, so this counts as not ready.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void replaceAllAssets() {
        try {
            List<String> names = SamePreviewFragment.getPreviewPaths(compositionController.sourcePaths);
            String[] prefix = new String[names.size()];
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                // Each picker slot gets its preview name with five random characters in front.
                String imagePrefix = HashUtils.generateRandomString(5) + name;
                prefix[i] = imagePrefix;
            }
            // Asks for exactly as many items as there are preview names.
            MediaFileUtils.openMediaPickerWithFlags(this, names.size(), true, false, prefix, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(List<LocalMedia> result) {
                    try {
                        if (result != null && result.size() > 0) {
                            List<CompositionBean.AssetBean> assets = assetAdapter.getData();
                            // Picked items are written to adapter items by position, so the picker
                            // order decides which asset gets which file. If more items come back
                            // than there are assets, the loop throws into the catch after the
                            // earlier items have been applied.
                            for (int i = 0; i < result.size(); i++) {
                                final CompositionBean.AssetBean asset = assets.get(i);
                                asset.compositionUri = result.get(i).getLocalPath();
                                if (asset.isLayerReplace && asset.blendBean != null) {
                                    asset.blendBean.path = result.get(i).getLocalPath();
                                }
                            }
                            assetAdapter.notifyDataSetChanged();
                            refreshPreview(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExitDialog() {
        final InputDialog dialog = new InputDialog(IOSSameEditorActivity.this, new InputDialog.InputCallback() {
            @Override
            public void cancel() {
            }

            @Override
            public void sure(String content) {
                // Confirming closes the screen through the overridden finish, so the slide-down
                // exit animation plays.
                IOSSameEditorActivity.this.finish();
            }
        }, InputDialog.DialogType.EXIT, false);
        dialog.show();
    }

    private void showAssetPopup(View anchor, final CompositionBean.AssetBean asset) {
        assetPopup = ClickShapeBuilder.create()
                .setContentView(IOSSameEditorActivity.this, R.layout.popup_video_long_tap)
                .setAnimationStyle(2131821088)
                .setOnViewCreatedListener((view, pwSortBuilder) -> {
                    setupAssetActions(asset, view, pwSortBuilder);
                })
                .setFocusAndOutsideTouchable(true)
                .apply();
        // Shifts the popup 40dp up from the anchor, converted to pixels for the current screen
        // density.
        assetPopup.showAtAnchorView(anchor, 3,
                0, 0, -DensityUtils.dp2px(this, 40));
    }


    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new InputDialog(IOSSameEditorActivity.this, new InputDialog.InputCallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void sure(String content) {
                    // Without a login the user is sent to sign in first. A logged-in non-VIP user
                    // goes to the VIP page, and a VIP user just gets the dialog closed.
                    if (!isLoggedIn()) {
                        requestLogin(true);
                    } else {
                        if (!UserSession.getInstance().isVip()) {
                            showVipPage("IOSSameEditorActivity");
                        }
                    }
                    vipDialog.dismiss();
                }
            }, InputDialog.DialogType.EXIT, false);
            vipDialog.setTitleText("会员导出");
            vipDialog.setMessageText("1.升级会员可消除导出等相关广告，可免费使用所有VIP模版. \n2.升级成功后可能存在一定延时.\n3.暂不支持退款，如有疑问请联系客服QQ:100000000 谢谢🙏");
            // Allows up to five lines so the three numbered notes fit in the message view.
            vipDialog.getMessageView().setMaxLines(5);
        }
        vipDialog.show();
    }

    /**
     * isTap is true for an explicit play or preview request and false after an asset edit.
     * areAllAssetsReady runs in both cases, so the counter label is always refreshed.
     */
    private void refreshPreview(boolean isTap) {
        boolean isReady = areAllAssetsReady();
        if (isTap) {
            // If nothing changed since the last build, a tap does nothing here; the caller resumes
            // playback instead.
            if (buildReady) {
                if (isReady) {
                    compositionController.startBuild();
                } else {
                    if (previewWarningDialog == null) {
                        previewWarningDialog = new InputDialog(IOSSameEditorActivity.this, new InputDialog.InputCallback() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void sure(String content) {
                                compositionController.startBuild();
                                previewWarningDialog.dismiss();
                            }
                        }, InputDialog.DialogType.EXIT, false);
                        previewWarningDialog.setCancelText("仍要预览");
                        previewWarningDialog.setTitleText("注意⚠️");
                        previewWarningDialog.setMessageText("您的素材未选满，请选满后预览。未选满预览，可能达不到实际效果。");
                    }
                    previewWarningDialog.show();
                }
            }
        } else {
            // An edit only marks the preview stale. The next play or export then rebuilds it.
            buildReady = true;
        }
    }

    public void pausePlayback() {
        // The icon and flag change even before the ClipEditor exists, so the button state stays in
        // step with what the user pressed.
        ivVideoPlay.setImageResource(R.drawable.ic_play_white);
        isPlaying = false;
        if (playbackController != null) {
            playbackController.pause();
            // The timeline is told too, so it stops advancing along with the player.
            timelineController.setPlaying(false);
        }
    }

    public void resumePlayback() {
        ivVideoPlay.setImageResource(R.drawable.ic_video_pause);
        isPlaying = true;
        if (playbackController != null) {
            playbackController.play();
            timelineController.setPlaying(true);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Turns off draft saving and clears the draft listener for this screen.
        DraftManager.getInstance().setSaveEnabled(false);
        DraftManager.getInstance().setListener(null);
        loadingOverlay = new LoadingDialog(IOSSameEditorActivity.this);
        activityHelper = new ResourceDownloader(IOSSameEditorActivity.this);
        editorManager = EditorHelper.getInstance();
        // Creates the timeline before the composition loads, so its listener is ready when
        // progress starts.
        initTimeline();
        gestureDetector = new GestureDetector(IOSSameEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (timelineController != null) {
                    timelineController.onSingleTap();
                }
                return true;
            }
        });
        if (medias != null && medias.size() > 0) {
            // Launch medias make the first build come from onAssetsLoaded, which sets the flag
            // back to true and calls refreshPreview(true).
            buildReady = false;
        }
        // The adapter must exist before load is called, because onAssetsLoaded fills it.
        initImageList();
        activityHelper.prepareDirectories(IOSSameEditorActivity.this, progressDialog);
        compositionController = new CompositionController(IOSSameEditorActivity.this, concatCompView, new CompositionCallbacks.CompositionListener() {
            @Override
            public void onProgress(long current, long total) {
                // Like the timeline listener, this converts microsecond values by dividing them by
                // 1000 before formatting.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(current / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(total / 1000));
            }

            @Override
            public void onPlaybackReady(ClipEditor controller) {
                // Until this runs, playbackController is null. That is why the play, pause and
                // back paths check it first.
                playbackController = controller;
            }

            @Override
            public void onAssetsLoaded(List<CompositionBean.AssetBean> assets, List<BlendBean> blendBeans) {
                if (assetAdapter != null) {
                    assetAdapter.clear();
                    // Each blend bean's asset is added before the plain assets, so layer-replace
                    // slots come first in the strip and in the index order used to fill them.
                    for (BlendBean bean : blendBeans) {
                        assetAdapter.addAll(Collections.singletonList(bean.asset));
                    }
                    assetAdapter.addAll(assets);
                    areAllAssetsReady();
                }
                if (medias != null && medias.size() > 0) {
                    List<CompositionBean.AssetBean> assets2 = assetAdapter.getData();
                    // Launch medias are matched to assets by position. For example, two medias
                    // fill the first two slots and leave the rest as loaded.
                    for (int i = 0; i < medias.size(); i++) {
                        CompositionBean.AssetBean asset = assets2.get(i);
                        asset.compositionUri = medias.get(i).getLocalPath();
                        if (asset.isLayerReplace && asset.blendBean != null) {
                            asset.blendBean.path = medias.get(i).getLocalPath();
                        }
                    }
                    assetAdapter.notifyDataSetChanged();
                    buildReady = true;
                    // With the flag set, this call builds at once if every slot is filled, or
                    // shows the preview warning otherwise.
                    refreshPreview(true);
                }
            }
        });
        // Loading starts last, once the adapter, helpers and listener are in place.
        compositionController.load(filePath);
    }

    @Override
    public void initViews(View... view) {
        super.initViews(view);
        setTitleVisible(false);
        StatusBarUtils.setStatusBarVisible(true, this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the centre marker and add button above the player on API 21 and later, where
            // setZ is available.
            viewCenterPosition.setZ(10f);
            ivAdd.setZ(10f);
        }
    }

    @Override
    public void backPressed(View backView) {
        super.backPressed(backView);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof PauseEvent) {
            pausePlayback();
        } else if (event instanceof StartEvent) {
            // A start event plays and switches the icon, but leaves isPlaying and the timeline
            // unchanged.
            playbackController.play();
            ivVideoPlay.setImageResource(R.drawable.ic_video_pause);
        } else if (event instanceof BuildTempEndEvent) {
            // Marks the preview as freshly built. A pending export takes priority over resuming
            // playback.
            buildReady = false;
            if (exportPending) {
                exportPending = false;
                // With the flag now false, startExport goes straight to the export, or to the VIP
                // dialog for a VIP-only template.
                startExport();
            } else {
                resumePlayback();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop returns no data and is ignored, so the asset keeps its old path.
        if (requestCode == 1010 && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null && selectedAsset != null) {
                String cropPath = resultUri.getPath();
                // Layer-replace assets get the cropped path in both places, the same as after a
                // replace.
                if (selectedAsset.isLayerReplace && selectedAsset.blendBean != null) {
                    selectedAsset.blendBean.path = cropPath;
                    selectedAsset.compositionUri = cropPath;
                } else {
                    selectedAsset.compositionUri = cropPath;
                }
                assetAdapter.notifyDataSetChanged();
                refreshPreview(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (playbackController != null) {
            // Once a ClipEditor exists, back is passed to it instead of closing the screen
            // directly.
            playbackController.handleBack();
        } else {
            finish();
        }
    }

    @OnClick({R.id.ll_vip_out, R.id.ivVipLogo, R.id.iv_video_play, R.id.tvSelectedAll, R.id.btn_output, R.id.iv_ad_close})
    public void onViewClicked(View view) {
        try {
            switch (view.getId()) {
                case R.id.iv_ad_close:
                    finish();
                    break;
                case R.id.btn_output:
                // The output button and the VIP logo do the same thing. tryExport then decides
                // whether a VIP prompt appears.
                case R.id.ivVipLogo:
                    tryExport();
                    break;
                case R.id.ll_vip_out:
                    tryExport();
                    break;
                case R.id.iv_video_play:
                    // The flag and icon flip first. A stale preview is then rebuilt, and playback
                    // resumes from the BuildTempEndEvent handler.
                    isPlaying = !isPlaying;
                    ivVideoPlay.setImageResource(isPlaying ? R.drawable.ic_video_pause : R.drawable.ic_play_white);
                    if (isPlaying) {
                        if (buildReady) {
                            refreshPreview(true);
                        } else {
                            resumePlayback();
                        }
                    } else {
                        pausePlayback();
                    }
                    break;
                case R.id.tvSelectedAll:
                    replaceAllAssets();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Teardown order: drop the audio layers, release the composition, clear drafts, then
            // destroy the player and null the field. Callbacks check that field before seeking.
            if (concatCompView != null) {
                concatCompView.removeALLAudioLayer();
                if (compositionController != null) {
                    compositionController.release(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                DraftManager.getInstance().clear();
                concatCompView.onDestroy();
                concatCompView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also dismisses the progress dialog. Every key is then passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the picture library's slide-down animation on exit, with no enter animation.
        overridePendingTransition(0, com.luck.picture.lib.R.anim.picture_anim_down_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For VIP-only templates (isFree 0), non-VIP users see the logo and a "VIP export" label.
        // Free templates always show the plain export label.
        if (isFree == 0) {
            ivVipLogo.setVisibility(UserSession.getInstance().isVip() ? View.GONE : View.VISIBLE);
            if (UserSession.getInstance().isVip()) {
                btnOutput.setText("导出");
            } else {
                btnOutput.setText("VIP导出");
            }
        } else {
            ivVipLogo.setVisibility(View.GONE);
            btnOutput.setText("导出");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
