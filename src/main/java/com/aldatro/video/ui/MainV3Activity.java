/*
 * Hosts four tab screens behind a bottom navigation bar and switches between them by hiding the
 * current fragment and showing, or first adding, the chosen one. After startup it asks the server
 * for the upgrade check and the product list. Those replies come back through onResponseSuccess,
 * which stores flags in userManager and can open the update dialog. A lifecycle flag set in onStop
 * and onSaveInstanceState, and cleared in onStart and onResume, makes back and key presses do
 * nothing while the screen is stopped. Activity results are handled here for the crop and convert
 * flows, then passed on to every tab fragment.
 */
package com.aldatro.video.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.cache.DataCache;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.file.FileUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.tools.MediaUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CheckVersionBean;
import com.aldatro.video.model.FFmpegHelper;
import com.aldatro.video.model.JumpEvent;
import com.aldatro.video.model.ProductBean;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.edit.imagefix.ImageCropper;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.AI.AIFragment;
import com.aldatro.video.ui.fragments.home.HomeFragment;
import com.aldatro.video.ui.fragments.mine.MineFragment;
import com.aldatro.video.ui.fragments.template.TemplateTabFragment;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.vip.LoginManager;
import com.aldatro.video.utils.IntentImporter;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.UpdateDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/MainV3Activity")
public class MainV3Activity extends JFTBaseActivity {

    @BindView(R.id.bottom_navigation_view)
    BottomNavigationView bottomNavigationView;
    @BindView(R.id.ll_frame_layout)
    FrameLayout llFrameLayout;

    /**
     * Index into fragments of the tab now shown. showFragment hides fragments.get(currentTab), so
     * it must stay a valid index. It starts at 0 because tab 0 is shown first.
     */
    private int currentTab = 0;
    /**
     * List order is the tab index used by the navigation listener and by the JumpEvent mapping: 0
     * home, 1 template, 2 AI, 3 mine. It is filled once in bindListeners, before the first
     * showFragment.
     */
    private final List<JFTBaseFragment> fragments = new ArrayList<>();

    /**
     * Makes each menu item's icon a 23dp square and sets the label sizes to 11sp for small and
     * 12sp for large. For example, at density 3.0, 23dp becomes 69px; the int cast truncates any
     * fraction. Any exception, such as a missing label view or a first child that is not a
     * BottomNavigationMenuView, is logged and stops the loop, so the remaining items keep their
     * default sizes.
     */
    private void setupBottomNavIcons(BottomNavigationView bottomNavView) {
        try {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavView.getChildAt(0);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                View icon = menuView.getChildAt(i).findViewById(butterknife.R.id.icon);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                if (null != icon) {
                    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, displayMetrics);
                    layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, displayMetrics);
                    icon.setLayoutParams(layoutParams);
                }
                TextView smallLabel = menuView.getChildAt(i).findViewById(com.aldatro.video.R.id.smallLabel);
                TextView largeLabel = menuView.getChildAt(i).findViewById(com.aldatro.video.R.id.largeLabel);
                smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * True from onStop or onSaveInstanceState until the next onStart or onResume. While it is set,
     * onBackPressed and onKeyDown return early.
     */
    private boolean isNavigating = false;
    /**
     * Kept after the first show, so the update dialog opens at most once for each activity
     * instance even though onResume can repeat the upgrade check.
     */
    private UpdateDialogFragment updateDialog;

    /**
     * With null data nothing happens. Otherwise enableAds is saved whether or not a new version
     * exists; SplashActivity reads that flag on the next launch.
     */
    private void handleVersionCheck(CheckVersionBean.Data data) {
        if (null != data && data.hasNewVersion) {
            Bundle bundle = new Bundle();
            bundle.putString("title", data.title);
            bundle.putString("desc", data.desc);
            if (null == updateDialog) {
                updateDialog = UpdateDialogFragment.newInstance(bundle);
                updateDialog.show(getSupportFragmentManager(), "update");
            }
        }
        if (null != data) getSharedConfig().putBoolean("enableAds", data.enableAds);
    }

    private void initBottomNavigation() {
        setupBottomNavIcons(bottomNavigationView);
        // The listener always returns true, so the tapped item becomes selected. The AI tab leaves
        // title visibility as it is, while the other tabs hide the title.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.tab_home:
                    showFragment(0);
                    setTitleVisible(false);
                    break;
                case R.id.tab_matting:
                    showFragment(1);
                    setTitleVisible(false);
                    break;
                case R.id.tab_ai:
                    showFragment(2);
                    break;
                case R.id.tab_me:
                    showFragment(3);
                    setTitleVisible(false);
                    break;
            }
            return true;
        });
    }

    /**
     * Appends to the list, so it must run only once; otherwise the indexes would point to
     * duplicate fragments.
     */
    private void initFragments () {
        fragments.add(new HomeFragment());
        fragments.add(new TemplateTabFragment());
        fragments.add(new AIFragment());
        fragments.add(new MineFragment());
    }
    /**
     * 检查是否需要展示插屏广告
     */
    private void showPromotionIfDue() {
        boolean isNoFirstOpen = getSharedConfig().getBoolean("isNoFirstOpen");
        boolean isChaPinOutOfTime = MediaUtils2.isThrottleExpired("isChaPinOutOfTime");
        if (isAdEnabled() && isNoFirstOpen && isChaPinOutOfTime) {
            // 展示插屏广告
            loadFullScreenAd();
            DataCache.getInstance().putLong("isChaPinOutOfTime", System.currentTimeMillis());
        }
    }

    /**
     * 主动刷新服务器的配置
     */
    private void fetchConfig() {
        if (null == activityHelper) return;
        try {
            // 拉取版本的配置
            activityHelper.checkUpgrade(MediaUtils2.getVersionName(this), new RequestOptions(false, false, this));
            // 拉取价格配置
            activityHelper.listProducts(new RequestOptions(false, false, this));
            LoginManager.getInstance().refreshUserData(this);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * The new fragment is looked up before currentTab changes, so an index out of range throws and
     * is logged with currentTab left as it was. A fragment not yet added is first removed in its
     * own transaction, then added to the container in the main one. Both use
     * commitAllowingStateLoss so they do not throw after the state has been saved. On the first
     * call, with index 0 and currentTab 0, the same fragment is hidden, added and shown in one
     * transaction and ends up visible.
     */
    private void showFragment(int index) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            JFTBaseFragment finalFragment = fragments.get(index);
            JFTBaseFragment currentFragment = fragments.get(currentTab);
            currentTab = index;
            transaction.hide(currentFragment);
            if (!finalFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(finalFragment).commitAllowingStateLoss();
                transaction.add(R.id.ll_frame_layout, finalFragment);
            }
            transaction.show(finalFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void initData() {
        super.initData();
        fetchConfig();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Order matters: the fragments must exist before the listener can fire and before
        // showFragment(0) indexes the list.
        initFragments();
        initBottomNavigation();

        // default view selection.
        showFragment(0);

        // Posted to the main thread instead of called inline, so the ad check runs after the
        // current setup work finishes.
        MainThreadHelper.getInstance().runOnMain(this::showPromotionIfDue);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    public void onResponseSuccess(BaseResponse result) {
        super.onResponseSuccess(result);
        try {
            if (result instanceof CheckVersionBean) {
                CheckVersionBean.Data response = ((CheckVersionBean) result).data;
                userManager.setHasDoubleConfirm(response.doubleConfirm);
                userManager.setHasShowVipRemoveAds(response.showVipRemoveAds);
                handleVersionCheck(response);
            } else if (result instanceof ProductBean) {
                if (null != ((ProductBean) result).data) {
                    userManager.setProductItems(((ProductBean) result).data.productions);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        if (event instanceof JumpEvent) {
            JumpEvent jumpEvent = (JumpEvent) event;
            // Maps tabIndex 3, 2 and 1 to their tabs; any other value, including 0 or a negative
            // number, selects home. setSelectedItemId calls the selection listener, which switches
            // the fragment.
            bottomNavigationView.setSelectedItemId(jumpEvent.tabIndex == 3 ? R.id.tab_me :
                    jumpEvent.tabIndex == 2 ? R.id.tab_ai :
                            jumpEvent.tabIndex == 1 ? R.id.tab_matting :
                                    R.id.tab_home);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop extras are fractions of the source size, so each one is scaled by the video's
        // real dimensions. For example, crop_x 0.25 and crop_width 0.5 on a 1920-wide video give x
        // 480 and width 960. Files with the crop_img prefix are deleted on any OK result, even
        // when data is null.
        if (requestCode == 10021 && resultCode == RESULT_OK) {
            if (null != data) {
                float cropX = data.getFloatExtra("crop_x", 0f);
                float cropY = data.getFloatExtra("crop_y", 0f);
                float cropWidth = data.getFloatExtra("crop_width", 0f);
                float cropHeight = data.getFloatExtra("crop_height", 0f);
                float cropRotation = data.getFloatExtra("crop_rotation", 0f);
                boolean cropXFlip = data.getBooleanExtra("crop_flip_X", false);
                boolean cropYFlip = data.getBooleanExtra("crop_flip_Y", false);
                MediaExtraInfo extraInfo = MediaUtils.getVideoSize(this, ImageCropper.Companion.getLastCropPath());
                Rect r = new Rect(cropX * extraInfo.getWidth(), cropY * extraInfo.getHeight(), cropWidth * extraInfo.getWidth(), cropHeight * extraInfo.getHeight());
                FFmpegHelper.getInstance().doCropVideo(this, ImageCropper.Companion.getLastCropPath(), r, cropRotation, cropXFlip, cropYFlip);
            }
            com.aldatro.video.ui.editor.file.FileUtils.deleteImagesWithPrefix("crop_img");
        }
        else if (10010 == requestCode && RESULT_OK == resultCode) {
            // The picked URI is turned into a file path and passed to the mp4 conversion; a
            // failure in either step is logged.
            if (data.getData() != null) {
                try {
                    String path = MediaFileUtils.getPathFromUri(MainV3Activity.this, data.getData());
                    ConvertFileManager.getInstance().convertToMp4(MainV3Activity.this, path);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }
        // Every fragment receives every result, including the two request codes already handled
        // above.
        if (null != fragments) {
            for (JFTBaseFragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the activity is stopped or saving its state.
        if (isNavigating) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v5);
        ButterKnife.bind(this);
        this.isNavigating = false;

        // Called here and again in each onResume, so an incoming intent is looked at both on
        // creation and on return.
        IntentImporter.handleIntent(this);

        // Deletes the export cache directory on a background thread each time the activity is
        // created, so the UI thread does not wait on file I/O.
        MainThreadHelper.getInstance().runOnBackground(() -> FileUtils.deleteFile(new File(MediaFileHelper.getCacheSubDirPath(JFTBaseApplication.instance, "jy_export_videos"))));

        // 拉取用户信息
        LoginManager.getInstance().refreshUserData(this);
    }

    /**
     * While isNavigating is set, every key is consumed. Back calls exit() and returns false. Every
     * other key also returns false, and super.onKeyDown is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (this.isNavigating) return true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.exit();
                return false;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isAdEnabled()) {
                activityHelper.checkUpgrade(MediaUtils2.getVersionName(this), new RequestOptions(false, false, this));
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        this.isNavigating = false;
        IntentImporter.handleIntent(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        this.isNavigating = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.isNavigating = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isNavigating = true;
    }
}
