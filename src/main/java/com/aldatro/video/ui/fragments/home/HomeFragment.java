/*
 * Drives the home screen: a paged grid of tool shortcuts, a horizontal list of saved drafts, a VIP
 * badge and a promotional gift animation. Tapping a tool runs onToolClick, which either routes
 * straight to another screen through ARouter or first opens a media picker and then builds a
 * composition, fills a static hand-off field or shows a popup before navigating. Drafts are read
 * from app settings on a background thread and shown on the main thread, on every resume and on a
 * RefreshDrafts event. Views are bound between onCreateView and onDestroyView, so late callbacks
 * check them for null.
 */
package com.aldatro.video.ui.fragments.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DateFormatter;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.adapter.MyViewPagerAdapter;
import com.aldatro.video.adapter.ToolAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.login.OneClickLoginManager;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CanParticipateActivityResponse;
import com.aldatro.video.model.CompressPopBean;
import com.aldatro.video.model.JumpEvent;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.model.ReloadHomeToolsEvent;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.ui.audiofx.AudioEditorManager;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.edit.VEditorActivity;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.VideoQualityResolver;
import com.aldatro.video.ui.edit.puzzle.PuzzleLayouts;
import com.aldatro.video.ui.edit.puzzle.PuzzleTemplatePopWindow;
import com.aldatro.video.ui.edit.puzzle.PuzzleUtils;
import com.aldatro.video.ui.edit.puzzle2.PuzzleLongActivity;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.bitmap.VideoSegmenter;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.musicalbum.MusicAlbumActivity;
import com.aldatro.video.ui.quickshear.QuickShearActivity;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.ImageSaver;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.SaveImageDialog;
import com.aldatro.video.widget.popwindow.AudioFormatPopup;
import com.aldatro.video.widget.popwindow.CompressPopWindow;
import com.aldatro.video.widget.popwindow.LevelPopWindow;
import com.aldatro.video.widget.popwindow.TimerPopWindow;
import com.meicam.sdk.NvsAVFileInfo;
import com.umeng.analytics.MobclickAgent;
import com.widget.GXViewPagerIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class HomeFragment extends JFTBaseFragment implements ToolAdapter.OnToolClickListener {

    /**
     * Gift animation for the promotion entry; refreshActivityEntry decides its visibility, and
     * onResume replays it only while it is already visible.
     */
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    /**
     * Holds one GridView page per group of tools; refreshToolGrid replaces its adapter and layout
     * params whenever the tool list changes.
     */
    @BindView(R.id.vp_grid)
    ViewPager vpGrid;

    /**
     * Page dots tied to vpGrid in refreshToolGrid, after each new adapter has been set.
     */
    @BindView(R.id.indicator)
    GXViewPagerIndicator indicator;

    @BindView(R.id.rv_drafts)
    RecyclerView rvDrafts;

    @BindView(R.id.iv_logo)
    ImageView ivLogo;

    /**
     * Shown only while userManager.isReady() is false; updated on resume and on login or pay
     * events.
     */
    @BindView(R.id.iv_vip)
    ImageView ivVip;

    @BindView(R.id.iv_arrow_right)
    ImageView ivArrowRight;

    /**
     * Drafts section container; hidden when there are no drafts, and null-checked in showDrafts
     * because the background load can finish after onDestroyView has unbound the views.
     */
    @BindView(R.id.ll_daogao)
    LinearLayout llDaogao;

    @BindView(R.id.tv_drafts_size)
    TextView tvDraftsSize;

    /**
     * Gets press feedback in initViews.
     */
    @BindView(R.id.ll_chuangzuo)
    View llChuangzuo;

    /**
     * Created in initDraftsList; it is null until initData runs, which is why showDrafts checks it
     * before use.
     */
    private RecyclerAdapter<AllTemplateBean.TemplateItem> draftsAdapter;

    /**
     * Last tool list the grid was built from; it starts as an empty list, so the first
     * refreshToolGrid builds the pager unless the fresh list is empty as well.
     */
    private List<ToolCell> toolCells = Collections.emptyList();

    /**
     * Picks one media item, wraps it in a single-asset template composition, saves that as JSON
     * and opens the editor with an initial tool preselected. The picked duration in milliseconds
     * is divided by 1000 for the asset's time range, so 3500 ms becomes a range of 0 to 3.5
     * seconds.
     */
    private void openImageToTemplateEditor() {
        MediaFileUtils.pickMedia(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    String imagePath = result.get(0).getLocalPath();
                    MediaAsset mediaAsset = new MediaAsset(imagePath, new TimeRange(0.0, result.get(0).getDuration() / 1000f), null);
                    mediaAsset.setOriginPath(result.get(0).getRealPath());
                    TemplateMediaAssetsComposition mediaAssetsComposition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
                    // Without dimensions no aspect ratio can be derived, so nothing is saved and
                    // the editor is not opened.
                    if (mediaAsset.getDimension() == null) {
                        return;
                    }
                    // The float cast avoids integer division: 1080 over 1920 gives 0.5625 rather
                    // than 0.
                    mediaAssetsComposition.customRatio = (float) mediaAsset.getDimension().getWidth() / mediaAsset.getDimension().getHeight();
                    mediaAssetsComposition.getAssets().add(mediaAsset);
                    // Saved before navigating, since only the editor directory is passed along
                    // with the route.
                    CompositionHistoryManager.Companion.getInstance().saveCompositionJson(mediaAssetsComposition);
                    ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                            .withString("type_template_file", mediaAssetsComposition.editorDirectory)
                            .withInt("tools_init_selected", 109)
                            .navigation();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Rebuilds the tool pager from the current tool list, skipping all work when the list equals
     * the one already shown. Each page holds spanCount times 3 tools, with spanCount read from an
     * integer resource; with a span count of 4 a page holds 12, and 25 tools need ceil(25 / 12) =
     * 3 pages.
     */
    private void refreshToolGrid() {
        List<ToolCell> toolCells = VevEditBean.getInstance().getMainDefaultToolCells2(getContext());
        // Relies on List.equals, so ToolCell equality decides whether a ReloadHomeToolsEvent
        // actually rebuilds the grid.
        if (this.toolCells.equals(toolCells)) {
            return;
        }
        this.toolCells = toolCells;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<View> viewList = new ArrayList<>();
        int spanCount = getResources().getInteger(2131361792);
        int itemCount = spanCount * 3;
        // Multiplying by 1.0 forces floating division so ceil rounds a partial last page up; with
        // zero tools this gives 0 pages and the pager gets an adapter with no views.
        int dataTotalPages = (int) Math.ceil(toolCells.size() * 1.0 / itemCount);
        for (int i = 0; i < dataTotalPages; i++) {
            GridView gridView = (GridView) inflater.inflate(2131493243, vpGrid, false);
            // Every page's adapter receives the whole tool list together with its page index i.
            ToolAdapter toolAdapter = new ToolAdapter(getContext(), toolCells, i, this);
            gridView.setAdapter(toolAdapter);
            viewList.add(gridView);
        }
        vpGrid.setAdapter(new MyViewPagerAdapter(viewList));
        // The pager is fixed at 307 dp tall, converted to pixels for this screen's density, with
        // 10 dp margins on both sides.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 307, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        int leftAndRightMargin = DensityUtils.dp2px(JFTBaseApplication.instance, 10);
        params.setMargins(leftAndRightMargin, 0, leftAndRightMargin, 0);
        vpGrid.setLayoutParams(params);
        // Called after setAdapter so the indicator binds to the new page count.
        indicator.setUpWidthViewPager(vpGrid);
    }

    private void openAlbumPicker() {
        // Uses request code 10010, which this fragment's onActivityResult does not handle.
        MediaFileUtils.openAlbum((JFTBaseActivity) getActivity(), 10010);
    }

    /**
     * Sets up the horizontal drafts list; each row shows a type badge, a thumbnail and an update
     * time, and a tap opens the editor that matches the draft's type.
     */
    private void initDraftsList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDrafts.setLayoutManager(linearLayoutManager);
        draftsAdapter = new RecyclerAdapter<AllTemplateBean.TemplateItem>(getActivity(), new int[]{2131493054}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, AllTemplateBean.TemplateItem item) {
                // Plain editor drafts of type 0 carry no badge; typeLabel also returns an empty
                // string for 0 and for any unknown type.
                helper.setVisible(2131297139, item.type != 0);
                helper.setText2(2131297139, typeLabel(item.type));

                // The signature is the current time and disk caching is off, so each bind builds a
                // new cache key and reloads the thumbnail from item.thumbnailImg instead of
                // reusing an older cached image.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(2131231727)
                        .error(2131231727)
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                // The target only overrides onResourceReady, so the row's image view is set only
                // once a drawable has been delivered.
                com.bumptech.glide.Glide.with(HomeFragment.this.getContext()).load(item.thumbnailImg)
                        .apply(options).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                ((ImageView) helper.getView(2131297949)).setImageDrawable(resource);
                            }
                        });
                // createTime is taken as epoch milliseconds by the Date constructor.
                helper.setText2(R.id.tv_time, "更新于" + DateFormatter.formatDate(new Date(item.createTime)));
                helper.getRootView().setOnClickListener(v -> {
                    // The tap passes through onViewClick first; then the draft type picks the
                    // route, and each route receives the draft's templateFolder. Types outside 0
                    // to 5 navigate nowhere.
                    onViewClick(v);
                    switch (item.type) {
                        case 0: {
                            ARouter.getInstance().build("/ui/edit/ActivityVEditor").withString("type_template_file", item.templateFolder).navigation();
                            break;
                        }
                        case 1: {
                            ARouter.getInstance().build("/ui/edit/BookEditorActivity").withString("type_template_file", item.templateFolder).navigation();
                            break;
                        }
                        case 2: {
                            ARouter.getInstance().build("/ui/edit/ActivityPuzzle").withString("type_template_file", item.templateFolder).navigation();
                            break;
                        }
                        case 3: {
                            ARouter.getInstance().build("/ui/musicalbum/MusicAlbumActivity").withString("templateFolder", item.templateFolder).navigation();
                            break;
                        }
                        // Text-video drafts need VIP: a non-VIP user is sent to the VIP page
                        // instead. If the activity is null the check is skipped and the route
                        // still opens.
                        case 4: {
                            JFTBaseActivity activity = (JFTBaseActivity) HomeFragment.this.getActivity();
                            if (activity != null && !activity.userManager.isVip()) {
                                activity.showVipPage(null);
                                return;
                            }
                            ARouter.getInstance().build("/ui/textVideo/TextVideoEditActivity")
                                    .withBoolean("isFromDraft", true)
                                    .withString("templateFolder", item.templateFolder).navigation();
                            break;
                        }
                        case 5: {
                            ARouter.getInstance().build("/ui/edit/ActivityPuzzleImg").withString("type_template_file", item.templateFolder).navigation();
                            break;
                        }
                    }
                });
            }

            private String typeLabel(int type) {
                switch (type) {
                    case 1:
                        return "书单视频";
                    case 2:
                        return "视频拼图";
                    case 3:
                        return "音乐相册";
                    case 4:
                        return "文字成片";
                    case 5:
                        return "图片拼接";
                }
                return "";
            }
        };
        rvDrafts.setAdapter(draftsAdapter);
    }

    /**
     * Created once in initPopups; its chosen level goes to ConvertFileManager.exportAs together
     * with gifMedia.
     */
    private LevelPopWindow imageDurationPopup;

    /**
     * Recreated on every showFrameRatePopup call so its listener captures the latest image
     * selection.
     */
    private TimerPopWindow frameRatePopup;

    private CompressPopWindow compressPopup;

    /**
     * Video picked by the GIF tool; assigned before imageDurationPopup is shown and read when a
     * duration is chosen.
     */
    private LocalMedia gifMedia;

    /**
     * Video picked by the compress tool; assigned before compressPopup is shown and read by
     * onCompressSelected.
     */
    private LocalMedia compressMedia;

    private void initPopups() {
        imageDurationPopup = new LevelPopWindow(getContext(), level -> onImageDurationSelected(level));
        compressPopup = new CompressPopWindow(getContext(), (compressPopBean, isRetainMoreAudio) -> onCompressSelected(compressPopBean, isRetainMoreAudio));
    }

    /**
     * Builds a composition in which each picked image lasts one frame, writes it to
     * composition.json in a new editor directory and opens the video editor on it. Any exception
     * is logged under showImgToVideo and the editor is not opened.
     */
    private void exportImagesToVideo(ArrayList<String> selectMedia, int frameRate) {
        try {
            MediaAssetsComposition mediaAssetsComposition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
            List<MediaAsset> assets = mediaAssetsComposition.getAssets();
            float interval = 1.0f / frameRate;
            // every image is shown for one frame
            long startMS = (long) (1.0 / frameRate * 1000.0 * 1000.0);
            for (String path : selectMedia) {
                MediaAsset newMediaAsset = new MediaAsset(path, TimelineUtils.getDefaultTimeRange(path), mediaAssetsComposition.editorDirectory);
                // Each asset's range is reset to start at 0 and last one frame, replacing the
                // default range from TimelineUtils.
                newMediaAsset.range = TimeRange.fromMicrosecond(0L, startMS);
                assets.add(newMediaAsset);
            }
            // The ratio comes from the first image only, so the selection must not be empty;
            // showFrameRatePopup proceeds only with a non-empty list.
            mediaAssetsComposition.customRatio = mediaAssetsComposition.quality.applyRatio(mediaAssetsComposition.getAssets().get(0).getDimension());
            mediaAssetsComposition.setOriginCustomRatio(mediaAssetsComposition.customRatio);
            // The zoom factor grows with frame rate: interval is 1 / 25 = 0.04 s at 25 fps, giving
            // 5 / 0.04 = 125.
            mediaAssetsComposition.pixelPerMicrosecondFactor = 5f / interval;
            JsonObject jsonComposition = (JsonObject) mediaAssetsComposition.toJson();
            String jsonFile = FileUtils.joinPaths(mediaAssetsComposition.editorDirectory, "composition.json");
            // Added to the JSON by hand after toJson, alongside the serialized composition.
            jsonComposition.addProperty("pixelPerMicrosecondFactor", mediaAssetsComposition.pixelPerMicrosecondFactor);
            // An existing file is deleted first so the new JSON fully replaces it.
            if (new File(jsonFile).exists()) {
                new File(jsonFile).delete();
            }
            FileUtils.writeStringToFile(jsonFile, jsonComposition.toString());
            ARouter.getInstance().build("/ui/edit/ActivityVEditor").withString("type_template_file", mediaAssetsComposition.editorDirectory).navigation();
        } catch (Exception e) {
            LogUtils.error("showImgToVideo", e.getMessage());
        }
    }

    private void onImageDurationSelected(int duration) {
        // Reads gifMedia, which the GIF tool's picker sets before this popup can appear.
        ConvertFileManager.getInstance().exportAs((JFTBaseActivity) getActivity(), gifMedia.getLocalPath(), duration);
    }

    private void onCompressSelected(CompressPopBean compressPopBean, boolean isRetainMoreAudio) {
        ConvertFileManager.getInstance().compressVideo((JFTBaseActivity) getActivity(), compressMedia, compressPopBean, isRetainMoreAudio);
    }

    /**
     * Receives a path from AudioFormatPopup and passes it to
     * ConvertFileManager.pickAndExtractAudio; on success the output goes to MediaUtils2.shareFile,
     * on error a string resource is shown as a toast, and both outcomes call onLoginStateChanged.
     */
    private void handleExportedFile(String path) {
        ConvertFileManager.pickAndExtractAudio((JFTBaseActivity) getActivity(), path, new ConvertFileManager.ResultCallback() {
            @Override
            @SuppressLint("IntentReset")
            public void onSuccess(LocalMedia localMedia, String outPath) {
                MediaUtils2.shareFile(outPath, "");
                onLoginStateChanged();
            }

            @Override
            public void onError(LocalMedia localMedia, String err) {
                showToast2(getResources().getString(2131886658));
                onLoginStateChanged();
            }
        });
    }

    /**
     * Turns the chosen puzzle layout of rects into a composition, saves it through the history
     * manager and opens the puzzle editor on its directory.
     */
    private void openPuzzleEditor(Rect[][] rects) {
        TemplateMediaAssetsComposition composition = PuzzleUtils.createComposition((JFTBaseActivity) getActivity(), rects);
        CompositionHistoryManager.Companion.getInstance().saveComposition(composition, null, true);
        ARouter.getInstance().build("/ui/edit/ActivityPuzzle").withString("type_template_file", composition.editorDirectory).navigation();
    }

    /**
     * Reads the saved draft list from app settings and never returns null: a missing object or
     * item list is replaced by an empty one. Called on a background thread by loadDraftsAsync.
     */
    private AllTemplateBean loadDraftTemplates() {
        AllTemplateBean item = JFTBaseApplication.instance.getSettings().getObject("templateAllItem", AllTemplateBean.class);
        if (null == item) {
            item = new AllTemplateBean();
        }
        if (null == item.items) {
            item.items = new ArrayList<>();
        }

        // drafts of type 6 are not listed on the home page
        Iterator<AllTemplateBean.TemplateItem> iter = item.items.iterator();
        AllTemplateBean.TemplateItem templateItem;
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (iter.hasNext()) {
            templateItem = iter.next();
            if (templateItem.type == 6)
                iter.remove();
        }
        return item;
    }

    /**
     * Touches views, so it must run on the main thread; loadDraftsAsync posts it there.
     */
    private void showDrafts(AllTemplateBean allTemplateBean) {
        if (null != draftsAdapter) {
            draftsAdapter.replaceData(allTemplateBean.items);
        }
        // Returns before touching the section when the views are unbound, although the adapter
        // above has already received the data.
        if (null == llDaogao) return;
        if (null != allTemplateBean.items && allTemplateBean.items.size() > 0) {
            llDaogao.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the count into text such as "3"; passing
            // the int straight to setText would be read as a resource id.
            tvDraftsSize.setText("" + allTemplateBean.items.size());
        } else {
            llDaogao.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the background thread started by refreshDrafts: the settings read happens there, and
     * only the view update is posted to the main thread.
     */
    private void loadDraftsAsync() {
        AllTemplateBean item = loadDraftTemplates();
        MainThreadHelper.getInstance().runOnMain(() -> {
            showDrafts(item);
        });
    }

    /**
     * Order matters: popups must exist before any tool tap can show them, and the drafts adapter
     * is created here before showDrafts fills it.
     */
    @Override
    public void initData() {
        super.initData();
        if (getContext() != null) {
            // getResources needs an attached context, hence the check around the tint.
            MediaUtils2.tintDrawable(ivArrowRight.getDrawable(), getResources().getColorStateList(2131099771));
        }
        AudioEditorManager.getInstance().initApiKey();
        initPopups();
        refreshToolGrid();
        initDraftsList();
        refreshActivityEntry();
    }

    /**
     * Hides the base title bar, sets the status bar style and adds press feedback to llChuangzuo.
     */
    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
        KeyframeEditor.setPressFeedback(llChuangzuo);
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493140, null);
    }

    /**
     * Ignores rapid repeat taps per view id, records usage of the tool type, then dispatches on
     * the tool's type code. A type with no case reaches default and does nothing beyond the usage
     * record.
     */
    @Override
    public void onToolClick(View view, ToolCell toolCell) {
        if (ClickGuard.isFastClick(view.getId()))
            return;
        int type = toolCell.type;
        VevEditBean.getInstance().statisticsFunc(getContext(), type);
        switch (type) {
            case 1:
                // Any number of images may be picked; their local paths go to the frame-rate
                // popup, which ends in exportImagesToVideo.
                MediaFileUtils.pickImage(getActivity(), Integer.MAX_VALUE, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> data) {
                        if (data != null && data.size() > 0) {
                            ArrayList<String> path = new ArrayList<>();
                            for (LocalMedia item : data) {
                                path.add(item.getLocalPath());
                            }
                            showFrameRatePopup(path);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case 5:
                MediaFileUtils.pickVideo(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            compressMedia = result.get(0);
                            // compressMedia is stored before the popup opens, since
                            // onCompressSelected reads it later.
                            compressPopup.showAtBottom(2131492967);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 6:
                new AudioFormatPopup(getActivity(), path -> handleExportedFile(path)).showAtBottom(2131493140);
                break;
            case 7:
                MobclickAgent.onEventObject(getActivity(), "MAKE_GIF", null);
                MediaFileUtils.pickVideo(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            gifMedia = result.get(0);
                            imageDurationPopup.showAtBottom(2131492967);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 11:
                // With RECORD_AUDIO already granted the recorder history opens at once; otherwise
                // checkPermissions asks and runs the same navigation as its callback.
                if (ContextCompat.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    checkPermissions("音频录制需要打开录音权限，永久拒绝需要手动开启！",
                            () -> ARouter.getInstance().build("/ui/func/VideoRecorderHistoryActivity").navigation(),
                            "android.permission.RECORD_AUDIO");
                } else {
                    ARouter.getInstance().build("/ui/func/VideoRecorderHistoryActivity").navigation();
                }
                break;
            case 12:
                // Only the first picked item's local path is passed on as videoUrl.
                openVideoPicker("/ui/other/ExtractImgActivity", 1);
                break;
            case 13:
                ARouter.getInstance().build("/ui/img/SignActivity").navigation();
                break;
            case 17:
                MediaFileUtils.pickImage(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> data) {
                        if (data != null && data.size() > 0) {
                            // The segmentation result arrives through a callback; showSegmentation
                            // opens the save dialog only when a foreground bitmap was produced.
                            ImageSegmenter.getInstance().segmentFromUrl((JFTBaseActivity) getActivity(), data.get(0).getLocalPath(), mlImageSegmentation -> showSegmentation(mlImageSegmentation));
                        }
                    }

                    private void showSegmentation(MLImageSegmentation mlImageSegmentation) {
                        if (mlImageSegmentation.foreground != null) {
                            SaveImageDialog dialog = new SaveImageDialog(getActivity());
                            dialog.setBitmap(mlImageSegmentation.foreground);
                            dialog.setCallback(new SaveImageDialog.SaveImageCallback() {
                                // the dialog's second button opens the ID photo screen
                                @Override
                                public void onCancel() {
                                    ARouter.getInstance().build("/ui/img/LicencePhotoActivity").navigation();
                                }

                                @Override
                                public void save() {
                                    ImageSaver.saveToAlbum(getActivity(), mlImageSegmentation.foreground);
                                    showToast2("保存成功, 请至相册查看");
                                }
                            });
                            dialog.show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 18:
                ARouter.getInstance().build("/ui/HWImageEditRenderActivity").navigation(getActivity());
                break;
            case 20:
                ARouter.getInstance().build("/ui/same/FaceMagicActivity").navigation();
                break;
            case 21:
                ARouter.getInstance().build("/ui/same/MultTextAudioActivity").navigation();
                break;
            case 22:
                ARouter.getInstance().build("/ui/same/AudioTextActivity").navigation();
                break;
            case 23:
                ARouter.getInstance().build("/ui/same/ImageEffectsActivity").navigation();
                break;
            case 24:
                ARouter.getInstance().build("/ui/book/BookTemplateActivity").navigation();
                break;
            case 25:
                ARouter.getInstance().build("/ui/teleprompter/TeleprompterActivity").withBoolean("Flag_open_camera", true).navigation();
                break;
            case 26:
                openVideoFrameCrop();
                break;
            case 27:
                openAlbumPicker();
                break;
            case 28:
                MediaFileUtils.pickVideo(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            VideoSegmenter.getInstance().segmentVideo(result.get(0).getRealPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 29:
                startImageFix();
                break;
            case 30:
                startFaceMask();
                break;
            case 31:
                new PuzzleTemplatePopWindow(getActivity(), rects -> openPuzzleEditor(rects))
                        .showAtBottom(2131493140);
                break;
            case 32:
                MediaFileUtils.pickMedia(getActivity(), Integer.MAX_VALUE, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> data) {
                        // A null list throws inside the loop and is only logged; an empty one
                        // still opens the music album with no paths. The static field carries the
                        // paths to MusicAlbumActivity and is filled before navigating.
                        try {
                            ArrayList<String> path = new ArrayList<>();
                            for (LocalMedia item : data) {
                                path.add(item.getLocalPath());
                            }
                            MusicAlbumActivity.pendingAssetPaths = path;
                            ARouter.getInstance().build("/ui/musicalbum/MusicAlbumActivity").navigation();
                        } catch (Exception e) {
                            LogUtils.exception(tag, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case 33:
                requestAudioStoragePermission();
                break;
            case 34:
                ARouter.getInstance().build("/ui/script/WordScriptActivity").navigation();
                break;
            case 35:
                ARouter.getInstance().build("/ui/textVideo/TextVideoActivity").navigation();
                break;
            case 36: {
                // Starts the image puzzle editor from a single-cell 1 by 1 grid without opening
                // any picker.
                MediaAssetsComposition composition = PuzzleUtils.createComposition((JFTBaseActivity) getActivity(),
                        PuzzleLayouts.getInstance().createUniformGrid(1, 1));
                ARouter.getInstance().build("/ui/edit/ActivityPuzzleImg").withString("type_template_file", composition.editorDirectory).navigation();
                break;
            }
            case 37:
                openMosaicEditor();
                break;
            case 38: {
                DataCache cache = new DataCache();
                // without VIP the quick shear can only be tried a few times
                if (!UserSession.getInstance().isReady() && cache.getInt("quick_shear_times_key") > 2) {
                    showToast2("试用次数已用完，请升级VIP后无限使用");
                    return;
                }
                MediaFileUtils.pickVideo(getActivity(), Integer.MAX_VALUE, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> data) {
                        try {
                            ArrayList<String> path = new ArrayList<>();
                            for (LocalMedia item : data) {
                                path.add(item.getLocalPath());
                            }
                            // The count rises only after videos were picked, and it rises for
                            // every user, including those for whom the limit is not checked.
                            cache.putInt("quick_shear_times_key", cache.getInt("quick_shear_times_key") + 1);
                            QuickShearActivity.assetPaths = path;
                            // Opened for a result with QuickShearActivity.requestCode, after the
                            // picked paths are stored in its static field.
                            ARouter.getInstance().build("/ui/quickshear/QuickShearActivity").navigation(getActivity(), QuickShearActivity.requestCode);
                        } catch (Exception e) {
                            LogUtils.exception(tag, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            }
            case 39:
                openImageToTemplateEditor();
                break;
            case 40:
                ARouter.getInstance().build("/ui/func/AIDrawActivity").navigation();
                break;
            case 41:
                // Up to 9 images with the camera entry turned off; the paths reach
                // PuzzleLongActivity through a static field set before navigating.
                MediaFileUtils.pickImagesWithConfig(getActivity(), 9, true, builder -> builder.setCameraEnabled(false), new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> data) {
                        try {
                            ArrayList<String> path = new ArrayList<>();
                            for (LocalMedia item : data) {
                                path.add(item.getLocalPath());
                            }
                            PuzzleLongActivity.selectedImagePaths = path;
                            ARouter.getInstance().build("/ui/func/PuzzleLongActivity").navigation();
                        } catch (Exception e) {
                            LogUtils.exception(tag, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case 42:
                ARouter.getInstance().build("/ui/func/AudioAccompanyActivity").navigation();
                break;
            default:
                break;
        }
    }

    /**
     * Picks one video, grabs its middle frame off the main thread, then opens the cropper on that
     * frame with request code 10021. onResult checks the file on the main thread, extractFrame
     * runs on the app executor, and startCrop is posted back to the main thread.
     */
    private void openVideoFrameCrop() {
        MediaFileUtils.pickVideo(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            private void startCrop(LocalMedia media, String framePath, String outputPath) {
                // Runs before the activity check, so it happens even when the fragment has been
                // detached by the time the frame is ready.
                onLoginStateChanged();
                if (getActivity() != null) {
                    ImageCropper.Companion cropper = ImageCropper.Companion;
                    // The video's real path is stored on the cropper before cropping starts on the
                    // extracted frame image.
                    cropper.setLastCropPath(media.getRealPath());
                    cropper.startCrop(getActivity(), framePath, outputPath, 10021);
                }
            }

            private void extractFrame(LocalMedia media, NvsAVFileInfo info) {
                // the frame in the middle of the video is used
                String framePath = FileUtils.saveImageWithPrefix(MediaFileHelper.getFrameBitmap(media.getRealPath(), info.getDuration() / 2L),
                        "crop_img");
                // The output path is fixed, so each crop writes over the previous result.
                String outputPath = FileUtils.getTmpDownloadDir() + "imgs/crop_imgimgPathResult.jpg";
                MainThreadHelper.getInstance().runOnMain(() -> startCrop(media, framePath, outputPath));
            }

            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    // An empty result throws here and is only logged by the catch below.
                    LocalMedia media = result.get(0);
                    NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(media.getRealPath());
                    if (info == null) {
                        showToast2("视频格式不支持，请重新选择");
                        return;
                    }
                    // The loading indicator is shown before the frame extraction is handed to the
                    // executor.
                    showLoading(BaseEditHandler.LoadingType.NONE);
                    JFTBaseApplication.instance.getExecutor().execute(() -> extractFrame(media, info));
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Same single-asset setup as openImageToTemplateEditor, plus one mosaic layer spanning the
     * whole duration, then opens the editor with preselected tool and sub-tool values.
     */
    private void openMosaicEditor() {
        MediaFileUtils.pickMedia(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(List<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    String imagePath = result.get(0).getLocalPath();
                    MediaAsset mediaAsset = new MediaAsset(imagePath, new TimeRange(0.0, result.get(0).getDuration() / 1000f), null);
                    mediaAsset.setOriginPath(result.get(0).getRealPath());
                    TemplateMediaAssetsComposition mediaAssetsComposition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
                    if (mediaAsset.getDimension() == null) {
                        return;
                    }
                    mediaAssetsComposition.customRatio = (float) mediaAsset.getDimension().getWidth() / mediaAsset.getDimension().getHeight();
                    mediaAssetsComposition.getAssets().add(mediaAsset);
                    // The mosaic is a shape asset with an empty path and the same 0-to-duration
                    // range as the picked media.
                    MediaAsset mosaicMediaAsset = new MediaAsset("",
                            new TimeRange(0.0, result.get(0).getDuration() / 1000f), mediaAssetsComposition.editorDirectory, MediaAsset.AssetType.SHAPE);
                    LayerAssetComposition mosaic = new MosaicLayer(mosaicMediaAsset, false);
                    // Layer size depends on orientation: a 1920 by 1080 asset has a ratio of about
                    // 1.78, above 1.0, so its size is (0.1, 0.4); a portrait or square asset gets
                    // (0.4, 0.1).
                    if (mediaAssetsComposition.customRatio > 1.0) {
                        mosaic.size = new Point(0.1, 0.4);
                    } else {
                        mosaic.size = new Point(0.4, 0.1);
                    }
                    MediaAsset.Metadata metadata = mosaic.asset.metadata;
                    metadata.scaleX = 3f;
                    metadata.center = new Point(0.72, 0.94);
                    ((List) mediaAssetsComposition.mosaics).add(mosaic);
                    CompositionHistoryManager.Companion.getInstance().saveCompositionJson(mediaAssetsComposition);
                    ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                            .withString("type_template_file", mediaAssetsComposition.editorDirectory)
                            .withInt("tools_init_selected", 12)
                            .withInt("tools_init_second_selected", 56)
                            .navigation();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Lets the user pick media for editing; local and real paths reach VEditorActivity through a
     * static field, and the first item's path decides the type_radio value. An empty pick throws
     * at path.get(0) and is only logged, after pendingMedia has already been set to the empty
     * list.
     */
    private void openVideoEditor() {
        MediaFileUtils.pickEditMedia(getActivity(), new ArrayList<>(), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> data) {
                try {
                    ArrayList<LocalMedia.DeliveryModel> path = new ArrayList<>();
                    for (LocalMedia item : data) {
                        path.add(new LocalMedia.DeliveryModel(item.getLocalPath(), item.getRealPath()));
                    }
                    VEditorActivity.pendingMedia = path;
                    String type = VideoQualityResolver.Companion.resolveQuality(path.get(0).localPath);
                    ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                            .withString("type_radio", type)
                            .navigation();
                } catch (Exception e) {
                    LogUtils.exception(tag, e);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Starts one-click login only when the user is not logged in and userManager reports ready; in
     * every other state it returns without doing anything. Called after a pay-success event.
     */
    private void openVipCenter() {
        if (userManager.isLoggedIn())
            return;
        if (!userManager.isReady())
            return;
        OneClickLoginManager.getInstance().startOneClickLogin((JFTBaseActivity) getActivity());
    }

    /**
     * Used when the frame-rate popup's custom option is chosen. Empty or non-numeric input only
     * shows a toast, and so does a number below 1. A positive number goes to exportImagesToVideo.
     */
    private void showFrameRateInput(ArrayList<String> selectMedia) {
        InputDialog dialog = new InputDialog(getContext(), new InputDialog.InputCallback() {
            @Override
            public void sure(String text) {
                try {
                    if (TextUtils.isEmpty(text)) {
                        showToast2("请输入合法数字");
                        return;
                    }
                    // A number beyond int range, such as 99999999999, throws NumberFormatException
                    // and lands in the catch with the same toast.
                    int num = Integer.parseInt(text);
                    if (num <= 0) {
                        showToast2("请输入合法数字");
                        return;
                    }
                    exportImagesToVideo(selectMedia, num);
                } catch (Exception e) {
                    showToast2("请输入合法数字");
                }
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.INPUT, false);
        dialog.setHeadingText("帧率");
        dialog.setInputHint("请输入每秒帧数");
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.show();
    }

    /**
     * A null or empty selection shows nothing. The popup's chosen value is used directly as the
     * frame rate, while its reset action opens the custom input dialog instead.
     */
    private void showFrameRatePopup(ArrayList<String> selectMedia) {
        if (selectMedia != null && !selectMedia.isEmpty()) {
            frameRatePopup = new TimerPopWindow(getContext(), new TimerPopWindow.TimerListener() {
                @Override
                public void onTimeSelected(int time) {
                    exportImagesToVideo(selectMedia, time);
                }

                @Override
                public void onReset() {
                    showFrameRateInput(selectMedia);
                }
            });
            frameRatePopup.showAtBottom(2131493140);
        }
    }

    /**
     * Pay success and login success both refresh the VIP badge and the promotion entry; only pay
     * success also calls openVipCenter. RefreshDrafts reloads drafts, and ReloadHomeToolsEvent
     * rebuilds the grid only if the tool list changed.
     */
    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof RefreshPaySuccessRelatedViewEvent) {
            ivVip.setVisibility(userManager.isReady() ? View.GONE : View.VISIBLE);
            refreshActivityEntry();
            openVipCenter();
        } else if (event instanceof RefreshLoginSuccessRelatedViewEvent) {
            ivVip.setVisibility(userManager.isReady() ? View.GONE : View.VISIBLE);
            refreshActivityEntry();
        } else if (event instanceof RefreshDrafts) {
            refreshDrafts();
        } else if (event instanceof ReloadHomeToolsEvent) {
            refreshToolGrid();
        }
    }

    /**
     * Handles only the audio picker result: request code 10012 matches openAudioSelect, and result
     * code 1008 with non-null data carries the chosen audio's FileInfo, which opens the audio
     * editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10012 && resultCode == 1008) {
            if (intent == null)
                return;
            MediaFileHelper.FileInfo audioInfo = (MediaFileHelper.FileInfo) intent.getSerializableExtra("audioInfo");
            AudioEditorManager.getInstance().openEditor(getContext(), audioInfo);
        }
    }

    /**
     * Moves the settings read off the main thread; loadDraftsAsync then posts the view update
     * back.
     */
    @SuppressLint("SetTextI18n")
    private void refreshDrafts() {
        MainThreadHelper.getInstance().runOnBackground(() -> loadDraftsAsync());
    }

    /**
     * Keeps the binding made in onCreateView so onDestroyView can release it.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding needs the root view returned by super, so it comes after the super call.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, which is why later callbacks such as
        // showDrafts and the promotion request check their views before use.
        unbinder.unbind();
    }

    /**
     * Refreshes what can change while another screen is on top: drafts, the VIP badge and the
     * promotion entry. The gift animation is replayed here only if already visible;
     * refreshActivityEntry may also show and play it once its request succeeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDrafts();
        ivVip.setVisibility(userManager.isReady() ? View.GONE : View.VISIBLE);
        refreshActivityEntry();
        if (animationView != null && animationView.getVisibility() == View.VISIBLE) {
            playGiftAnimation();
        }
    }

    /**
     * Bound to five view ids: two post JumpEvent(3) over EventBus, one opens a tutorial web page,
     * one opens the VIP page and one starts the video editing flow after a storage permission
     * check.
     */
    @OnClick({2131296607, 2131297130, 2131297159, 2131297315, 2131297421})
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case 2131297421:
                requestVideoStoragePermission();
                break;
            case 2131296607:
            case 2131297130:
                org.greenrobot.eventbus.EventBus.getDefault().post(new JumpEvent(3));
                break;
            case 2131297159:
                ARouter.getInstance().build("/ui/other/WebActivity").withString("loadUrl", "http://videoapp.example/course/android.html")
                        .withString("title", "教程")
                        .navigation();
                break;
            case 2131297315:
                JFTBaseActivity activity = (JFTBaseActivity) getActivity();
                if (activity != null) {
                    activity.showVipPage("首页");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for write storage plus the granular media read permissions, and opens audio selection
     * in the callback.
     */
    private void requestAudioStoragePermission() {
        checkPermissions("音频创作需要存储权限，用于存储导出后的创作结果", () -> openAudioSelect(),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", // android 13
                "android.permission.READ_MEDIA_VIDEO", // android 13
                "android.permission.READ_MEDIA_AUDIO"); // android 13
    }

    /**
     * Opened for a result with request code 10012, which onActivityResult handles.
     */
    private void openAudioSelect() {
        ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                .withInt("selectedType", 0)
                .withInt("selectFrom", 1)
                .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                .navigation(getActivity(), 10012);
    }

    /**
     * However many items selectMax allows, only the first picked item's local path is forwarded to
     * the target route as videoUrl.
     */
    private void openVideoPicker(String target, int selectMax) {
        MediaFileUtils.pickMedia(getActivity(), selectMax, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    String videoPath = result.get(0).getLocalPath();
                    ARouter.getInstance().build(target).withString("videoUrl", videoPath).navigation();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the image fix screen with one picked image's local path; a cancelled or empty pick
     * does nothing.
     */
    private void startImageFix() {
        MediaFileUtils.pickImage(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    String imagePath = result.get(0).getLocalPath();
                    ARouter.getInstance().build("/ui/edit/func/ImageFixActivity").withString("imageUrl", imagePath).navigation();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Same single-asset composition setup as openImageToTemplateEditor, plus a face mask effect,
     * then opens the editor with an initial tool set.
     */
    private void startFaceMask() {
        MediaFileUtils.pickMedia(getActivity(), 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    String imagePath = result.get(0).getLocalPath();
                    MediaAsset mediaAsset = new MediaAsset(imagePath, new TimeRange(0.0, result.get(0).getDuration() / 1000f), null);
                    mediaAsset.setOriginPath(result.get(0).getRealPath());
                    TemplateMediaAssetsComposition mediaAssetsComposition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
                    if (mediaAsset.getDimension() == null) {
                        return;
                    }
                    mediaAssetsComposition.customRatio = (float) mediaAsset.getDimension().getWidth() / mediaAsset.getDimension().getHeight();
                    mediaAssetsComposition.getAssets().add(mediaAsset);
                    VideoEffects effects = new VideoEffects();
                    effects.faceMask = new VideoEffects.FaceMask(true);
                    // The effect range runs from 0 to getCompositedTime(), so it covers the asset
                    // as placed in the composition.
                    effects.range = new TimeRange(0.0, mediaAsset.getCompositedTime());
                    effects.type = VideoEffects.EffectsType.faceMask;
                    mediaAssetsComposition.getEffects().add(effects);
                    CompositionHistoryManager.Companion.getInstance().saveCompositionJson(mediaAssetsComposition);
                    ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                            .withString("type_template_file", mediaAssetsComposition.editorDirectory)
                            .withInt("tools_init_selected", 12)
                            .navigation();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Used by onViewClick; it requests the same permission list as requestAudioStoragePermission
     * and then runs openVideoEditor.
     */
    private void requestVideoStoragePermission() {
        checkPermissions("视频创作需要存储权限，用于存储导出后的创作结果", () -> openVideoEditor(),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", // android 13
                "android.permission.READ_MEDIA_VIDEO", // android 13
                "android.permission.READ_MEDIA_AUDIO"); // android 13
    }

    /**
     * Decides whether to show the promotion gift. It stays hidden while userManager is not ready,
     * or when the cache records the promotion as closed or joined; otherwise the presenter checks
     * participation and the response decides visibility.
     */
    private void refreshActivityEntry() {
        if (!userManager.isReady()) {
            animationView.setVisibility(View.GONE);
            return;
        }
        if (DataCache.getInstance().getBoolean("activity_closed_20221112")) {
            animationView.setVisibility(View.GONE);
            return;
        }
        if (DataCache.getInstance().getBoolean("activity_joined_20221112")) {
            animationView.setVisibility(View.GONE);
            return;
        }
        RequestOptions requestOptions = new RequestOptions(false, false, new ActivityResponseListener<CanParticipateActivityResponse>((JFTBaseActivity) getActivity()) {
            @Override
            protected void onSuccess(CanParticipateActivityResponse response) {
                // The request can finish after onDestroyView has cleared the view, so a null view
                // ends the callback.
                if (animationView == null) return;
                // With null data nothing changes and no click handler is set.
                if (response.data != null) {
                    animationView.setVisibility(response.data.result ? View.VISIBLE : View.GONE);
                    if (response.data.result) {
                        playGiftAnimation();
                    }
                    // The event is logged on every response with data, whether or not the gift is
                    // shown, and the click handler is set in both cases.
                    MobclickAgent.onEvent(getActivity(), "clickJoinVipActivity");
                    animationView.setOnClickListener(view -> {
                        ARouter.getInstance().build("/ui/home/VipActivity")
                                .withString("activity_name", response.data.title).navigation();
                    });
                }
            }
        });
        presenter.checkVipParticipation(requestOptions);
    }

    private void playGiftAnimation() {
        animationView.setAnimation("giftbox.json");
        // A negative speed makes Lottie play the giftbox.json animation in reverse.
        animationView.setSpeed(-1.0f);
        animationView.playAnimation();
    }
}
