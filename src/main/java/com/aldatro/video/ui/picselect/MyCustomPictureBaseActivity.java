package com.aldatro.video.ui.picselect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.luck.picture.lib.PictureContextWrapper;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureLoadingDialog;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.immersive.ImmersiveManage;
import com.luck.picture.lib.immersive.NavBarUtils;
import com.luck.picture.lib.language.PictureLanguageUtils;
import com.luck.picture.lib.model.IBridgeMediaLoader;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.model.LocalMediaPageLoader;
import com.luck.picture.lib.tools.AttrsUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.VoiceUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for picture-selector screens. It reads the shared PictureSelectionConfig, applies language,
 * theme, orientation and bar colors, then builds the layout, the media loader and the subclass
 * hooks.
 */
public abstract class MyCustomPictureBaseActivity extends JFTBaseActivity {
    protected PictureSelectionConfig selectionConfig;
    protected IBridgeMediaLoader mediaLoader;
    protected List<LocalMedia> selectedMedia = new ArrayList<>();
    protected int titleBarBackgroundColor;
    protected int statusBarBackgroundColor;
    protected boolean statusBarChangeTextColor;
    protected boolean completedNumStyle;
    protected boolean instanceStateSaved;
    protected PictureLoadingDialog loadingDialog;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean isEnabled = true;
    protected int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取配置全局配置对象
        selectionConfig = PictureSelectionConfig.getInstance();

        // -2 leaves the app language untouched. The same check is repeated in attachBaseContext
        // and onConfigurationChanged so all three agree.
        if (selectionConfig.language != -2) {
            PictureLanguageUtils.setAppLanguage(getContext(), selectionConfig.language);
        }

        // setTheme must run before super.onCreate so the theme applies to the window and views
        // created there. A zero themeStyleId falls back to the default picture style.
        int themeStyleId = selectionConfig.themeStyleId != 0 ? selectionConfig.themeStyleId : R.style.picture_default_style;
        setTheme(themeStyleId);
        super.onCreate(savedInstanceState);
        // The engine and the result listener are taken from the application's
        // PictureSelectorEngine only while they are still null, so values set earlier are kept.
        newCreateEngine();
        newCreateResultCallbackListener();
        if (isRequestedOrientation()) { // 配置了自定义屏幕方向 非系统识别
            setNewRequestedOrientation();
        }
        // initConfig must run before immersive(), which reads the bar colors and the text-color
        // flag that initConfig sets.
        initConfig();// 初始化配置信息
        if (isImmersive()) {
            immersive();
        }
        // uiStyle wins over style, and a navigation bar color of 0 leaves the bar unchanged.
        if (PictureSelectionConfig.uiStyle != null) {
            if (PictureSelectionConfig.uiStyle.picture_navBarColor != 0) {
                NavBarUtils.setNavBarColor(this, PictureSelectionConfig.uiStyle.picture_navBarColor);
            }
        } else if (PictureSelectionConfig.style != null) {
            if (PictureSelectionConfig.style.pictureNavBarColor != 0) {
                NavBarUtils.setNavBarColor(this, PictureSelectionConfig.style.pictureNavBarColor);
            }
        }
        // A zero resource id skips setContentView, for subclasses that provide their content
        // another way.
        int res = getResourceId();
        if (res != 0) {
            setContentView(res);
        }
        // The loader, widgets and style hooks run after the content view is set, so subclasses can
        // look up their views.
        initLoader();
        initWidgets();
        initPictureSelectorStyle();
        instanceStateSaved = false;
    }

    private void newCreateEngine() {
        if (PictureSelectionConfig.imageEngine == null) {
            PictureSelectorEngine pictureSelectorEngine = PictureAppMaster.getInstance().getPictureSelectorEngine();
            if (pictureSelectorEngine != null) {
                PictureSelectionConfig.imageEngine = pictureSelectorEngine.createEngine();
            }
        }
    }

    private void newCreateResultCallbackListener() {
        if (selectionConfig.isCallbackMode) {
            if (PictureSelectionConfig.listener == null) {
                PictureSelectorEngine pictureSelectorEngine = PictureAppMaster.getInstance().getPictureSelectorEngine();
                if (pictureSelectorEngine != null) {
                    PictureSelectionConfig.listener = pictureSelectorEngine.getResultCallbackListener();
                }
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        loadData(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // selectionConfig is assigned in onCreate, which runs after this method, so the null check
        // covers the case where no config has been read yet.
        if (selectionConfig != null
                && selectionConfig.language != -2) {
            super.attachBaseContext(PictureContextWrapper.wrap(newBase,
                    selectionConfig.language));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * # 获取内容资源Id
     */
    public abstract int getResourceId();

    /**
     * init PictureSelector Style
     */
    protected void initPictureSelectorStyle() {

    }

    /**
     * init layout widget
     */
    protected void initWidgets() {

    }

    /**
     * # 初始化配置
     */
    private void initConfig() {
        // Copies the preselected items into this activity's own list rather than sharing the
        // config's list. A null list keeps the current selection.
        if (selectionConfig.selectionMedias != null) {
            selectedMedia.clear();
            selectedMedia.addAll(selectionConfig.selectionMedias);
        }
        // Precedence is uiStyle, then style, then the plain config fields with theme attributes as
        // fallback. In the first two branches a zero color keeps the field's current value.
        if (PictureSelectionConfig.uiStyle != null) {
            statusBarChangeTextColor = PictureSelectionConfig.uiStyle.picture_statusBarChangeTextColor;
            titleBarBackgroundColor = PictureSelectionConfig.uiStyle.picture_top_titleBarBackgroundColor != 0 ?
                    PictureSelectionConfig.uiStyle.picture_top_titleBarBackgroundColor :
                    titleBarBackgroundColor;
            statusBarBackgroundColor = PictureSelectionConfig.uiStyle.picture_statusBarBackgroundColor != 0 ?
                    PictureSelectionConfig.uiStyle.picture_statusBarBackgroundColor :
                    statusBarBackgroundColor;
            completedNumStyle = PictureSelectionConfig.uiStyle.picture_switchSelectTotalStyle;
            selectionConfig.checkNumMode = PictureSelectionConfig.uiStyle.picture_switchSelectNumberStyle;
        } else if (PictureSelectionConfig.style != null) {
            statusBarChangeTextColor = PictureSelectionConfig.style.isChangeStatusBarFontColor;
            titleBarBackgroundColor = PictureSelectionConfig.style.pictureTitleBarBackgroundColor != 0 ?
                    PictureSelectionConfig.style.pictureTitleBarBackgroundColor :
                    titleBarBackgroundColor;
            statusBarBackgroundColor = PictureSelectionConfig.style.pictureStatusBarColor != 0 ?
                    PictureSelectionConfig.style.pictureStatusBarColor :
                    statusBarBackgroundColor;
            completedNumStyle = PictureSelectionConfig.style.isOpenCompletedNumStyle;
            selectionConfig.checkNumMode = PictureSelectionConfig.style.isOpenCheckNumStyle;
        } else {
            statusBarChangeTextColor = selectionConfig.isChangeStatusBarFontColor;
            // A false config flag falls back to the theme attribute, so the config can turn these
            // options on but cannot turn off a theme that enables them.
            if (!statusBarChangeTextColor) {
                statusBarChangeTextColor = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_statusFontColor);
            }

            completedNumStyle = selectionConfig.isOpenStyleNumComplete;
            if (!completedNumStyle) {
                completedNumStyle = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_style_numComplete);
            }

            selectionConfig.checkNumMode = selectionConfig.isOpenStyleCheckNumMode;
            if (!selectionConfig.checkNumMode) {
                selectionConfig.checkNumMode = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_style_checkNumMode);
            }

            titleBarBackgroundColor = selectionConfig.titleBarBackgroundColor != 0 ?
                    selectionConfig.titleBarBackgroundColor
                    : AttrsUtils.getTypeValueColor(this, R.attr.colorPrimary);
            statusBarBackgroundColor = selectionConfig.pictureStatusBarColor != 0 ?
                    selectionConfig.pictureStatusBarColor
                    : AttrsUtils.getTypeValueColor(this, R.attr.colorPrimaryDark);
        }

        if (selectionConfig.openClickSound) {
            VoiceUtils.getInstance().init(getContext());
        }
    }

    /**
     * # 初始化生命周期内的加载对象
     */
    protected void initLoader() {
        // isPageStrategy selects the paging loader; otherwise the whole-list loader is used.
        if (selectionConfig.isPageStrategy) {
            mediaLoader = new LocalMediaPageLoader(getContext(), selectionConfig);
        } else {
            mediaLoader = new LocalMediaLoader(getContext(), selectionConfig);
        }
    }

    /**
     * 是否使用沉浸式，子类可以复写
     */
    @Override
    public boolean isImmersive() {
        return true;
    }
    protected Context getContext() {
        return this;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is applied again after configuration changes, because the locale may have
        // been reset by the change.
        if (selectionConfig.language != -2) {
            PictureLanguageUtils.setAppLanguage(getContext(), selectionConfig.language);
        }
    }

    public void immersive() {
        ImmersiveManage.immersiveAboveAPI23(this, statusBarBackgroundColor,
                titleBarBackgroundColor, statusBarChangeTextColor);
    }

    /**
     * 是否已经实现了设备屏幕方向自动变化
     *
     * @return false 否  true 是
     */
    public boolean isRequestedOrientation() {
        return true;
    }

    protected void setNewRequestedOrientation() {
        // The configured orientation is not forced when the camera flag is set.
        if (selectionConfig != null && !selectionConfig.camera) {
            setRequestedOrientation(selectionConfig.requestedOrientation);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the window goes away. Pending handler posts are then
        // removed so they do not run against a destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On request code 3, a granted result launches a sound recorder for result 909. If no app
        // handles the intent, nothing happens. A denied result shows a toast.
        if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent audio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                if (audio.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(audio, 909);
                }
            } else {
                ToastUtils.s(getContext(), getString(R.string.picture_audio));
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag lets subclasses see that state was saved. The config is stored under the key
        // "PictureSelectorConfig".
        instanceStateSaved = true;
        outState.putSerializable("PictureSelectorConfig", selectionConfig);
    }
}
