/*
 * Home screen that shows a four-column grid of tool cells, a horizontal strip of recent local
 * media, a background that changes on swipe, and account and VIP controls. initData builds the
 * media page loader, the popups and the tool grid. onResume fetches the tool cells again, reloads
 * recent media on a background thread and requests the user profile; the profile reply updates
 * userManager and the VIP badge in onResponseSuccess. Tool taps go through onToolClicked, which
 * either routes to another screen by path or opens a picker. The picked item then goes to a popup,
 * a screen or the editor helper. selectedVideo and selectedImage carry a picked item from a picker
 * callback to the popup that later acts on it.
 */
package com.aldatro.video.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.hzw.doodle.DoodleParams;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basemodule.model.BaseResponse;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.base.networkmodule.f.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.listener.OnQueryDataResultListener;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.model.LocalMediaPageLoader;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CheckVersionBean;
import com.aldatro.video.model.ToolCell;
import com.aldatro.video.model.UserInfoBean;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.WxLoginEvent;
import com.aldatro.video.model.WxLogoutEvent;
import com.aldatro.video.model.WxPayEvent;
import cn.hzw.doodle.DoodleActivity;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.editor.helper.EditorHelper;
import helper.ResourceIdUtils;
import com.aldatro.video.utils.GlideImageEngine;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.LoadingDialogUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.SwipeTouchListener;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.UpdateDialogFragment;
import com.aldatro.video.widget.popwindow.MusicPopWindow;
import com.aldatro.video.widget.popwindow.SeekBarPopWindow;
import com.aldatro.video.widget.popwindow.TimerPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registering this path lets other screens open this one through ARouter's
 * build(path).navigation().
 */
@Route(path = "/ui/MainActivity")
public class MainActivity extends JFTBaseActivity {
    @BindView(R.id.rl_main)
    View rlMain;
    @BindView(R.id.rv_grid)
    RecyclerView rvGrid;
    @BindView(R.id.rv_shape_top)
    RecyclerView rvShapeTop;
    @BindView(R.id.riv_login)
    RoundAngleImageView rivLogin;
    @BindView(R.id.rl_ads)
    RelativeLayout rlAds;
    @BindView(R.id.ll_cut_left)
    LinearLayout llCutLeft;
    @BindView(R.id.ll_cut_right)
    LinearLayout llCutRight;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.iv_vip)
    ImageView ivVip;
    /**
     * Null until initToolGrid runs, so onResume checks for null before it replaces the cells.
     */
    private RecyclerAdapter<ToolCell> toolAdapter;
    /**
     * Created by the first non-empty list in showRecentMedia; later lists only replace its data.
     */
    private RecyclerAdapter<LocalMedia> mediaAdapter;
    private Random random = new Random();
    /**
     * Built again on every showFilterDialog call, so its listener holds the urls from the latest
     * pick.
     */
    private TimerPopWindow filterPopup;
    private MusicPopWindow musicPopup;
    /**
     * Built once in initData and shown by tool 7 after a video is picked.
     */
    private TimerPopWindow durationPopup;
    private EditorHelper editorHelper;
    /**
     * Built once in initData; each value change goes to adjustMedia together with selectedImage.
     */
    private SeekBarPopWindow seekBarPopup;
    /**
     * Set by tool 7's picker and read when durationPopup reports a length; null until the first
     * pick.
     */
    private LocalMedia selectedVideo;
    /**
     * Filled by tool 5's video picker and passed to adjustMedia whenever seekBarPopup reports a
     * value.
     */
    private LocalMedia selectedImage;
    /**
     * Built on the first showVipAdDialog call and reused after that.
     */
    private ConfirmDialog tipDialog;
    /**
     * Null until initData builds it; loadLocalMedia uses it from a background thread.
     */
    private LocalMediaPageLoader mediaLoader = null;
    public static boolean sAdsEnabled;

    /**
     * Pay, login and logout events all re-read userManager.isVip() to show or hide the VIP badge.
     * Logout also puts back the default avatar, because the remote one belongs to the user who
     * just left.
     */
    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof WxPayEvent) {
            ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
        } else if (event instanceof WxLoginEvent) {
            ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
        } else if (event instanceof WxLogoutEvent) {
            ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
            rivLogin.setImageResource(R.drawable.ic_login_def);
        }
    }

    /**
     * Steps run after super.initData(). The page loader is built from a clean config set to video
     * selection, and loadLocalMedia() later reads media through it.
     */
    @Override
    public void initData() {
        super.initData();
        editorHelper = EditorHelper.getInstance();
        // Name of the background drawable saved by setRandomBackground. When it is null or empty,
        // a random background is picked below.
        String background = getSharedConfig().getString("main_bg");

        PictureSelectionConfig selectionConfig = PictureSelectionConfig.getCleanInstance();
        selectionConfig.selectionMode = PictureMimeType.ofVideo();
        // The builder is created and configured here, but its return value is not kept.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideImageEngine.getInstance());
        mediaLoader = new LocalMediaPageLoader(this, selectionConfig);
        // onReset does nothing, so only onTimeSelected has an effect.
        durationPopup = new TimerPopWindow(MainActivity.this, new TimerPopWindow.TimerListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onTimeSelected(int seconds) {
                // The popup's length in seconds goes to cutVideo. selectedVideo must already be set,
                // which tool case 7 does before it shows this popup.
                editorHelper.cutVideo(MainActivity.this, selectedVideo.getLocalPath(), seconds, new EditorHelper.OnResultListener() {
                    @Override
                    public void onResult(String outPath, String err) {

                    }
                });
            }
        });
        // p is the float the seek bar reports, passed straight through on every change.
        seekBarPopup = new SeekBarPopWindow(MainActivity.this, new SeekBarPopWindow.OnValueChangeListener() {
            @Override
            public void onValueChange(float p) {
                editorHelper.adjustMedia(MainActivity.this, selectedImage, p);
            }
        });
        onTouchListener(llCutLeft);
        onTouchListener(llCutRight);
        // A saved name brings back the last background. Otherwise setRandomBackground picks one
        // and saves it, so the same one is restored next time initData runs.
        if (!TextUtils.isEmpty(background)) {
            rlMain.setBackgroundResource(ResourceIdUtils.getResId(background));
        } else {
            setRandomBackground();
        }
        // A left swipe on the root view picks and saves a new random background; a right swipe
        // does nothing.
        rlMain.setOnTouchListener(new SwipeTouchListener(new SwipeTouchListener.OnSwipeListener() {
            @Override
            public void onSwipeLeft() {
                setRandomBackground();
            }

            @Override
            public void onSwipeRight() {

            }
        }));

        initToolGrid();
        // The ad view is set up only when all three conditions hold. Writing the current time
        // under the same key right afterwards restarts the window that MediaUtils2.isThrottleExpired
        // checks.
        MainThreadHelper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                // The ad check is posted to the main thread, so it runs after initData has
                // returned.
                boolean isNoFirstOpen = getSharedConfig().getBoolean("isNoFirstOpen");
                boolean isChaPinOutOfTime = MediaUtils2.isThrottleExpired("isChaPinOutOfTime");
                if (isAdEnabled() && isNoFirstOpen && isChaPinOutOfTime) {
                    loadFullScreenAd();
                    DataCache.getInstance().putLong("isChaPinOutOfTime", System.currentTimeMillis());
                }
            }
        });
    }

    private void initToolGrid() {
        // Four columns. The cells come from VevEditBean here and are fetched again in onResume.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rvGrid.setLayoutManager(layoutManager);
        toolAdapter = new RecyclerAdapter<ToolCell>(this, VevEditBean.getInstance().getMainDefaultToolCells2(MainActivity.this), R.layout.item_tool_layout) {
            @Override
            protected void bindMediaItem(RecyclerViewHelper viewHolder, final ToolCell item) {
                // The icon is looked up from the cell's type through getRealResId, not from a
                // stored resource id.
                viewHolder.setImageResource(R.id.iv_logo, VevEditBean.getInstance().getRealResId(item.type));
                viewHolder.setText(R.id.tv_title, item.name);
                // A touch listener stands in for a click listener. ACTION_DOWN dims the cell to
                // half alpha, and ACTION_UP restores it and runs onToolClicked with the cell type.
                // ACTION_CANCEL only restores it, so a gesture taken over by scrolling does not
                // start a tool.
                viewHolder.getItemView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.setAlpha(0.5f);
                            }
                            break;
                            case MotionEvent.ACTION_UP: {
                                v.setAlpha(1.0f);
                                onToolClicked(item.type);
                            }
                            break;
                            case MotionEvent.ACTION_CANCEL: {
                                v.setAlpha(1.0f);
                            }
                            break;
                        }
                        // Returning true consumes the DOWN event, so the view keeps getting the UP
                        // or CANCEL that ends the gesture.
                        return true;
                    }
                });
            }
        };
        rvGrid.setAdapter(toolAdapter);
    }

    /**
     * Shows up to ten items from the first media folder in the recent strip, with both queries run
     * off the main thread. loadAllMedia lists the folders, then loadPageMediaData reads page 1
     * with page size 10 from the first folder's bucket, and the list is posted back to the main
     * thread. Nothing is shown when no folders come back, when the first folder's getOfAllType()
     * is 1, or when the folder callback throws, because that exception is caught and dropped.
     */
    private void loadLocalMedia() {
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                mediaLoader.loadAllMedia(new OnQueryDataResultListener() {
                    @Override
                    public void onComplete(List list, int currentPage, boolean isHasNext) {
                        try {
                            if (list != null && list.size() > 0) {
                                // Only the first folder in the loader's result is used.
                                LocalMediaFolder folder = (LocalMediaFolder) list.get(0);
                                if (folder.getOfAllType() != 1) {
                                    mediaLoader.loadPageMediaData(folder.getBucketId(), 1, 10, new OnQueryDataResultListener() {
                                        @Override
                                        public void onComplete(List list, int currentPage, boolean isHasNext) {
                                            com.base.basetoolutilsmodule.log.LogUtils.debug("fff", "MediaData");
                                            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // showRecentMedia changes views, so it runs here on
                                                    // the main thread.
                                                    showRecentMedia(list);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    /**
     * A null or empty list leaves the strip as it was, so an empty query never clears shown items.
     * The first non-empty list creates the adapter and a horizontal LinearLayoutManager; later
     * lists reuse the adapter through setData.
     */
    private void showRecentMedia(List<LocalMedia> list) {
        if (list != null && list.size() > 0) {
            if (mediaAdapter == null) {
                mediaAdapter = new MediaAdapter(this, this, list, R.layout.item_recent_shape_layout);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                rvShapeTop.setLayoutManager(layoutManager);
                rvShapeTop.setAdapter(mediaAdapter);
            } else {
                mediaAdapter.setData(list);
            }
        }
    }

    /**
     * On RESULT_OK with request code 188, the local path of every returned item, in result order,
     * goes to the editor under type_all_urls. Any other code or result only reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            ArrayList<String> urls = new ArrayList<>();
            for (LocalMedia l : list) {
                urls.add(l.getLocalPath());
            }
            ARouter.getInstance().build("/ui/editor/EditorActivity").withStringArrayList("type_all_urls", urls).navigation();
        }
    }

    /**
     * Opens the video picker with up to maxSelectNum items, but only the first result's local path
     * goes to the route in path, under the key videoUrl. For example, tool 3 passes 9, and one
     * path reaches /ui/other/MEDoodleImgActivity. Cancel does nothing.
     */
    private void pickMediaAndOpen(final String path, int maxSelectNum) {
        MediaFileUtils.pickVideo(this, maxSelectNum, new OnResultCallbackListener() {
            @Override
            public void onResult(List result) {
                if (result != null && result.size() > 0) {
                    LocalMedia media = (LocalMedia) result.get(0);
                    String realPath = media.getLocalPath();
                    ARouter.getInstance().build(path).withString("videoUrl", realPath).navigation();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The popup is built for this call, so onTimeSelected merges exactly these urls. The int it
     * reports is passed to mergeVideos as the filter.
     */
    private void showFilterDialog(final ArrayList<String> urls) {
        filterPopup = new TimerPopWindow(this, new TimerPopWindow.TimerListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onTimeSelected(int filter) {
                editorHelper.mergeVideos(MainActivity.this, urls, filter);
            }
        });
        filterPopup.showAtBottom(2131492893);
    }

    /**
     * Acts on a tool cell's type. Types -1, 9, 13, 15 and 16 route straight to a screen. Types 2,
     * 3, 8, 10, 12 and 14 pass a picked file's path to a screen. Types 1, 4, 5, 6 and 7 pick media
     * and then act through a popup, the doodle screen or ConvertFileManager. Type 11 shows the
     * music popup, and any other type does nothing.
     */
    private void onToolClicked(final int type) {
        switch (type) {
            case -1: {
                ARouter.getInstance().build("/ui/other/SelectFuncActivity").navigation();
            }
            break;
            case 1: {
                // No selection limit. Every picked image's local path goes to the filter popup,
                // which merges them.
                MediaFileUtils.pickImage(this, Integer.MAX_VALUE, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            ArrayList<String> urls = new ArrayList<>();
                            for (Object l : list) {
                                urls.add(((LocalMedia) l).getLocalPath());
                            }
                            showFilterDialog(urls);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case 16: {
                ARouter.getInstance().build("/ui/other/ChatModuleActivity").navigation(this);
            }
            break;
            case 2: {
                pickMediaAndOpen("/ui/other/FilterActivity", 1);
            }
            break;
            case 3: {
                pickMediaAndOpen("/ui/other/MEDoodleImgActivity", 9);
            }
            break;
            case 4: {
                MediaFileUtils.pickImage(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            // Opens the doodle screen full screen on the picked image, with a red
                            // brush of unit size 6 and scalable items. 1002 is the request code it
                            // is started with.
                            DoodleParams params = new DoodleParams();
                            params.mIsFullScreen = true;
                            params.mImagePath = ((LocalMedia) list.get(0)).getLocalPath();
                            params.mPaintUnitSize = 6;
                            params.mPaintColor = Color.RED;
                            params.mSupportScaleItem = true;
                            DoodleActivity.startForResult(MainActivity.this, params, 1002);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case 5: {
                MediaFileUtils.pickVideo(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            // The popup's later value changes read this field, so it is set before
                            // the popup is shown.
                            selectedImage = (LocalMedia) list.get(0);
                            seekBarPopup.showAtBottom(2131492893);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case 6: {//语音变声
                // Extracts audio from a picked file as mp3. Only a success or failure toast
                // reports the outcome.
                ConvertFileManager.pickAndExtractAudio(this, "mp3", new ConvertFileManager.ResultCallback() {
                    @Override
                    public void onSuccess(LocalMedia media, String outPath) {
                        showToast(getResources().getString(R.string.string_voice_change_success));
                    }

                    @Override
                    public void onError(LocalMedia media, String cause) {
                        showToast(getResources().getString(R.string.string_voice_change_failure));
                    }
                });
            }
            break;
            case 7: {//截取长视频
                MediaFileUtils.pickVideo(this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            selectedVideo = (LocalMedia) list.get(0);
                            durationPopup.showAtBottom(2131492893);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case 8: {//去马赛克
                pickMediaAndOpen("/ui/other/MosaicActivity", 1);
            }
            break;
            case 9: {
                ARouter.getInstance().build("/ui/other/SchoolmateModelActivity").navigation();
            }
            break;
            case 10: {
                pickMediaAndOpen("/ui/other/EmotionActivity", 1);
            }
            break;
            case 11: {
                // Created on first use with a null listener and reused after that.
                if (musicPopup == null) {
                    musicPopup = new MusicPopWindow(MainActivity.this, null);
                }
                musicPopup.showAtBottom(2131492893);
            }
            break;
            case 12: {
                pickMediaAndOpen("/ui/other/ExtractImgActivity", 1);
            }
            break;
            case 13: {
                ARouter.getInstance().build("/ui/img/SignActivity").navigation();
            }
            break;
            case 14: {
                MediaFileUtils.pickImage(MainActivity.this, 1, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List list) {
                        if (list != null && list.size() > 0) {
                            ARouter.getInstance().build("/ui/img/ImgEditorActivity").withString("imagePath", ((LocalMedia) list.get(0)).getLocalPath()).navigation();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
            break;
            case 15: {//视频拓展
                ARouter.getInstance().build("/ui/other/ExtensionActivity").navigation(this);
            }
            break;
        }
    }

    /**
     * Replies to checkUpgrade and getUserProfile arrive here, and the response type picks the
     * branch. A profile reply copies the user id, open id, avatar url and VIP flag into
     * userManager, then refreshes the badge. Any exception, such as one from a null data field, is
     * printed and the screen stays as it was.
     */
    @Override
    public void onResponseSuccess(BaseResponse response) {
        super.onResponseSuccess(response);
        try {
            if (response instanceof CheckVersionBean) {
                showVersionUpdate(((CheckVersionBean) response).data);
            } else if (response instanceof UserInfoBean) {
                UserInfoBean.Data data = ((UserInfoBean) response).data;
                userManager.setUserId(data.userId);
                userManager.setOpenId(data.openId);
                userManager.setWxImgUrl(data.avatar);
                userManager.setVip(data.isVip);
                // VIP users have the badge hidden; everyone else sees it, and tapping it opens the
                // VIP dialog.
                ivVip.setVisibility(userManager.isVip() ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The update dialog opens only when hasNewVersion is set. The enableAds flag is stored
     * whenever data is present, so the ad setting is saved even when there is no new version.
     */
    private void showVersionUpdate(CheckVersionBean.Data data) {
        if (data != null && data.hasNewVersion) {
            Bundle bundle = new Bundle();
            bundle.putString("title", data.title);
            bundle.putString("desc", data.desc);
            UpdateDialogFragment.newInstance(bundle)
                    .show(getSupportFragmentManager(), "update");
        }
        if (data != null) {
            getSharedConfig().putBoolean("enableAds", data.enableAds);
        }
    }

    /**
     * Both requests use this activity as their callback, so the replies arrive in
     * onResponseSuccess and onErrorResponse.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        activityHelper.checkUpgrade(MediaUtils2.getVersionName(this), new RequestOptions(false, false, MainActivity.this));
        activityHelper.getUserProfile(userManager.getUserId(), new RequestOptions(false, false, MainActivity.this));
    }

    @Override
    public void initViews(View... rootView) {
        super.initViews(rootView);
        getLeftImage().setVisibility(View.GONE);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2(getResources().getString(R.string.app_name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        ButterKnife.bind(this);
    }

    /**
     * nextInt(13) returns 0 to 12, so bgNumber runs from 1 to 13 and names main_bg_1 to
     * main_bg_13; a draw of 4 gives main_bg_5. The name is saved under main_bg, which initData
     * reads to restore it.
     */
    public void setRandomBackground() {
        int bgNumber = random.nextInt(13) + 1;
        rlMain.setBackgroundResource(ResourceIdUtils.getResId("main_bg_" + bgNumber));
        getSharedConfig().putString("main_bg", "main_bg_" + bgNumber);
    }

    /**
     * Any failed request dismisses the loading dialog if one is showing.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        LoadingDialogUtils.dismiss();
    }

    /**
     * A network refresh reloads only the recent media strip.
     */
    @Override
    public void onNetworkRefresh() {
        super.onNetworkRefresh();
        loadLocalMedia();
    }

    /**
     * Runs on every return to this screen. Tool cells are fetched again, recent media reloads and
     * the profile is requested again. The version check is requested here only when isAdEnabled()
     * is false; onLoginSuccess also requests it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (toolAdapter != null) {
            toolAdapter.setData(VevEditBean.getInstance().getMainDefaultToolCells2(MainActivity.this));
        }
        loadLocalMedia();
        if (!isAdEnabled()) {
            activityHelper.checkUpgrade(MediaUtils2.getVersionName(MainActivity.this), new RequestOptions(false, false, MainActivity.this));

        }
        // A saved avatar url replaces the login image; without one, the image is left as it is.
        if (!TextUtils.isEmpty(userManager.getWxImgUrl())) {
            loadDefaultImage(rivLogin, userManager.getWxImgUrl());
        }
        activityHelper.getUserProfile(userManager.getUserId(), new RequestOptions(false, false, MainActivity.this));
    }

    /**
     * Back runs exit() and prints any exception it throws. super.onKeyDown is never called, and
     * every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                exit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onViewClick(View v) {
        // Only the file-select branch passes the click to super, before opening the gallery.
        // Tapping the avatar asks for login only while the user is logged out.
        switch (v.getId()) {
            case R.id.btn_select_file: {//选择视频
                super.onViewClick(v);
                MediaFileUtils.openGallery(MainActivity.this);
            }
            break;
            case R.id.iv_vip: {
                showVipAdDialog();
            }
            break;
            case R.id.iv_same_select: {
                ARouter.getInstance().build("/ui/editor/SameSelectActivity").navigation();
            }
            break;
            case R.id.iv_setting: {
                ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
            }
            break;
            case R.id.riv_login: {
                if (!isLoggedIn()) {
                    requestLogin(false);
                }
            }
            break;
        }
    }

    /**
     * The dialog is built once and reused. On confirm, a logged-out user is sent to login and a
     * logged-in user who is not VIP per UserSession is sent to payment. The dialog is dismissed on
     * every path.
     */
    private void showVipAdDialog() {
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(MainActivity.this);
            tipDialog.setTitleText("会员去广告");
            tipDialog.setContent("1.升级会员可享受终身消除导出等相关广告. \n2.升级成功后可能存在一定延时，属于正常现象，请稍作等待");
            tipDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (!isLoggedIn()) {
                        requestLogin(true);
                    } else {
                        // VIP status here comes from UserSession, while the badge uses
                        // userManager.isVip().
                        if (!UserSession.getInstance().isVip()) {
                            showVipPage(null);
                        }
                    }
                    tipDialog.dismiss();
                }
            });
        }
        tipDialog.show();
    }

}
