/*
 * Base screen for the media picker, driven by the shared config from
 * PictureSelectionConfig.getInstance(). onCreate sets language and theme before super.onCreate. It
 * then fills in a missing image engine or result listener from PictureAppMaster, reads the style
 * into colors and flags, applies the window bars, and calls the subclass hooks for layout, loader,
 * widgets and style. Picks leave through handlerResult, which may first compress them and then
 * calls onResult. onResult hands the list to the listener or sets it as the activity result, then
 * exit finishes and calls PictureSelectionConfig.destroy(). Camera, video and sound capture all
 * start through startCameraCapture and return under PictureConfig.REQUEST_CAMERA; the audio
 * permission reply is handled in onRequestPermissionsResult.
 */
package com.aldatro.video.ui.picselect;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.PictureContextWrapper;
import com.luck.picture.lib.PictureCustomCameraActivity;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.compress.OnCompressListener;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.dialog.PictureLoadingDialog;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.immersive.LightStatusBarUtils;
import com.luck.picture.lib.immersive.NavBarUtils;
import com.luck.picture.lib.language.PictureLanguageUtils;
import com.luck.picture.lib.model.IBridgeMediaLoader;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.luck.picture.lib.model.LocalMediaPageLoader;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.AttrsUtils;
import com.luck.picture.lib.tools.CameraFileUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.VoiceUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MyCustomPictureBaseActivity extends JFTBaseActivity {
    private static final String TAG = "MyCustomPictureBaseActivity";
    /**
     * Assigned at the start of onCreate and read without null checks everywhere except
     * attachBaseContext and setNewRequestedOrientation, which can run before or without it.
     */
    protected PictureSelectionConfig config;
    protected IBridgeMediaLoader mediaLoader;
    /**
     * Filled from config.selectionMedias in initConfig by clear and addAll, so the same list
     * object is kept; it stays empty when the config has none.
     */
    protected List<LocalMedia> selectionMedias = new ArrayList<>();
    /**
     * Both colors start at 0. A style whose color is 0 leaves the current value, so with uiStyle
     * set and no colors given both remain 0, which equals Color.TRANSPARENT when immersive runs.
     */
    protected int titleBarBackgroundColor;
    protected int statusBarBackgroundColor;
    protected boolean statusBarChangeTextColor;
    protected boolean numComplete;
    /**
     * False at the end of each onCreate, true once onSaveInstanceState has run.
     */
    protected boolean instanceStateSaved;
    protected PictureLoadingDialog loadingDialog;
    /**
     * Bound to the main looper; every pending message and runnable is dropped in onDestroy.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean isEnabled = true;
    protected int page = 1;
    protected boolean hasMorePages;
    protected View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取配置全局配置对象
        config = PictureSelectionConfig.getInstance();

        // A language of -2 leaves the system language; any other value is applied to the context
        // here, and again in attachBaseContext and onConfigurationChanged.
        if (config.language != -2) {
            PictureLanguageUtils.setAppLanguage(getContext(), config.language);
        }

        // A themeStyleId of 0 falls back to picture_default_style. The theme is set before
        // super.onCreate and setContentView so the window and the layout are built with it.
        int themeStyleId = config.themeStyleId != 0 ? config.themeStyleId : R.style.picture_default_style;
        setTheme(themeStyleId);
        super.onCreate(savedInstanceState);
        // The engine and the result listener are filled in before any loader or result code can
        // read them.
        newCreateEngine();
        newCreateResultCallbackListener();
        // isRequestedOrientation returns true unless a subclass overrides it, so by default the
        // configured orientation is applied.
        if (isRequestedOrientation()) { // 配置了自定义屏幕方向 非系统识别
            setNewRequestedOrientation();
        }
        // Must run before immersive, which reads the status bar color, title bar color and text
        // color flag that initConfig sets.
        initConfig();// 初始化配置信息
        if (isImmersive()) {
            immersive();
        }
        // uiStyle takes priority over style, the same order initConfig uses. The navigation bar is
        // recolored only when the chosen style gives a nonzero color.
        if (PictureSelectionConfig.uiStyle != null) {
            if (PictureSelectionConfig.uiStyle.picture_navBarColor != 0) {
                NavBarUtils.setNavBarColor(this, PictureSelectionConfig.uiStyle.picture_navBarColor);
            }
        } else if (PictureSelectionConfig.style != null) {
            if (PictureSelectionConfig.style.pictureNavBarColor != 0) {
                NavBarUtils.setNavBarColor(this, PictureSelectionConfig.style.pictureNavBarColor);
            }
        }
        // A subclass returning 0 sets no content view here.
        int res = getResourceId();
        if (res != 0) {
            setContentView(res);
        }
        // Order matters for subclasses: the loader exists before initWidgets, and widgets exist
        // before initPictureSelectorStyle styles them.
        initLoader();
        initWidgets();
        initPictureSelectorStyle();
        instanceStateSaved = false;
    }

    /**
     * Only fills the engine when none is set. If PictureAppMaster has no selector engine,
     * imageEngine stays null.
     */
    private void newCreateEngine() {
        if (PictureSelectionConfig.imageEngine == null) {
            PictureSelectorEngine pictureSelectorEngine = PictureAppMaster.getInstance().getPictureSelectorEngine();
            if (pictureSelectorEngine != null) {
                PictureSelectionConfig.imageEngine = pictureSelectorEngine.createEngine();
            }
        }
    }

    /**
     * Only in callback mode, and only when no listener was given with the launch.
     */
    private void newCreateResultCallbackListener() {
        if (config.isCallbackMode) {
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
        // The first load is not a refresh; subclasses that load data override loadData.
        loadData(false);
    }

    /**
     * Loads the screen's media; the picker loads through its tabs, so nothing by default.
     */
    protected void loadData(boolean isRefresh) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // config is assigned in onCreate, which runs after this method, so the null check
        // covers the case where no config has been read yet.
        if (config != null
                && config.language != -2) {
            // Wraps the base context so its resources resolve in the configured language.
            super.attachBaseContext(PictureContextWrapper.wrap(newBase,
                    config.language));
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
        // A null list leaves selectionMedias untouched, which is empty on a first create.
        if (config.selectionMedias != null) {
            selectionMedias.clear();
            selectionMedias.addAll(config.selectionMedias);
        }
        // Three sources in falling priority: uiStyle, then style, then the config's own fields
        // with theme attributes as fallback.
        if (PictureSelectionConfig.uiStyle != null) {
            statusBarChangeTextColor = PictureSelectionConfig.uiStyle.picture_statusBarChangeTextColor;
            titleBarBackgroundColor = PictureSelectionConfig.uiStyle.picture_top_titleBarBackgroundColor != 0 ?
                    PictureSelectionConfig.uiStyle.picture_top_titleBarBackgroundColor :
                    titleBarBackgroundColor;
            statusBarBackgroundColor = PictureSelectionConfig.uiStyle.picture_statusBarBackgroundColor != 0 ?
                    PictureSelectionConfig.uiStyle.picture_statusBarBackgroundColor :
                    statusBarBackgroundColor;
            numComplete = PictureSelectionConfig.uiStyle.picture_switchSelectTotalStyle;
            // This writes checkNumMode back into the shared config, so every later reader of
            // config sees the style's value.
            config.checkNumMode = PictureSelectionConfig.uiStyle.picture_switchSelectNumberStyle;
        } else if (PictureSelectionConfig.style != null) {
            statusBarChangeTextColor = PictureSelectionConfig.style.isChangeStatusBarFontColor;
            titleBarBackgroundColor = PictureSelectionConfig.style.pictureTitleBarBackgroundColor != 0 ?
                    PictureSelectionConfig.style.pictureTitleBarBackgroundColor :
                    titleBarBackgroundColor;
            statusBarBackgroundColor = PictureSelectionConfig.style.pictureStatusBarColor != 0 ?
                    PictureSelectionConfig.style.pictureStatusBarColor :
                    statusBarBackgroundColor;
            numComplete = PictureSelectionConfig.style.isOpenCompletedNumStyle;
            config.checkNumMode = PictureSelectionConfig.style.isOpenCheckNumStyle;
        } else {
            statusBarChangeTextColor = config.isChangeStatusBarFontColor;
            // A true config flag wins; a false one falls back to the theme attribute. The theme
            // can therefore turn the flag on even when the config leaves it off.
            if (!statusBarChangeTextColor) {
                statusBarChangeTextColor = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_statusFontColor);
            }

            numComplete = config.isOpenStyleNumComplete;
            if (!numComplete) {
                numComplete = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_style_numComplete);
            }

            config.checkNumMode = config.isOpenStyleCheckNumMode;
            if (!config.checkNumMode) {
                config.checkNumMode = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_style_checkNumMode);
            }

            // Example: with config.titleBarBackgroundColor 0, the theme's colorPrimary is used,
            // and colorPrimaryDark likewise for the status bar.
            titleBarBackgroundColor = config.titleBarBackgroundColor != 0 ?
                    config.titleBarBackgroundColor
                    : AttrsUtils.getTypeValueColor(this, R.attr.colorPrimary);
            statusBarBackgroundColor = config.pictureStatusBarColor != 0 ?
                    config.pictureStatusBarColor
                    : AttrsUtils.getTypeValueColor(this, R.attr.colorPrimaryDark);
        }

        // The sound pool set up here is released in exit under the same flag.
        if (config.openClickSound) {
            VoiceUtils.getInstance().init(getContext());
        }
    }

    /**
     * # 初始化生命周期内的加载对象
     */
    protected void initLoader() {
        // isPageStrategy chooses the loader that reads media page by page; otherwise
        // LocalMediaLoader is used.
        if (config.isPageStrategy) {
            mediaLoader = new LocalMediaPageLoader(getContext(), config);
        } else {
            mediaLoader = new LocalMediaLoader(getContext(), config);
        }
    }

    /**
     * 是否使用沉浸式，子类可以复写
     */
    public boolean isImmersive() {
        return true;
    }
    /**
     * The activity itself serves as the context for dialogs, toasts, loaders and language changes.
     */
    protected Context getContext() {
        return this;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the configured language after every configuration change, under the same -2
        // rule as onCreate.
        if (config.language != -2) {
            PictureLanguageUtils.setAppLanguage(getContext(), config.language);
        }
    }

    /**
     * ImmersiveManage.immersiveAboveAPI23's steps on this screen's window (it takes an AppCompatActivity, and this
     * screen is a FragmentActivity).
     */
    public void immersive() {
        Window window = getWindow();
        // Translucent bars are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so the
        // window paints the bar colors itself; setStatusBarColor depends on that flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The transparent argument is true only when the status color is exactly Color.TRANSPARENT
        // (0); the text color flag comes from initConfig.
        LightStatusBarUtils.setLightStatusBar(this, false, false, statusBarBackgroundColor == Color.TRANSPARENT, statusBarChangeTextColor);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarBackgroundColor);
        // The navigation bar takes the title bar color, not a separate value.
        window.setNavigationBarColor(titleBarBackgroundColor);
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
        // Skipped when no config is held or when the launch opens the camera directly.
        if (config != null && !config.camera) {
            setRequestedOrientation(config.requestedOrientation);
        }
    }

    @Override
    public void onDestroy() {
        // The loading dialog is closed before super.onDestroy so its window is not left attached
        // to a destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        // Drops anything still queued on mainHandler so no posted work runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On APPLY_AUDIO_PERMISSIONS_CODE, a granted result launches a sound recorder. If no app
        // handles the intent, nothing happens. A denied result shows a toast.
        if (requestCode == PictureConfig.APPLY_AUDIO_PERMISSIONS_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent audio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                if (audio.resolveActivity(getPackageManager()) != null) {
                    // The recording comes back under REQUEST_CAMERA, the same request code that
                    // other captures use.
                    startActivityForResult(audio, PictureConfig.REQUEST_CAMERA);
                }
            } else {
                ToastUtils.s(getContext(), getString(R.string.picture_audio));
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
        // The whole config is stored in the saved state under the key "PictureSelectorConfig".
        outState.putSerializable("PictureSelectorConfig", config);
    }

    protected void showPleaseDialog() {
        // A single dialog instance is reused. If it is already showing, it is dismissed and shown
        // again. Any exception is logged rather than thrown.
        try {
            if (!isFinishing()) {
                if (loadingDialog == null) {
                    loadingDialog = new PictureLoadingDialog(getContext());
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Closes the picker's wait dialog as well as the base screen's.
     */
    @Override
    public Dialog dismissDialog() {
        // Skipped while finishing or when the dialog was never created or is hidden. The base
        // screen's own dialog is closed in every case.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        return super.dismissDialog();
    }

    protected void showPromptDialog(String content) {
        if (isFinishing()) {
            return;
        }
        // A registered limit callback replaces the built-in dialog entirely.
        if (PictureSelectionConfig.onChooseLimitCallback != null) {
            PictureSelectionConfig.onChooseLimitCallback.onChooseLimit(getContext(), content);
            return;
        }
        PictureCustomDialog dialog = new PictureCustomDialog(getContext(), R.layout.picture_prompt_dialog);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        // The OK button only dismisses the dialog.
        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Compresses the images with Luban, then returns them (the originals when compressing fails).
     */
    protected void compressImage(List<LocalMedia> result) {
        // The wait dialog opened here is closed by dismissDialog at the start of onResult, on both
        // the success path and the error path.
        showPleaseDialog();
        // Every compression option comes from config; ignoreBy passes minimumCompressSize, and
        // isCamera marks a capture launch.
        Luban.with(this).loadMediaData(result).ignoreBy(config.minimumCompressSize).isCamera(config.camera)
                .setCompressQuality(config.compressQuality).setTargetDir(config.compressSavePath)
                .isAutoRotating(config.isAutoRotating).setFocusAlpha(config.focusAlpha)
                .setNewCompressFileName(config.renameCompressFileName)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(List<LocalMedia> list) {
                        // The list from Luban replaces the one passed in.
                        onResult(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the uncompressed input list is returned unchanged.
                        onResult(result);
                    }
                }).launch();
    }

    protected void handlerResult(List<LocalMedia> result) {
        // Entry point for returning picks: with isCompress the list goes through compressImage,
        // otherwise straight to onResult.
        if (config.isCompress) {
            compressImage(result);
        } else {
            onResult(result);
        }
    }

    /**
     * With no album at all, a camera-roll folder is made first.
     */
    protected void createNewFolder(List<LocalMediaFolder> folders) {
        // Only when the list is empty. Audio mode names the folder after all audio; every other
        // mode uses the camera roll name. Bucket id -1 and the checked state mark it as the
        // current folder.
        if (folders.size() == 0) {
            LocalMediaFolder newFolder = new LocalMediaFolder();
            newFolder.setName(getString(config.chooseMode == PictureMimeType.ofAudio() ? R.string.picture_all_audio : R.string.picture_camera_roll));
            newFolder.setFirstImagePath("");
            newFolder.setCameraFolder(true);
            newFolder.setBucketId(-1);
            newFolder.setChecked(true);
            folders.add(newFolder);
        }
    }

    /**
     * The folder named like the file's parent directory, added to the list when there is none.
     */
    protected LocalMediaFolder getImageFolder(String firstPath, String realPath, String firstMimeType, List<LocalMediaFolder> imageFolders) {
        // Content URIs have no file path of their own, so the real path is used to find the parent
        // directory. Example: "/sdcard/DCIM/Camera/a.jpg" gives the folder name "Camera".
        File folderFile = new File(PictureMimeType.isContent(firstPath) ? realPath : firstPath).getParentFile();
        for (LocalMediaFolder folder : imageFolders) {
            // Folders match by name alone, so two directories with the same last name share one
            // folder. With no parent directory, nothing matches and a folder named "" is added.
            if (folderFile != null && folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }
        LocalMediaFolder newFolder = new LocalMediaFolder();
        newFolder.setName(folderFile != null ? folderFile.getName() : "");
        newFolder.setFirstImagePath(firstPath);
        newFolder.setFirstMimeType(firstMimeType);
        imageFolders.add(newFolder);
        return newFolder;
    }

    /**
     * Folders with more items first.
     */
    protected void sortFolder(List<LocalMediaFolder> imageFolders) {
        // Descending by getImageNum, so 12 items sort before 5. A folder with null data compares
        // equal to any other folder.
        Collections.sort(imageFolders, (lhs, rhs) -> lhs.getData() == null || rhs.getData() == null ? 0
                : Integer.compare(rhs.getImageNum(), lhs.getImageNum()));
    }

    /**
     * Hands the picks to the launch's listener, or as the activity result when there is none, and closes.
     */
    protected void onResult(List<LocalMedia> images) {
        dismissDialog();
        // With the original-image option on, each item is flagged original and its originalPath is
        // set to its current path.
        if (config.isCheckOriginalImage) {
            for (LocalMedia media : images) {
                media.setOriginal(true);
                media.setOriginalPath(media.getPath());
            }
        }
        if (PictureSelectionConfig.listener != null) {
            PictureSelectionConfig.listener.onResult(images);
        } else {
            // Without a listener, the picks go back to the caller through the intent built from
            // the list.
            setResult(RESULT_OK, PictureSelectorLauncher.buildResultIntent(images));
        }
        exit();
    }

    /**
     * Closes the picker (not the app's press-twice exit) and lets go of the launch's listeners.
     */
    @Override
    public void exit() {
        // finish comes first. The exit animation is read from windowAnimationStyle before
        // PictureSelectionConfig.destroy() runs.
        finish();
        overridePendingTransition(0, PictureSelectionConfig.windowAnimationStyle.activityExitAnimation);
        PictureSelectionConfig.destroy();
        // config is still this activity's reference here, so the flag can be read after destroy.
        if (config.openClickSound) {
            VoiceUtils.getInstance().releaseSoundPool();
        }
    }

    protected String getAudioPath(Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return "";
        }
        return PictureMimeType.isContent(uri.toString()) ? uri.toString() : uri.getPath();
    }

    private void startCustomCamera() {
        // The custom camera returns under the same REQUEST_CAMERA code as the system capture apps.
        startActivityForResult(new Intent(this, PictureCustomCameraActivity.class), PictureConfig.REQUEST_CAMERA);
        overridePendingTransition(PictureSelectionConfig.windowAnimationStyle.activityEnterAnimation, R.anim.picture_anim_fade_in);
    }

    protected void startOpenCameraImage() {
        // The output URI is created before startCameraCapture decides which camera to open, and
        // may be null, which is reported there.
        startCameraCapture(MediaStore.ACTION_IMAGE_CAPTURE, CameraFileUtils.createCameraOutImageUri(getContext(), config));
    }

    protected void startOpenCameraVideo() {
        startCameraCapture(MediaStore.ACTION_VIDEO_CAPTURE, CameraFileUtils.createCameraOutVideoUri(getContext(), config));
    }

    public void startOpenCameraAudio() {
        // Without RECORD_AUDIO, the permission is requested instead, and
        // onRequestPermissionsResult launches the recorder once it is granted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)) {
            startCameraCapture(MediaStore.Audio.Media.RECORD_SOUND_ACTION, CameraFileUtils.createCameraOutAudioUri(getContext(), config));
        } else {
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PictureConfig.APPLY_AUDIO_PERMISSIONS_CODE);
        }
    }

    /**
     * The custom camera when the launch asks for it, else the system's capture app writing to output; the
     * capture comes back under request 909.
     */
    private void startCameraCapture(String action, Uri output) {
        // Sound recording never goes to the custom camera, even when isUseCustomCamera is set.
        if (config.isUseCustomCamera && !MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(action)) {
            startCustomCamera();
            return;
        }
        Intent intent = new Intent(action);
        // With no app able to handle the action, it returns silently with no message.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        if (output == null) {
            ToastUtils.s(getContext(), "open is camera error，the uri is empty ");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Duration and quality limits are added only for video capture.
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.recordVideoSecond);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, config.videoQuality);
        }
        startActivityForResult(intent, PictureConfig.REQUEST_CAMERA);
    }
}
