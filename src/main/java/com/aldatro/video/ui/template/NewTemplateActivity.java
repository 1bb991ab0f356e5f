/*
 * Drives the template editing screen. initData loads a composition from filePath, shortens
 * neighbouring assets joined by a matching transition, and sets up the resolution selector and the
 * asset and text lists. After an optional resource download, it waits for the first sized layout
 * of the video area to fit the canvas and create the presenter, keyframe controller and text tool
 * panel. Media handed in through medias are copied into the replaceable assets in order, and once
 * all have reported the lists refresh, the composition loads and preview starts. Tapping an asset
 * offers crop or replace, both ending in refreshAfterCrop; export checks VIP status first and uses
 * ExportCallback for header/footer templates.
 */
package com.aldatro.video.ui.template;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.databinding.ActivityTemplateNewBinding;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.NewResolutionView;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.template.model.MagicEffect;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.InputDialog;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.preview.VideoPreviewView;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.density.UiUtils;

import base.media.app.download.FileDownloader;

import com.aldatro.video.ui.same.ResourceDownloader;

import presenter.TemplatePresenter;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import y7.CompositionLoader;
import engine.EngineSetup;
import panel.TextToolPanel;

import com.bumptech.glide.request.RequestOptions;
import com.base.basetoolutilsmodule.file.FileUtils;
import com.aldatro.video.widget.LoadingDialog;

import com.aldatro.video.ui.template.effect.DraftManager;

import com.bumptech.glide.signature.ObjectKey;

import keyframe.KeyframeController;

import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.ImageCutout;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.menu.EditMenuManager;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;

import com.aldatro.video.utils.FileNameUtils;

import timeline.TimelineCallback;


import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.widget.popup.ClickShapeBuilder;
import com.aldatro.video.widget.popup.TriangleDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 模板编辑界面
 */
@Route(path = "/ui/same/NewTemplateActivity")
public class NewTemplateActivity extends NewBaseTempActivity<ActivityTemplateNewBinding>
    implements TemplatePlayer.PlaybackStateListener {
    /**
     * Log tag, also used by PickResultCallback.
     */
    static final String TAG = NewTemplateActivity.class.getSimpleName();
    /**
     * LocalMedia items injected from the intent; item i fills replaceable asset i during canvas
     * setup, and its size is the target for finishedCount.
     */
    public ArrayList medias;
    public String templateName;
    public String categoryId;
    public String filePath;
    /**
     * 0 means exporting needs VIP (see startOutput and onResume); any other value lets every user
     * export.
     */
    public int isFree;
    public RecyclerAdapter assetAdapter;
    public RecyclerAdapter textAdapter;
    /**
     * Created in initResources; dismissLoading dismisses it and sets it to null, so later
     * dismissLoading calls do nothing.
     */
    public LoadingDialog loadingDialog;
    /**
     * Export settings read from the resolution view once in setupResolutionSelector and passed to
     * every export.
     */
    private ParamsSettingBean paramsSetting;
    /**
     * Created only after the video area has been laid out; seekTo and the timeline callbacks use
     * it, so they must not run before that.
     */
    private KeyframeController timeController;
    /**
     * Counts initial media replacements that have finished; it is reset to 0 right before they
     * start and compared with medias.size() in onAssetProcessed.
     */
    private final AtomicInteger finishedCount = new AtomicInteger();

    /**
     * Popup for the asset tapped last; each showCropPopup replaces it, and its crop and replace
     * actions dismiss it.
     */
    private ClickShapeBuilder cropPopup;
    /**
     * Asset the crop result, the crop popup and PickResultCallback all act on; set when an asset
     * is tapped or opened for cropping.
     */
    MediaAsset selectedAsset;

    /**
     * The canvas size depends on the video area's measured height, so all presenter and panel
     * setup waits for a layout pass where that area has a real size.
     */
    private void setupEditorCanvas() {
        binding.rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private void refreshAdaptersTask() {
                refreshAdapters(composition);
            }

            private void dismissLoadingTask() {
                dismissLoading();
            }

            @Override
            public void onGlobalLayout() {
                // Layout can report zero size before measuring. The listener is removed only once
                // both sides are positive, so the body below runs once.
                if (binding.rlVideo.getHeight() > 0 && binding.rlVideo.getWidth() > 0) {
                    binding.rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // displaySize is the full screen width by the area's height; videoSize is the
                    // composition's canvas fitted into that box, and the area is shrunk to
                    // videoSize.
                    Size displaySize = new Size(DensityUtils.getScreenWidth(getApplicationContext()),
                        binding.rlVideo.getHeight());
                    Size videoSize = composition.getEditCanvasSize(
                        DensityUtils.getScreenWidth(getApplicationContext()),
                        binding.rlVideo.getHeight());
                    ViewGroup.LayoutParams lp = binding.rlVideo.getLayoutParams();
                    lp.width = videoSize.getWidth();
                    lp.height = videoSize.getHeight();
                    binding.rlVideo.setLayoutParams(lp);
                    VideoPreviewView videoPreviewView = getPreviewView();
                    // presenter has to exist before setupActionButtons, which attaches it
                    // and reads its font size, and before the timeline controller that takes it.
                    presenter = new TemplatePresenter(NewTemplateActivity.this, composition,
                        videoPreviewView, binding.rlVideo, videoSize);
                    setupActionButtons();
                    timeController = new KeyframeController(NewTemplateActivity.this);
                    // Timeline callbacks receive times in microseconds, as seekTo does, and divide
                    // by 1000 to milliseconds before formatting the clock labels. No center view
                    // or scroll view is supplied.
                    toolPanel = new TextToolPanel(timeController, presenter,
                        videoPreviewView, binding.rlVideo, null, displaySize, videoSize,
                        new TimelineCallback() {
                            @Override
                            public RelativeLayout getPreviewLayout() {
                                return binding.rlMainVideo;
                            }

                            @Override
                            public ViewGroup getCenterView(EnumCenterItemType itemType) {
                                return null;
                            }

                            @Override
                            public RelativeLayout getTimelineLayout() {
                                return binding.rlEditParent;
                            }

                            @Override
                            public RelativeLayout getKeyframeLayout() {
                                return binding.rlMainVideo;
                            }

                            @Override
                            public ScrollView getScrollView() {
                                return null;
                            }

                            @Override
                            public void onTimeDragging(long duration, long currentTime) {
                                binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentTime / 1000)));
                                binding.tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(duration / 1000)));
                                // Keeps the keyframe controller on the dragged time, matching what
                                // seekTo does.
                                timeController.setCurrentTime(currentTime);
                            }

                            @Override
                            public void onTimeChanged(long start, long end) {
                                binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(start / 1000)));
                                binding.tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(end / 1000)));
                            }

                            @Override
                            public void onKeyframeChanged() {

                            }

                            @Override
                            public void onPlayStart() {
                                showPauseIcon();
                            }

                            @Override
                            public void onPreviewStop() {
                                showPlayIcon();
                            }

                            @Override
                            public void onPreviewEnd() {
                                showPlayIcon();
                            }

                            @Override
                            public void onToolSelected(int index) {

                            }
                        });
                    List<MediaAsset> assets = composition.getReplaceableAssets();
                    setupTransformListeners(videoSize);
                    // Loading is hidden before replacement starts; a cutout for a magic-effect
                    // asset shows it again.
                    MainThreadHelper.getInstance().runOnMain(this::dismissLoadingTask);
                    // Reset before this batch so onAssetProcessed counts only these replacements.
                    finishedCount.set(0);
                    // Replacement runs only with at least one media and no more media than assets.
                    // For example, 3 media and 5 assets fill assets 0 to 2 and leave 3 and 4 as
                    // they are. With no media, or more media than assets, the lists are refreshed
                    // directly instead.
                    if (medias != null && assets.size() >= medias.size() && medias.size() > 0) {
                        for (int i = 0; i < medias.size(); i++) {
                            LocalMedia media = (LocalMedia) medias.get(i);
                            String mediaPath = media.getLocalPath();
                            // A compressed copy is used when one exists. The real path is stored
                            // as the asset's origin so the replace picker can preselect it later.
                            if (!TextUtils.isEmpty(media.getCompressPath())) {
                                mediaPath = media.getCompressPath();
                            }
                            MediaAsset asset = assets.get(i);
                            asset.setOriginPath(media.getRealPath());
                            processAsset(mediaPath, asset);
                        }
                    } else {
                        // Deferred through the handler instead of running inside this layout
                        // callback.
                        handler.post(this::refreshAdaptersTask);
                    }
                }
            }
        });
        // Asks for a layout pass so the listener above gets a chance to run.
        binding.rlVideo.requestLayout();
    }

    /**
     * Every initial replacement reports to onAssetProcessed, even when it fails, so the count
     * still reaches medias.size().
     */
    private void processAsset(String mediaPath, MediaAsset asset) {
        replaceMediaFile(mediaPath, asset, () -> onAssetProcessed());
    }

    /**
     * Copies the media into the composition's directory under a new name. Every asset in the same
     * group is pointed at the copy, so assets sharing one source change together. For image
     * sources, assets with a magic effect also get their effect output written. onFinish is posted
     * once every group asset has reported, or after the 60 s wait. A missing group or a failed
     * copy runs it at once; a missing composition does not.
     */
    final void replaceMediaFile(String mediaPath, MediaAsset asset, Runnable onFinish) {
        if (composition == null) {
            return;
        }
        MediaAssetsComposition.MediaAssetGroup group = composition.getMediaAssetGroup(asset);
        if (group == null) {
            showProcessingError();
            LogUtils.log(TAG, "getMediaAssetGroup not found");
            onFinish.run();
            return;
        }
        ImageCutout processor = new ImageCutout(this);
        // The new file goes in the same folder as the asset's current URI; for example,
        // "res/a.jpg" gives the folder "res". The URI must contain a '/'.
        String directory = asset.getCompositionUri();
        directory = directory.substring(0, directory.lastIndexOf("/"));
        // A random UUID name keeps every replacement distinct; the extension comes from the source
        // path.
        String filename = UUID.randomUUID().toString() + "." + FileNameUtils.getExtension(mediaPath);
        String compositionPath = FileUtils.joinPath(directory, filename);
        // compositionPath stays relative to editorDirectory and is what the assets store; the copy
        // itself is written to the absolute location. A non-zero copyFile result counts as
        // failure.
        if (FileUtils.copyFile(mediaPath, FileUtils.joinPath(composition.editorDirectory, compositionPath)) != 0) {
            showProcessingError();
            LogUtils.log(TAG, "error copyDirFile " + mediaPath);
            onFinish.run();
            return;
        }
        // One count per group asset: plain assets count down at once, and effect assets count down
        // when their cutout succeeds or reports an error.
        final CountDownLatch latch = new CountDownLatch(group.assets.size());
        for (MediaAsset groupAsset : group.assets) {
            groupAsset.setCompositionUri(compositionPath);
            // Cutouts are made only for image sources; with a video source, even effect assets
            // just count down.
            if (groupAsset.hasMagicEffect() && FileUtils.isImageFile(mediaPath)) {
                MagicEffect effect = groupAsset.magicEffect;
                processor.cutoutImage(mediaPath, effect.type, effect.requireFace, new ImageCutout.ResultCallback() {
                    @Override
                    public void start() {
                        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
                    }

                    @Override
                    public void success(String processedPath) {
                        // The cutout result is copied to the path the effect derives from
                        // editorDirectory and the new compositionPath; the latch counts down
                        // whatever the copy returns.
                        FileUtils.copyFile(processedPath,
                            groupAsset.magicEffect.createFileUri(composition.editorDirectory, compositionPath));
                        latch.countDown();
                    }

                    @Override
                    public void error(String message) {
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }
        }
        // The wait runs on the app executor, so the caller is not held for up to 60 s.
        JFTBaseApplication.instance.getExecutor().execute(() -> awaitThenRun(latch, onFinish));
    }

    /**
     * With no composition this only hides loading. Otherwise both lists get fresh data, loading is
     * shown, and CompositionLoader calls onCompositionReady when it is done, which starts preview.
     */
    private void refreshAdapters(TemplateMediaAssetsComposition composition) {
        if (composition == null) {
            dismissLoadingLater();
            return;
        }
        if (assetAdapter != null) {
            assetAdapter.setData(composition.getReplaceableAssets());
        }
        if (textAdapter != null) {
            textAdapter.setData(composition.getReplaceableTextEntity());
        }
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        CompositionLoader.load(composition, () -> onCompositionReady());
    }

    /**
     * The crop output is a new file under imgs/ named from a hash of the current time. A video
     * asset first needs a still frame, which is taken off the main thread; an image opens the
     * cropper at once with request code 1013, which onActivityResult applies.
     */
    private void openCropper(MediaAsset asset) {
        if (composition != null) {
            selectedAsset = asset;
            String outputPath = FileUtils.getBaseDir() + "imgs/crop_img" + HashUtils.md5Lower16("" + System.currentTimeMillis())
                + ".jpg";
            if (asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
                JFTBaseApplication.instance.getExecutor().execute(() ->
                    extractFrameForCrop(asset, outputPath));
            } else {
                ImageCropper.Companion.startCrop(this, composition.getUrl(selectedAsset), outputPath, 1013);
            }
        }
    }

    /**
     * Attaches the presenter and scales the composition's fonts to its font size. It then picks
     * the visible lists: images whenever there are replaceable assets, texts only when there are
     * texts but no assets. When both exist, a two-tab bar switches between them.
     */
    private void setupActionButtons() {
        if (composition == null) {
            return;
        }
        presenter.attach(this);
        composition.adjustFontSize(presenter.getFontSize());
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        if (composition.getReplaceableAssets().isEmpty() && !composition.getReplaceableTextEntity().isEmpty()) {
            binding.rvTexts.setVisibility(View.VISIBLE);
        }else {
            binding.rvTexts.setVisibility(View.GONE);
        }
        if (!composition.getReplaceableAssets().isEmpty()) {
            binding.rvImgs.setVisibility(View.VISIBLE);
        }else {
            binding.rvImgs.setVisibility(View.GONE);
        }
        if (!composition.getReplaceableAssets().isEmpty() && !composition.getReplaceableTextEntity().isEmpty()) {
            binding.rlBottomActionSame.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            binding.rlBottomActionSame.setLayoutManager(layoutManager);
            List<VevEditorBean> list = new ArrayList<>();
            list.add(VevEditBean.getInstance().getPageImgVevBean(this));
            list.add(VevEditBean.getInstance().getPageTextVevBean(this));
            // Tab 0 is images (type 1) and tab 1 is texts (type 2); the item type, not the
            // position, chooses the visible list.
            binding.rlBottomActionSame.setAdapter(new RecyclerAdapter(this, list, R.layout.item_img_action) {

                private void onItemClick(RecyclerViewHelper holder, VevEditorBean item, View v) {
                    NewTemplateActivity.this.onViewClick(v);
                    // selectedIndex drives the icon alpha in bindItem, and notifyDataSetChanged
                    // redraws both tabs with it.
                    selectedIndex = holder.getPosition();
                    notifyDataSetChanged();
                    binding.rvTexts.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
                    binding.rvImgs.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
                }

                private void resetAlpha(View view) {
                    view.setAlpha(1f);
                }

                // Dims a pressed item to 0.5 and restores it on up or cancel; views without an id
                // are also restored after 500 ms. Returning false lets the click listener still
                // run.
                private boolean onItemTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.5f);
                            if (v.getId() == View.NO_ID) {
                                MainThreadHelper.getInstance().runOnMainDelayed(() -> resetAlpha(v), 500);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1f);
                            break;
                    }
                    return false;
                }

                // Starts on the images tab, which matches the visibility set above when both lists
                // exist.
                private int selectedIndex = 0;

                @Override
                protected void bindData(RecyclerViewHelper holder, Object item) {
                    bindItem(holder, ((VevEditorBean) item));
                }

                protected void bindItem(RecyclerViewHelper holder, VevEditorBean item) {
                    holder.setText(R.id.tv_action, item.getName());
                    holder.setImageResource(R.id.iv_action_icon, item.getResId());
                    holder.getView(R.id.iv_action_icon).setAlpha(selectedIndex == holder.getPosition() ? 1f : 0.5f);
                    holder.getItemView().setOnClickListener(v -> onItemClick(holder, item, v));
                    holder.getItemView().setOnTouchListener((v, event) -> onItemTouch(v, event));
                }
            });
        }else {
            binding.rlBottomActionSame.setVisibility(View.GONE);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void setupAdapters() {
        assetAdapter = new RecyclerAdapter<MediaAsset>(this, R.layout.pag_img_item_layout) {

            // One signature for the adapter's lifetime, so thumbnails cached under an earlier
            // adapter are not reused, while images loaded again by this adapter can still hit the
            // cache.
            private RequestOptions options = new RequestOptions().signature(new ObjectKey(System.currentTimeMillis())).
                diskCacheStrategy(DiskCacheStrategy.ALL);

            private void onAssetClick(MediaAsset asset, View v) {
                showCropPopup(v, asset);
            }

            @Override
            protected void bindData(RecyclerViewHelper holder, MediaAsset item) {
                bindAsset(holder, item);
            }

            protected void bindAsset(RecyclerViewHelper holder, MediaAsset asset) {
                ImageView ivOverLap = ((ImageView) holder.getView(R.id.iv_img));
                // Thumbnails load only for assets that already have a composition URI and while
                // the composition exists.
                if (!TextUtils.isEmpty(asset.getCompositionUri()) && composition != null) {
                    Glide.with(context).load(composition.getUrl(asset)).apply(options).
                        into(ivOverLap);
                }
                // Shows the composited time rounded to two decimals; the text row below does the
                // same with the text's duration.
                holder.setText(R.id.tv_timeUs, "" + UiUtils.round((float) asset.getCompositedTime(), 2));
                holder.getItemView().setOnClickListener(v -> onAssetClick(asset, v));
            }
        };
        binding.rvImgs.setAdapter(assetAdapter);
        textAdapter = new RecyclerAdapter<VideoTextEntity>(this, R.layout.pag_txt_item_layout) {

            private void onEntityClick(VideoTextEntity entity, View v) {
                selectTextEntity(entity);
            }

            @Override
            protected void bindData(RecyclerViewHelper holder, VideoTextEntity item) {
                bindEntity(holder, item);
            }

            protected void bindEntity(RecyclerViewHelper holder, VideoTextEntity entity) {
                holder.setText(R.id.tv_text, "" + entity.getText());
                holder.setText(R.id.tv_timeUs_txt, "" + UiUtils.round((float) entity.getTimeRange().getDuration(), 2));
                holder.getItemView().setOnClickListener(v -> onEntityClick(entity, v));
            }
        };
        binding.rvTexts.setAdapter(textAdapter);
    }

    /**
     * Reads the export settings once and labels the current width: 960 gives 480P, 1280 gives
     * 720P, 1920 gives 1080P and 4096 gives 2k/4k. Any other width, or a null bean, keeps 1080P.
     */
    private void setupResolutionSelector() {
        paramsSetting = binding.vResolution.getParamsSettingBean();
        String resText = "1080P";
        if (paramsSetting != null) {
            switch (paramsSetting.compileVideoRes) {
                case 960:
                    resText = "480P";
                    break;
                case 1280:
                    resText = "720P";
                    break;
                case 1920:
                    resText = "1080P";
                    break;
                case 4096:
                    resText = "2k/4k";
                    break;
                default:
                    break;
            }
        }
        if (binding.tvResolution != null) {
            binding.tvResolution.setText(resText);
        }
        binding.vResolution.setISelectedCallback(new NewResolutionView.SelectedCallback() {

            @Override
            public void hide() {
                if (binding.ivResolution != null) {
                    binding.ivResolution.setImageResource(com.luck.picture.lib.R.drawable.picture_icon_arrow_down);
                }
            }

            // Applies the new compile FPS to the composition and redraws the panel; any exception
            // is logged, not rethrown.
            @Override
            public void onFpsSelected(int fps) {
                try {
                    if (composition != null) {
                        composition.setCompileFPS(fps);
                    }
                    if (toolPanel != null) {
                        toolPanel.refresh();
                    }
                } catch (Exception e) {
                    LogUtils.logException(TAG, e);
                }
            }

            @Override
            public void onResolutionSelected(String res) {
                // Only the label changes here.
                if (binding.tvResolution != null) {
                    binding.tvResolution.setText(res);
                }

            }

            @Override
            public void show() {
                if (binding.ivResolution != null) {
                    binding.ivResolution.setImageResource(com.luck.picture.lib.R.drawable.picture_icon_arrow_up);
                }
            }
        });
    }

    /**
     * Engine setup and the loading dialog come first. Composition resources are downloaded only
     * when media were passed in. setupEditorCanvas runs after the download whether it succeeds or
     * fails, and runs at once when there are no media.
     */
    private void initResources() {
        EngineSetup.prepare();
        loadingDialog = new LoadingDialog(this);
        ResourceDownloader loader = JFTBaseApplication.instance.getTemplateManager();
        if (medias != null && !medias.isEmpty()) {
            loader.downloadComposition(this, composition, new FileDownloader.DownloadCallback() {
                @Override
                public void onDownloadSuccess() {
                    setupEditorCanvas();
                }

                @Override
                public void onDownloadFailed() {
                    setupEditorCanvas();
                }
            });
        } else {
            setupEditorCanvas();
        }
    }

    private void setupAssetLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvImgs.setLayoutManager(layoutManager);
    }

    private void setupTextLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTexts.setLayoutManager(layoutManager);
    }

    private void setupLayoutManagers() {
        setupAssetLayoutManager();
        setupTextLayoutManager();
    }

    /**
     * On confirm, header/footer templates set result 1015 with an empty intent before closing;
     * other templates close without setting a result. Cancel keeps the screen open.
     */
    private final InputDialog.InputCallback exitConfirmListener = new InputDialog.InputCallback() {
        @Override
        public void sure(String s) {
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

    /**
     * Ends the initial replacement: hides both loading indicators, then refreshes the lists, which
     * goes on to load the composition and start preview.
     */
    private void onReplaceFinished() {
        dismissLoading();
        dismissLoadingLater();
        refreshAdapters(composition);
    }

    /**
     * Called once per media when its replaceMediaFile finishes. The counter is atomic because the
     * interrupted path in awaitThenRun calls it on an executor thread. With 3 media, the third
     * call reaches 3 ≥ 3 and posts onReplaceFinished.
     */
    private void onAssetProcessed() {
        finishedCount.incrementAndGet();
        if (finishedCount.get() >= medias.size()) {
            handler.post(this::onReplaceFinished);
        }
    }

    /**
     * Waits up to 60 s. A timeout is ignored, so the runnable still runs on the main thread. If
     * the wait is interrupted, the runnable runs at once on this executor thread instead.
     */
    private static void awaitThenRun(CountDownLatch latch, Runnable runnable) {
        try {
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            runnable.run();
            return;
        }
        MainThreadHelper.getInstance().runOnMain(runnable);
    }

    private void startPreview() {
        if (toolPanel != null) {
            toolPanel.play();
        }
    }

    /**
     * Called when CompositionLoader finishes. It hides loading, re-renders through the presenter,
     * and starts playback 500 ms later from the video area's queue.
     */
    private void onCompositionReady() {
        dismissLoadingLater();
        presenter.refresh();
        binding.rlVideo.postDelayed(NewTemplateActivity.this::startPreview, 500);
    }

    /**
     * A frame taken from a video asset is cropped under request code 10021, not the 1013 used for
     * images.
     */
    private void openFrameCrop(String inputPath, String outputPath) {
        dismissLoadingLater();
        ImageCropper.Companion.startCrop(this, inputPath, outputPath, 10021);
    }

    /**
     * Takes the frame at the middle of the asset's segment, with times converted from seconds to
     * microseconds. For example, a start of 2.0 and a composited time of 3.0 give (2.0 + 1.5) ×
     * 1,000,000 = 3,500,000 µs. The URL comes from selectedAsset, which openCropper has just set
     * to this asset. The cropper is opened back on the main thread.
     */
    private void extractFrameForCrop(MediaAsset asset, String outputPath) {
        String finalImagePath = com.aldatro.video.ui.editor.file.FileUtils.saveImageWithPrefix(MediaFileHelper.getFrameBitmap(composition.getUrl(selectedAsset),
            (long) ((asset.range.getStartTime() + asset.getCompositedTime() / 2.0) * 1000000)), "crop_img");
        MainThreadHelper.getInstance().runOnMain(() -> openFrameCrop(finalImagePath, outputPath));
    }

    private void onExitClick(View v) {
        showCustomExitDialog(exitConfirmListener);
    }

    /**
     * outputPath comes from checkExportAndRun, and both paths use the current paramsSetting.
     * Header/footer templates go through exportWithHeaderFooter with ExportCallback, which returns
     * the file and closes the screen. Before the presenter exists, nothing happens.
     */
    private void startExport(String outputPath) {
        if (presenter != null) {
            if ("flag_tail_template_tag".equals(categoryId)) {
                showToast(getString(R.string.start_export_header_footer));
                presenter.exportWithHeaderFooter(outputPath, paramsSetting, false, false, new ExportCallback(this));
            } else {
                showToast(getString(R.string.tv_export_start));
                presenter.export(outputPath, paramsSetting);
            }
        }
    }

    private void refreshAssetAdapter() {
        if (assetAdapter != null) {
            assetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears any selection before playing, so no entity stays in edit mode during preview.
     */
    private void onPlayClick(View v) {
        if (toolPanel != null) {
            clearSelection();
            toolPanel.play();
        }
    }

    public void showPauseIcon() {
        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_pause);
    }

    private void onOutputClick(View v) {
        startOutput();
    }

    private void onResolutionClick(View v) {
        if (toolPanel != null) {
            binding.vResolution.toggleVisibility(toolPanel.getDuration());
        }
    }

    /**
     * Pauses playback before leaving for the cropper; selectedAsset is the asset the popup was
     * opened for.
     */
    private void onCropClick(View v) {
        cropPopup.dismiss();
        presenter.pause();
        openCropper(selectedAsset);
    }

    /**
     * Opens the media picker with the asset's origin path as the current selection;
     * PickResultCallback then replaces selectedAsset with the pick.
     */
    private void onReplaceClick(MediaAsset asset, View v) {
        cropPopup.dismiss();
        presenter.pause();
        List<String> mediaPaths = new ArrayList<>();
        mediaPaths.add(asset.getOriginPath());
        MediaFileUtils.openMediaPickerWithSelection(this, 1, true, mediaPaths, new PickResultCallback(this));
    }

    /**
     * The crop option is hidden when the selected asset's URI is a video and shown otherwise.
     */
    private void bindCropPopup(MediaAsset asset, View contentView, ClickShapeBuilder popupHelper) {
        // Reads selectedAsset, which showCropPopup sets to this same asset before building the
        // popup.
        boolean isVideo = MediaFileHelper.isVideoFile(selectedAsset.getCompositionUri());
        contentView.findViewById(R.id.v_arrow).setBackground(new TriangleDrawable(13, Color.parseColor("#e0000000")));
        contentView.findViewById(R.id.tv_crop).setVisibility(isVideo ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.center_line).setVisibility(!isVideo ? View.INVISIBLE : View.GONE);
        contentView.findViewById(R.id.tv_crop).setOnClickListener(this::onCropClick);
        contentView.findViewById(R.id.tv_replace).setOnClickListener(v -> onReplaceClick(asset, v));
    }

    private void showProcessingError() {
        showToast(getString(R.string.template_processing_exception));
    }

    /**
     * For a non-free template, users without VIP go to the VIP page instead of exporting.
     * Otherwise the resolution panel closes, the icon shows play, and checkExportAndRun, given ad
     * text 1, decides when startExport runs.
     */
    private void startOutput() {
        if (isFree == 0 && !UserSession.getInstance().isVip()) {
            showVipPage(getString(R.string.template_dialog_name));
            return;
        }
        if (binding.vResolution.getVisibility() == View.VISIBLE) {
            binding.vResolution.setVisibility(View.GONE);
        }
        showPlayIcon();
        checkExportAndRun(UserSession.getInstance().getAdText(1), this::startExport);
    }

    public void showPlayIcon() {
        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
    }

    /**
     * Shared end point for crop results and picker replacements. The presenter re-renders when an
     * asset is given, loading hides in every case, and the list rebinds 500 ms later so new
     * thumbnails show.
     */
    final void refreshAfterCrop(MediaAsset asset) {
        if (asset != null && presenter != null) {
            presenter.refresh();
        }
        dismissLoadingLater();
        if (binding.rvImgs != null) {
            binding.rvImgs.postDelayed(NewTemplateActivity.this::refreshAssetAdapter, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only image crop results (1013) are applied; missing extras default to 0 or false. The
        // rectangle, flips and rotation go to every asset in the selected asset's group, so assets
        // sharing one source crop together.
        if (requestCode == 1013) {
            if (data != null) {
                try {
                    float cropX = data.getFloatExtra("crop_x", 0);
                    float cropY = data.getFloatExtra("crop_y", 0);
                    float cropWidth = data.getFloatExtra("crop_width", 0);
                    float cropHeight = data.getFloatExtra("crop_height", 0);
                    float rotation = data.getFloatExtra("crop_rotation", 0);
                    boolean flipX = data.getBooleanExtra("crop_flip_X", false);
                    boolean flipY = data.getBooleanExtra("crop_flip_Y", false);
                    if (selectedAsset != null && composition != null) {
                        MediaAssetsComposition.MediaAssetGroup group = composition.getMediaAssetGroup(selectedAsset);
                        if (group == null) {
                            return;
                        }
                        if (group.assets == null) {
                            return;
                        }
                        for (MediaAsset asset : group.assets) {
                            asset.metadata.croppedRect = new Rect(cropX, cropY, cropWidth, cropHeight);
                            asset.metadata.flipY = flipY;
                            asset.metadata.flipX = flipX;
                            // Rotation arrives in degrees and is stored in radians; for example,
                            // 90 gives 90 / 180 × π ≈ 1.571.
                            asset.metadata.rotation = (float)((rotation / 180.0)  * Math.PI);
                        }
                        refreshAfterCrop(selectedAsset);
                    }
                } catch (Exception e) {
                    LogUtils.logException(TAG, e);
                }
            }
        }
    }

    /**
     * Moves the keyframe controller, the clock label and the presenter to the same time in
     * microseconds. This needs timeController and presenter, which exist only after canvas setup.
     */
    private void seekTo(long currentTimeUs) {
        timeController.setCurrentTime(currentTimeUs);
        binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentTimeUs / 1000)));
        presenter.seekTo(currentTimeUs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataReady();
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        loadBannerAd(binding.bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        // The banner starts loading but is hidden right away.
        hideAd(binding.bannerContainer);
    }

    /**
     * Releases the presenter and the panel, deletes the file at each replaceable asset's URL if it
     * exists, and then frees the renderer, menu and draft singletons.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        if (toolPanel != null) {
            toolPanel.release();
        }
        if (composition != null) {
            for (final MediaAsset asset : composition.getReplaceableAssets()) {
                File originFile = new File(composition.getUrl(asset));
                if (originFile.exists()) {
                    originFile.delete();
                }
                File renderFile = new File(composition.getUrl(asset));
                if (renderFile.exists()) {
                    renderFile.delete();
                }
            }
        }
        TextRenderer.getInstance().releaseBitmaps();
        EditMenuManager.getInstance().release();
        DraftManager.getInstance().release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed: loading is hidden and the exit dialog is shown instead of closing
        // right away.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissLoadingLater();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            showCustomExitDialog(exitConfirmListener);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Free templates, and VIP users, see the plain export label. Others see the VIP export
        // label plus the VIP logo. Header/footer templates override the label: names containing 片头
        // get the header text, others the footer text.
        if (isFree == 0) {
            binding.ivVipLogo.setVisibility(UserSession.getInstance().isVip() ? View.GONE : View.VISIBLE);
            if (UserSession.getInstance().isVip()) {
                binding.btnOutput.setText(R.string.me_output);
            } else {
                binding.btnOutput.setText(R.string.tv_vip_export);
            }
        } else {
            binding.ivVipLogo.setVisibility(View.GONE);
            binding.btnOutput.setText(R.string.me_output);
        }
        if ("flag_tail_template_tag".equals(categoryId)) {
            if (StringUtils2.hasText(templateName) && templateName.contains("片头")) {
                binding.btnOutput.setText(R.string.export_header);
            } else {
                binding.btnOutput.setText(R.string.export_footer);
            }
        }
        // Resumes the presenter that onStop paused.
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * The resolution row is looked up by id and may be absent, so its listener is set only when it
     * is found.
     */
    private void bindClickListeners() {
        binding.ivVideoPlay.setOnClickListener(this::onPlayClick);
        binding.btnOutput.setOnClickListener(this::onOutputClick);
        View tvResolution = binding.getRoot().findViewById(R.id.ll_resolution);
        if (tvResolution != null) {
            tvResolution.setOnClickListener(this::onResolutionClick);
        }
    }

    /**
     * Seeks to the entity's start only when the playhead is outside its range. E.g. start 2.0 and
     * duration 3 give 2,000,000–5,000,000 µs, so a playhead at 6,000,000 seeks to 2,000,000.
     * Requires composition to be set whenever toolPanel is.
     */
    private void selectTextEntity(VideoTextEntity entity) {
        if (entity == null) {
            return;
        }
        if (toolPanel != null) {
            long start = (long)(entity.getStartTime() * 1000000);
            long end = start + entity.getTimeRange().getDurationL() * 1000000;
            long current = toolPanel.getCurrentTime();
            if (current < start || current > end) {
                seekTo(start);
            }
            // The entity is stored as selected before the drag and transform views are shown and
            // repositioned, or hidden when the composition no longer holds it.
            selectedEntity = entity;
            TransformView transformView = getTransformView();
            DragLayout dragLayout = getDragLayout();
            //region entity
            if (composition.checkVideoTextIsExist(entity)) {
                // 显示控件并刷新位置
                if (dragLayout != null) {
                    dragLayout.setVisibility(View.VISIBLE);
                }
                if (transformView != null) {
                    transformView.setVisibility(View.VISIBLE);
                }
                updateEntityRect(entity);
            } else {
                // 隐藏控件
                if (dragLayout != null) {
                    dragLayout.setVisibility(View.INVISIBLE);
                }
                if (transformView != null) {
                    transformView.setVisibility(View.INVISIBLE);
                }
            }
            //endregion
            toolPanel.editEntity(entity);
        }
    }

    /**
     * Selects the asset and seeks to its segment's start. The popup is built for this asset on
     * each call, then shown 20 dp off the anchor view.
     */
    private void showCropPopup(View view, MediaAsset asset) {
        presenter.selectAsset(asset);
        selectedAsset = asset;
        AVCompositionTrackSegment segment = presenter.findSegment(asset);
        if (segment != null) {
            seekTo(segment.getTargetStartTimeUs());
        }
        // Any earlier popup is dismissed before the field is replaced, so only one is ever open.
        if (cropPopup != null) {
            cropPopup.dismiss();
        }
        cropPopup = ClickShapeBuilder.create()
            .setContentView(this, R.layout.crop_select_layout).
                setAnimationStyle(R.style.TopPopAnim).
                setOnViewCreatedListener((contentView, popupHelper) ->
                    bindCropPopup(asset, contentView, popupHelper)).
                setFocusable(true).apply();
        cropPopup.showAtAnchorView(view, 3, 0, 0, DensityUtils.dp2px(this, 20));

    }

    @Override
    public void initData() {
        super.initData();
        // The composition must exist before the setup calls below, all of which read it.
        composition = new TemplateMediaAssetsComposition(filePath);
        composition.isTemplate = true;
        int size = composition.getAssets().size();
        // Shortens neighbours joined by a matching transition: when asset i's tail type is not
        // none and equals asset i+1's header type, asset i loses tailDuration and asset i+1 loses
        // headerDuration. For example, durations 5 and 4 with tailDuration 1 and headerDuration
        // 0.5 become 4 and 3.5. Start times are kept.
        for (int index = 0; index < size; ) {
            MediaAsset asset = composition.getAssets().get(index);
            index++;
            if (index < size) {
                MediaAsset nextAsset = composition.getAssets().get(index);
                if (asset.videoTranslationPair.tail != MediaAsset.ClipTranslationType.none
                    && nextAsset.videoTranslationPair.header == asset.videoTranslationPair.tail) {
                    asset.range = new TimeRange(asset.range.getStartTime(),
                        asset.range.getDuration() - asset.videoTranslationPair.tailDuration);
                    nextAsset.range = new TimeRange(nextAsset.range.getStartTime(),
                        nextAsset.range.getDuration() - nextAsset.videoTranslationPair.headerDuration);
                }
            }
        }
        setupResolutionSelector();
        setupAdapters();
        setupLayoutManagers();
        // Runs last because it may start setupEditorCanvas, which needs the adapters and settings
        // built above.
        initResources();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        binding.ivClose.setOnClickListener(this::onExitClick);
        // Raised so these two views draw above the preview and its overlays.
        binding.viewCenterPosition.setZ(10);
        binding.ivAdd.setZ(10);
        // Touch handling on the video area is set up here, before any layout-dependent setup runs.
        setupTouchListeners(binding.rlVideo);
        bindClickListeners();
    }

    @Override
    public ActivityTemplateNewBinding createBinding() {
        return ActivityTemplateNewBinding.inflate(getLayoutInflater());
    }

    /**
     * Handles clicks passed through the base class by comparing the view with the play, export and
     * resolution views, and runs the same actions as the direct listeners.
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view == binding.ivVideoPlay) {
            if (toolPanel != null) {
                clearSelection();
                toolPanel.play();
            }
        } else if (view == binding.btnOutput) {
            startOutput();
        } else if (view == binding.getRoot().findViewById(R.id.ll_resolution)) {
            if (toolPanel != null) {
                binding.vResolution.toggleVisibility(toolPanel.getDuration());
            }
        }
    }

    /**
     * TemplatePlayer callbacks keep the play icon and the clock labels in step with playback.
     */
    @Override
    public void onPlaybackPaused() {
        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
    }

    @Override
    public void onPlaybackStarted() {
        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_pause);
    }

    @Override
    public void onPositionChanged(long startTime, long endTime) {
        binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(startTime / 1000)));
        binding.tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(endTime / 1000)));
    }

    /**
     * A change in the rectangle position rebinds the text list so its rows show current values.
     */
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
        binding.ivVideoPlay.setImageResource(R.drawable.icon_video_play);
    }
}
