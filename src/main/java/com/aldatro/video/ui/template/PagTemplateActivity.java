/*
 * Screen that previews a PAG animation filled with the user's pictures and music, lets the user
 * replace or crop pictures and edit text, and exports the result. isMainPag picks between two
 * paths. One is a single PAG file loaded straight into the view, whose image slots are swapped in
 * place. The other is a template folder whose template.json is parsed on a background thread,
 * after which picked pictures go to LayerLoader and CompositionBuilder. Those helpers read and
 * write this activity's package fields, chiefly pagView, buildBean, musicPlayer and isPaused.
 */
package com.aldatro.video.ui.template;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.MaterialLimitBean;
import com.aldatro.video.model.PAGBuildBean;
import com.aldatro.video.model.TemplateBean;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.same.PagTextEditor;
import com.aldatro.video.ui.template.timeline.TemplateExporter;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.InputDialogBuilder;
import com.aldatro.video.widget.popup.ClickShapeBuilder;
import com.aldatro.video.widget.popup.TriangleDrawable;
import com.aldatro.video.widget.sign.MoveLayout;
import com.meicam.sdk.NvsLiveWindow;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGView;

@Route(path = "/ui/same/SameEditorActivity")
public class PagTemplateActivity extends JFTBaseActivity {
    /**
     * Filled by CompositionBuilder with repeats of musicPath sized to the animation.
     */
    public List<String> musicPaths = new ArrayList<>();
    /**
     * Used as microseconds: 2,000,000 is the base length of each picture transition, and short
     * transition files add their own length to it.
     */
    static long defaultTransitionMs = 2000000;
    /**
     * In template mode, a folder holding template.json and the effect files; in single-file mode,
     * the PAG file itself.
     */
    @Autowired
    public String filePath;
    @Autowired
    public String moduleName;
    @Autowired
    public String musicPath;
    @Autowired
    public ArrayList<LocalMedia> medias;
    /**
     * True selects single-file mode, false selects template mode.
     */
    @Autowired
    public boolean isMainPag;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_suggestion)
    ImageView ivSuggestion;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.preview_view)
    RelativeLayout mPreviewView;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.viewCenterPosition)
    View viewCenterPosition;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.rv_imgs)
    RecyclerView rvImgs;
    @BindView(R.id.iv_text)
    ImageView ivText;
    @BindView(R.id.iv_clip)
    ImageView ivClip;
    @BindView(R.id.rl_bottom_action_same)
    RecyclerView rlBottomActionSame;
    @BindView(R.id.rl_bottom_action)
    RecyclerView rlBottomAction;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_ad_close)
    ImageView ivAdClose;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.rv_texts)
    RecyclerView rvTexts;
    @BindView(R.id.tv_select_all)
    TextView tvSelectedAll;
    @BindView(R.id.tv_split)
    TextView tvSplit;
    @BindView(R.id.rl_func_video)
    RelativeLayout rlFuncVideo;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.rl_func_pics)
    RelativeLayout rlFuncPics;
    @BindView(R.id.rl_func_text)
    RelativeLayout rlFuncText;
    @BindView(R.id.llEditContainer)
    LinearLayout llEditContainer;
    @BindView(R.id.svg_move_layout)
    MoveLayout svgMoveLayout;
    @BindView(R.id.ll_anim_loading)
    AVLoadingIndicatorView avLoading;
    @BindView(R.id.mLiveWindow)
    NvsLiveWindow mLiveWindow;
    @BindView(R.id.clipLayout)
    RelativeLayout clipLayout;
    /**
     * Starts true. It is read by the progress loop on a background thread and by
     * CompositionBuilder, which only auto plays while it is true.
     */
    boolean isPaused = true;
    PAGView pagView;
    TemplateBean templateBean;
    private RecyclerAdapter<VevEditorBean> bottomAdapter;
    private PagTextEditor textEditor;
    private MProgressBarDialog loadingDialog14;
    private ConfirmDialog tipDialog;
    /**
     * Created by loadTemplate and filled by LayerLoader; it stays null in single-file mode.
     */
    PAGBuildBean buildBean;
    MediaPlayer musicPlayer;
    /**
     * Capped at 15 in both modes.
     */
    private int maxCount = 0;//最多只能选n张图片
    private RecyclerAdapter<ImageItem> thumbAdapter;
    private boolean isReady = true;
    private LinkedHashMap<Long, Bitmap> pictureCache;
    private LinkedBlockingQueue<Runnable> mainQueue;
    private LinkedBlockingQueue<Runnable> workQueue;
    private boolean isLoaded = false;
    private int layerCount = 1;
    private boolean isSeeking = false;
    private boolean hasVideo = false;
    /**
     * PAG files that hold text, each listed once, handed to the text editor.
     */
    private List<PAGFile> loadedFiles = new ArrayList<>();
    private ClickShapeBuilder popupMenu;
    private ImageItem currentItem;
    /**
     * pendingIndex and pendingPosition carry the crop target across the UCrop round trip until
     * onActivityResult applies it.
     */
    private int pendingIndex = 0;
    private int pendingPosition = 0;
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            pagView.flush();
        }
    };

    /**
     * Creates the PAG view at a fixed 720x1280 pixels, centred in the preview area, then starts
     * loading. thumbAdapter and musicPlayer must already exist because both loading paths use
     * them, and bindListeners creates them first.
     */
    private void initPreview() {
        pictureCache = new LinkedHashMap<>();//图片缓存
        mainQueue = new LinkedBlockingQueue<>();
        workQueue = new LinkedBlockingQueue<>();
        RelativeLayout rl_small = (RelativeLayout) findViewById(R.id.preview_view);
        pagView = new PAGView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(720, 1280);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        pagView.setLayoutParams(params);
        rl_small.addView(pagView);
        if (isMainPag) {
            //单个
            loadSinglePag();
        } else {
            //整个模板
            loadTemplate();
        }
    }


    private void initPlaceholder() {
    }

    /**
     * Crop stores its target in fields because the cropped file comes back later through
     * onActivityResult under request code 1010. Replace keeps its target inside the picker
     * callback instead.
     */
    private void setupPopupItems(ImageItem item, int position, View v, ClickShapeBuilder shapeBuilder) {
        // Draws the popup's pointer as a translucent black triangle.
        v.findViewById(R.id.view_triangle).setBackground(new TriangleDrawable(13, Color.parseColor("#e0000000")));

        v.findViewById(R.id.tv_clip).setOnClickListener(v1 -> {
            popupMenu.dismiss();
            pausePlayback();
            currentItem = item;
            try {
                pendingIndex = position;
                if (v1.getTag() != null) {
                    // pendingIndex falls back to the position when the clicked view carries no tag.
                    pendingIndex = (int) v1.getTag();
                }
                pendingPosition = position;
            } catch (Exception exception) {
                LogUtils.exception(logTag, exception);
            }
            MediaFileUtils.startImageCrop(PagTemplateActivity.this, item.path, 1010);
        });
        v.findViewById(R.id.tv_replace).setOnClickListener(v12 -> pickImageForItem(item, position, v12));
    }

    /**
     * 播音乐
     */
    final void restartMusic() {
        // stop and reset return the player to its idle state, so the source must be set and
        // prepared again before start. This restarts the track from the beginning each time the
        // animation loops.
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer.setDataSource(musicPath);
                musicPlayer.setLooping(true);
                musicPlayer.prepare();
                musicPlayer.start();
            } catch (IOException e) {
                LogUtils.exception(logTag, e);
            }
        }

    }

    /**
     * Counts slots with a non-empty path, so 3 filled slots out of 9 allowed show 3/9 after the
     * label.
     */
    private void updateCountText() {
        int count = 0;
        if (thumbAdapter != null) {
            for (ImageItem item : thumbAdapter.getData()) {
                if (!TextUtils.isEmpty(item.path)) {
                    count++;
                }
            }
        }
        tvTotal.setText("可选：" + count + "/" + maxCount);
    }

    /**
     * Applies one new picture. In template mode with no composition yet, the whole composition is
     * built from the filled slots. Otherwise index 0 sets image 0 of the opening credits and the
     * earlier picture of the first transition. Index k sets the later picture of transition k - 1,
     * so index 3 updates slot 1 of imgPagFiles.get(2), and an index above the transition count
     * returns. In single-file mode, position names the image slot of the file shown.
     */
    private void applyImageAt(int index, ImageItem item, int position) {
        thumbAdapter.notifyDataSetChanged();
        if (!isMainPag) {
            List<ImageItem> layers = new ArrayList<>();
            for (ImageItem layer : thumbAdapter.getData()) {
                if (!TextUtils.isEmpty(layer.path)) {
                    layers.add(layer);
                }
            }
            if (this.pagView.getComposition() == null) {
                fillImagesAsync(layers, true);
            } else if (index > 0) {
                if (this.buildBean == null || this.buildBean.imgPagFiles == null || index > this.buildBean.imgPagFiles.size()) {
                    return;
                }
                buildBean.imgPagFiles.get(index - 1).replaceImage(1, PAGImage.FromPath(item.path));
            } else {
                if (this.buildBean == null || this.buildBean.startPAGFile == null) {
                    return;
                }
                buildBean.startPAGFile.replaceImage(0, PAGImage.FromPath(item.path));
                if (!(this.buildBean.imgPagFiles == null || this.buildBean.imgPagFiles.size() <= 0)) {
                    buildBean.imgPagFiles.get(0).replaceImage(0, PAGImage.FromPath(item.path));
                }
            }

        } else {
            try {
                PAGComposition composition = this.pagView.getComposition();
                if (composition != null) {
                    // The view was loaded from one file with setPath, so its composition is
                    // treated as that PAGFile.
                    PAGFile pagFile = (PAGFile) composition;
                    pagFile.replaceImage(position, this.loadPagImage(item.path));
                }
            } catch (Exception exception) {
                LogUtils.exception(this.logTag, exception);
            }
        }

    }

    /**
     * One picture slot. An empty path means the slot is unfilled, and useBitmap makes LayerLoader
     * read bitmap instead of path.
     */
    public class ImageItem {
        public boolean useBitmap = false;
        public Bitmap bitmap;
        public String path = "";
    }

    /**
     * Closes the screen only when the dialog is confirmed.
     */
    private void showExitDialog() {
        new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {
                finish();
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, false).show();
    }

    /**
     * Asks before exporting. The first export never shows an ad and sets isNotFirstExport. Later
     * exports, once MediaUtils2.isThrottleExpired reports true for the stored key, show a rewarded
     * ad and export when it closes; both the reward and the close store the current time. The ad
     * label and the extra button also require isAdEnabled, and the extra button leads to login, or
     * to the VIP page when the session is not ready.
     */
    private void showExportDialog(String banner) {
        InputDialogBuilder dialog = new InputDialogBuilder(this);
        dialog.create();
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        boolean notFirstExport = DataCache.getInstance().getBoolean("isNotFirstExport");
        boolean isOutOfExportTime = MediaUtils2.isThrottleExpired("isOutOfExportTime");
        boolean adAvailable = notFirstExport && isOutOfExportTime && isAdEnabled();
        if (adAvailable) {
            dialog.setExtraButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoggedIn()) {
                        requestLogin(true);
                    } else if (!UserSession.getInstance().isReady()) {
                        showVipPage("PagTemplate");
                    }
                }
            });
        }
        dialog.setPositiveButton(adAvailable ? getResources().getString(R.string.insert_ad) : getResources().getString(R.string.export_immediately), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notFirstExport && isOutOfExportTime) {
                    dialog.dismiss();
                    // Falls back to ad text 1 when no banner text was passed.
                    showRewardAd(new RewardCallback() {
                        @Override
                        public void onRewardVerified(Object result) {
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }

                        @Override
                        public void onRewardClosed() {
                            stopAndExport();
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }
                    }, TextUtils.isEmpty(banner) ? UserSession.getInstance().getAdText(1) : banner);
                } else {
                    dialog.dismiss();
                    DataCache.getInstance().putBoolean("isNotFirstExport", true);
                    stopAndExport();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getResources().getString(R.string.tip));
        dialog.show();
    }

    /**
     * The popup is rebuilt on each click and anchored to the tapped thumbnail with a y offset of
     * minus 40 dp.
     */
    private void showItemPopup(View view, ImageItem item, int position) {
        popupMenu = ClickShapeBuilder.create()
                .setContentView(this, R.layout.popup_option_clip_replace)
                .setAnimationStyle(R.style.PopWindowStyle)
                .setOnViewCreatedListener((v, shapeBuilder) -> setupPopupItems(item, position, v, shapeBuilder))
                .setFocusable(true).apply();
        popupMenu.showAtAnchorView(view, 3, 0, 0, -DensityUtils.dp2px(this, 40.0F));
    }

    /**
     * 更新时间轴
     */
    final void startProgressUpdates() {
        // Each call starts its own background loop that wakes every 10 ms until the activity is
        // destroyed and skips updates while paused. Progress is a fraction of the duration in
        // microseconds, so 0.25 of 12,000,000 is 3,000,000 µs and 3000 ms is shown. Nothing is
        // shown while seeking or once pagView has been cleared.
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed()) {
                    try {
                        Thread.sleep(10);
                        if (isPaused) {
                            continue;
                        }
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (pagView != null && !isSeeking) {
                                    long t = (long) (pagView.getProgress() * pagView.duration());
                                    tvCurrentTime.setText(TimeFormatUtils.formatClock(t / 1000));
                                }
                            }
                        });
                    } catch (InterruptedException exception) {
                        LogUtils.exception(logTag, exception);
                    }
                }
            }
        });
    }

    /**
     * Adds one bottom action per content kind, image or text, and sets up the thumbnails or text
     * layers for that kind. With one kind or none, the matching list is shown directly; with both,
     * a row of actions is built. The final line hides that row in both cases.
     */
    private void setupBottomActions(PAGFile composition) {
        try {
            int imgCount = composition.numImages();
            int textCount = composition.numTexts();
            List<VevEditorBean> items = new ArrayList<>();
            if (imgCount > 0) {
                items.add(VevEditBean.getInstance().getPageImgVevBean(this));
                setupImageList(composition);
            }
            if (textCount > 0) {
                items.add(VevEditBean.getInstance().getPageTextVevBean(this));
                registerTextLayers(composition);
            }
            if (items.size() <= 1) {
                rlBottomActionSame.setVisibility(View.GONE);
                if (imgCount > 0) {
                    rvImgs.setVisibility(View.VISIBLE);
                    rvTexts.setVisibility(View.GONE);
                } else {
                    rvTexts.setVisibility(View.VISIBLE);
                    rvImgs.setVisibility(View.GONE);
                }
            } else {
                rlBottomActionSame.setVisibility(View.VISIBLE);
                LinearLayoutManager llManager1 = new LinearLayoutManager(this);
                llManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
                rlBottomActionSame.setLayoutManager(llManager1);
                rlBottomActionSame.setAdapter(new RecyclerAdapter<VevEditorBean>(this, items, new int[]{R.layout.item_gimage_edit_layout}) {
                    @Override
                    protected void bindItem(RecyclerViewHelper helper, VevEditorBean item) {
                        helper.setText2(R.id.tv_title, item.getName());
                        helper.setImageResource2(R.id.iv_icon_item, item.getResId());
                        helper.getRootView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onViewClick(v);
                            }
                        });
                        // Dims the item while pressed and restores it on release or cancel; views
                        // without an id also restore after 500 ms. Returning false lets the click
                        // still fire.
                        helper.getRootView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        v.setAlpha(0.5F);
                                        if (v.getId() == View.NO_ID) {
                                            MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    v.setAlpha(1F);
                                                }
                                            }, 500);
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        v.setAlpha(1F);
                                        break;
                                }

                                return false;
                            }
                        });
                    }
                });
            }
            rlBottomActionSame.setVisibility(View.GONE);

        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }


    }

    /**
     * The file is loaded here only to count image and text slots. The view loads the same path
     * itself with setPath, so later image swaps go through the view's composition. Music is
     * prepared but not started, and pictures passed at launch are applied after the thumbnails are
     * set up.
     */
    private void loadSinglePag() {
        if (pagView == null) {
            return;
        }
        PAGFile pagFile = PAGFile.Load(filePath);
        setupBottomActions(pagFile);
        //无限循环
        pagView.setRepeatCount(-1);
        pagView.setPath(filePath);
        pagView.setVideoEnabled(true);
        tvCurrentTotal.setText(TimeFormatUtils.formatClock(pagView.duration() / 1000));
        //监听
        pagView.addListener(new PAGView.PAGViewListener() {
            @Override
            public void onAnimationStart(PAGView pagView) {
                startProgressUpdates();
            }

            @Override
            public void onAnimationEnd(PAGView pagView) {
            }

            @Override
            public void onAnimationCancel(PAGView pagView) {
            }

            @Override
            public void onAnimationRepeat(PAGView pagView) {
                restartMusic();
            }

            @Override
            public void onAnimationUpdate(PAGView pagView) {
            }
        });
        try {
            musicPlayer.setDataSource(musicPath);
            musicPlayer.prepare();
            if (medias != null && medias.size() > 0) {
                applySelectedMedia(medias);
            }
        } catch (IOException e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * An empty list returns without showing the loading indicator. Otherwise LayerLoader receives
     * this same list and may pad it.
     */
    private void fillImagesAsync(List<ImageItem> layers, boolean autoPlay) {
        if (layers == null || layers.size() == 0) {
            return;
        }
        avLoading.show();
        MainThreadHelper.getInstance().runOnBackground(new LayerLoader(this, layers, autoPlay));
    }

    /**
     * Creates one empty slot per image in the file. maxCount keeps the smaller of that count and
     * 15, so 20 slots give 15.
     */
    private void setupImageList(PAGFile composition) {
        try {
            LinearLayoutManager thumbManager = new LinearLayoutManager(PagTemplateActivity.this);
            thumbManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvImgs.setLayoutManager(thumbManager);
            int imgCount = composition.numImages();
            List<ImageItem> layers = new ArrayList<>();
            for (int i = 0; i < imgCount; i++) {
                ImageItem item = new ImageItem();
                layers.add(item);
            }
            maxCount = composition.numImages() <= 15 ? composition.numImages() : 15;
            thumbAdapter.replaceData(layers);
            updateCountText();
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
        }


    }

    /**
     * 获取模板中文字
     */
    final void registerTextLayers(PAGFile file) {
        if (file == null || pagView == null || file.numTexts() <= 0) {
            return;
        }
        // contains relies on equals, so a file already registered is added once. The text button
        // appears with the first registered file.
        if (loadedFiles.contains(file)) {
            return;
        }
        loadedFiles.add(file);
        ivText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears seeking and shows the picture tools. In single-file mode, pick i goes to slot i and
     * is swapped into the view, so there must be no more picks than slots. In template mode, the
     * slots become exactly the picks and the composition is rebuilt.
     */
    private void applySelectedMedia(ArrayList<LocalMedia> medias) {
        try {
            isSeeking = false;
            rlFuncPics.setVisibility(View.VISIBLE);
            rlFuncVideo.setVisibility(View.GONE);
            if (medias != null && medias.size() > 0) {
                if (pagView == null) {
                    return;
                }
                if (isMainPag) {
                    ArrayList<ImageItem> items = thumbAdapter.getData();
                    for (int i = 0; i < medias.size(); i++) {
                        items.get(i).path = medias.get(i).getLocalPath();
                        PAGComposition composition = this.pagView.getComposition();
                        if (composition != null) {
                            PAGFile pagFile = (PAGFile) composition;
                            pagFile.replaceImage(i, this.loadPagImage(items.get(i).path));
                        }
                    }
                    thumbAdapter.notifyDataSetChanged();
                } else {
                    List<ImageItem> items = new ArrayList<>();
                    for (int i = 0; i < medias.size(); i++) {
                        ImageItem item = new ImageItem();
                        item.path = medias.get(i).getLocalPath();
                        items.add(item);
                    }
                    // the slots copy the picks before the loader pads its list to the play count on its thread
                    thumbAdapter.replaceData(items);
                    fillImagesAsync(items, true);
                }
                updateCountText();
            }
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
        }
    }

    /**
     * Reads template.json on a background thread, joining lines without breaks, and parses it with
     * Gson. maxCount comes from material_limit capped at 15, and is 15 when the limit is missing
     * or not positive: 20 gives 15, 6 gives 6, 0 gives 15. That many empty slots are posted to the
     * main thread along with music preparation and any pictures passed at launch. Any failure
     * shows a format error toast.
     */
    private void loadTemplate() {
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {

                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    String jsonPath = filePath + File.separator + "template.json";
                    File file = new File(jsonPath);
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    Gson gson = new Gson();
                    templateBean = gson.fromJson(stringBuilder.toString(), TemplateBean.class);
                    MaterialLimitBean limitBean = templateBean.getMaterial_limit();
                    buildBean = new PAGBuildBean();
                    // The maps are created only when the new bean leaves them null, so LayerLoader
                    // can put into them.
                    if (buildBean.pagLayerLinkedHashMap == null) {
                        buildBean.pagLayerLinkedHashMap = new LinkedHashMap<>();
                    }
                    if (buildBean.overLayPAGLayerLinkedHashMap == null) {
                        buildBean.overLayPAGLayerLinkedHashMap = new LinkedHashMap<>();
                    }
                    if (limitBean != null && limitBean.max_counts > 0) {
                        maxCount = limitBean.max_counts <= 15 ? limitBean.max_counts : 15;
                    } else {
                        maxCount = 15;
                    }
                    List<ImageItem> layers = new ArrayList<>();
                    for (int i = 0; i < maxCount; i++) {
                        ImageItem item = new ImageItem();
                        layers.add(item);
                    }
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            thumbAdapter.replaceData(layers);
                            updateCountText();
                            try {
                                musicPlayer.setDataSource(musicPath);
                                musicPlayer.prepare();
                                if (medias != null && medias.size() > 0) {
                                    applySelectedMedia(medias);
                                }
                            } catch (Exception e) {
                                LogUtils.exception(logTag, e);
                            }
                        }
                    });
                    hasVideo = templateBean.getHasVideo() == 1;

                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            showToast("模版格式出错");
                        }
                    });
                }
            }
        });


    }

    /**
     * Returns null when the file cannot be decoded into a bitmap.
     */
    private PAGImage loadPagImage(String path) {
        Bitmap image = null;
        try {

            image = BitmapFactory.decodeFile(path);
            if (image == null) {
                return null;
            }

        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        return PAGImage.FromBitmap(image);
    }

    /**
     * Stops the view, pauses the music and shows the play icon, then exports the current
     * composition with musicPath.
     */
    private void stopAndExport() {
        isPaused = true;
        ivVideoPlay.setImageResource(R.drawable.bodong_bofang);
        if (pagView.isPlaying()) {
            pagView.stop();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (isSeeking) {
            pausePlayback();
        }
        if (pagView == null) {
            return;
        }
        new TemplateExporter(this, pagView.getComposition()).startExport("test", musicPath, mLiveWindow);
    }

    /**
     * Flips isPaused and keeps the icon, view and music in step. Playing calls play and starts the
     * music; pausing stops the view only if it is playing and pauses the music. While seeking,
     * resumePlayback or pausePlayback is applied as well.
     */
    final void togglePlay() {
        try {
            if (pagView != null) {
                if (isPaused) {
                    isPaused = false;
                    ivVideoPlay.setImageResource(R.drawable.bodong_zanting);
                    pagView.play();
                    if (musicPlayer != null) {
                        musicPlayer.start();
                    }
                    if (isSeeking) {
                        resumePlayback();
                    }
                } else {
                    isPaused = true;
                    ivVideoPlay.setImageResource(R.drawable.bodong_bofang);
                    if (pagView.isPlaying()) {
                        pagView.stop();
                    }
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                    }
                    if (isSeeking) {
                        pausePlayback();
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.exception(logTag, exception);
        }
    }

    private void initImageAdapter() {
        LinearLayoutManager thumbManager = new LinearLayoutManager(PagTemplateActivity.this);
        thumbManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImgs.setLayoutManager(thumbManager);
        // Each row is tagged with its adapter position at bind time. The click passes the position
        // current at click time to the popup.
        thumbAdapter = new RecyclerAdapter<ImageItem>(PagTemplateActivity.this, new int[]{R.layout.item_svg_images}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, ImageItem item) {
                if (!TextUtils.isEmpty(item.path)) {
                    PagTemplateActivity.this.loadDefaultImage(((ImageView) helper.getView(R.id.iv_image_thumb)), item.path);
                } else {
                    helper.setImageResource2(R.id.iv_image_thumb, R.drawable.draft_icon_default);
                }
                helper.getRootView().setTag(helper.getAdapterPosition());
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = helper.getAdapterPosition();
                        showItemPopup(v, item, index);
                    }
                });
            }

        };
        rvImgs.setAdapter(thumbAdapter);
    }

    private void initBottomAdapter() {

        LinearLayoutManager llManager1 = new LinearLayoutManager(this);
        llManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlBottomAction.setLayoutManager(llManager1);
        // Same press feedback as the template action row, applied to the fixed editor cells.
        bottomAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getSelectedEditorCell(this), new int[]{R.layout.item_edit_layout}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, VevEditorBean item) {
                helper.setText2(R.id.tv_title, item.getName());
                helper.setImageResource2(R.id.iv_icon_item, item.getResId());
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewClick(v);
                    }
                });
                helper.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5F);
                                if (v.getId() == View.NO_ID) {
                                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setAlpha(1F);
                                        }
                                    }, 500);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1F);
                                break;
                        }

                        return false;
                    }
                });
            }
        };
        rlBottomAction.setAdapter(bottomAdapter);
    }

    /**
     * Picks a single image. The index comes from the clicked view's tag and falls back to the position.
     */
    private void pickImageForItem(ImageItem item, int position, View tag) {
        // Only the first picked picture is used. index picks the layer to swap in template mode,
        // and position picks the image slot in single-file mode.
        popupMenu.dismiss();
        pausePlayback();
        MediaFileUtils.pickImage(PagTemplateActivity.this, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    int index = position;
                    if (tag.getTag() != null) {
                        index = (int) tag.getTag();
                    }
                    if (pagView == null) {
                        return;
                    }
                    if (result != null && result.size() > 0) {
                        item.path = result.get(0).getLocalPath();
                        applyImageAt(index, item, position);
                    }
                } catch (Exception exception) {
                    LogUtils.exception(logTag, exception);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Only updates the icon and the flag; unlike togglePlay, the view and music keep their state.
     */
    public void pausePlayback() {
        ivVideoPlay.setImageResource(R.drawable.bodong_bofang);
        isPaused = true;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        tipDialog = new ConfirmDialog(PagTemplateActivity.this);
        musicPlayer = new MediaPlayer();
        musicPlayer.setLooping(true);
        initImageAdapter();
        initPreview();
        initBottomAdapter();
        textEditor = new PagTextEditor(new PagTextEditor.ToggleListener() {
            @Override
            public void onToggle(boolean land) {
            }
        });


    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // setZ needs API 21; it raises these two views above siblings with lower elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewCenterPosition.setZ(10f);
            ivAdd.setZ(10f);
        }
        initPlaceholder();
        ivText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textEditor.showTextPanel(pagView, PagTemplateActivity.this, rlFuncText, loadedFiles, isPaused);
                } catch (Exception exception) {
                    LogUtils.exception(logTag, exception);
                }

            }
        });

    }

    /**
     * Counterpart of pausePlayback, changing only the icon and the flag.
     */
    public void resumePlayback() {
        ivVideoPlay.setImageResource(R.drawable.bodong_zanting);
        isPaused = false;
    }

    @Override
    public void backPressed(View view) {
        super.backPressed(view);

    }


    @Override
    public void finish() {
        super.finish();
        // Leaves with the picture library's down-out animation.
        overridePendingTransition(0, com.luck.picture.lib.R.anim.picture_anim_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the crop request. The cropped file's path replaces the saved item's path and is
        // applied with the index and position stored when crop was chosen.
        if (requestCode == 1010 && data != null) {
            try {
                Uri uri = UCrop.getOutput(data);
                if (uri != null && currentItem != null) {
                    String getPath = uri.getPath();
                    currentItem.path = getPath;
                    applyImageAt(pendingIndex, currentItem, pendingPosition);
                    thumbAdapter.notifyDataSetChanged();
                }


            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once, without the exit dialog the close icon shows.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while previewing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mpag);
        ButterKnife.bind(this);
        onDataReady();
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        hideAd(bannerContainer);
        MobclickAgent.onEvent(this, "Pag_Plat");
    }

    @Override
    public void onDestroy() {
        // Clearing pagView makes CompositionBuilder and the other null checks skip view work from
        // late callbacks. The progress loop ends because isDestroyed now returns true, and the
        // music player is stopped, released and cleared.
        super.onDestroy();
        mainQueue = new LinkedBlockingQueue<>();
        if (pagView != null) {
            pagView = null;
        }

        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            } catch (Exception exception) {
                LogUtils.exception(logTag, exception);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // togglePlay runs only while playing, so leaving the screen pauses playback and never
        // starts it.
        if (!isPaused) {
            togglePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog14 != null) {
            loadingDialog14.dismiss();
        }
    }

    @OnClick({R.id.iv_close, R.id.iv_video_play, R.id.btn_output, R.id.iv_suggestion})
    public void onViewClicked(View view) {
        // In template mode, play needs a built composition first; otherwise a toast asks the user
        // to choose pictures.
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivVideoPlay:
                if (isMainPag) {
                    togglePlay();
                } else {
                    if (pagView == null || pagView.getComposition() == null) {
                        showToast("请先选择素材");
                    } else {
                        togglePlay();
                    }
                }
                break;
            case R.id.ivSuggestion:
                // Shows the rules for fixed and variable picture counts, including the cap of 15.
                tipDialog.setTitleText("模版分：固定数量素材替换和不定数量素材替换\n" +
                        "\t不定数量替换，约束为最多15张 \n" +
                        "\t固定数量尽量都填充；\n" +
                        "4.建议替换素材后，自己先预览一遍；");
                tipDialog.show();
                break;
            case R.id.btnOutput:
                showExportDialog(UserSession.getInstance().getAdText(1));
                break;
        }
    }
}
