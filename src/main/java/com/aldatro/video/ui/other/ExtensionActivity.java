/*
 * Shows one button that either downloads and installs a companion APK or launches that app if it
 * is already installed. onResume checks whether the package is installed and stores the answer in
 * the button's tag, and onViewClick reads that tag to choose between launching and downloading.
 * downloadApk installs a cached APK straight away when FileUtils finds one. Otherwise it disables
 * the button and downloads through DownloadManager, whose callbacks update the button text and
 * spinner and pass the finished file to installApk. installApk opens the package installer with a
 * URI form that depends on the Android version.
 */
package com.aldatro.video.ui.other;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

@Route(path = "/ui/other/ExtensionActivity")
public class ExtensionActivity extends JFTBaseActivity {

    @BindView(R.id.btn_download)
    Button btnDownload;

    @BindView(R.id.av_loading)
    AVLoadingIndicatorView avLoading;

    /**
     * Butter Knife binds this to the download button only; the super call runs the base activity's
     * handling before the switch.
     */
    @OnClick(R.id.btn_download)
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.btn_download:
                // A null tag means onResume found the app not installed, so the tap downloads; any
                // non-null tag means it is installed and the tap launches it.
                if (view.getTag() == null) { // 下载
                    downloadApk(btnDownload, "https://downloads.example/apks/app-1.0.apk");
                } else {
                    // 跳转
                    try {
                        // getLaunchIntentForPackage returns null when the package is absent or has
                        // no launcher activity, so in that case the tap does nothing.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.threewitkey.bbhh");
                        if (intent != null) {
                            // NEW_TASK starts the other app in its own task instead of stacking it
                            // on this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                }
                break;
        }
    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setAppBarColor(R.color.colorBottomBg);
        setStatusBarColor(R.color.colorBottomBg);
        setTitleText2(getResources().getString(R.string.mid_show_path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because bind looks up btnDownload and
        // avLoading by id in it.
        setContentView(R.layout.activity_extension);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so returning from the installer switches the button to launch
        // mode without recreating the screen.
        super.onResume();
        if (isAppInstalled("com.threewitkey.bbhh")) {
            btnDownload.setTag(true);
            btnDownload.setText("打开应用");
        } else {
            btnDownload.setTag(null);
            btnDownload.setText("安装体验");
        }
    }

    /**
     * 检测app是否安装
     *
     * @param packageName 包名
     */

    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws for an unknown package, and the catch turns that into false; flag
        // 0 requests no extra package details.
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 下载apk
     *
     * @param btn 当前按钮
     * @param url 下载地址
     */
    private void downloadApk(TextView btn, String url) {
        try {
            // A non-null result is treated as an APK that was already downloaded, so it goes
            // straight to install.
            File apkFile = FileUtils.getApkFile(url);
            if (apkFile == null) {
                // The button is disabled before the transfer starts, so further taps cannot start
                // a second download while this one runs.
                MainThreadHelper.getInstance().runOnMain(() -> {
                    setDownloadingState(btn);
                });
                DownloadManager.download(url, FileUtils.getApkCacheDir(), FileUtils.getFileName(url), new DownloadManager.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        // Re-enables the button and restores the normal background so the user can
                        // tap again; the text keeps the last progress value that was shown.
                        btn.setEnabled(true);
                        showToast("下载失败");
                        avLoading.hide();
                        btn.setBackgroundResource(R.drawable.bg_common_button);
                    }

                    @Override
                    public void onSuccess(String path) {
                        btn.setEnabled(true);
                        avLoading.hide();
                        btn.setText("下载完成");
                        // The bright background marks completion, and installation starts right
                        // away from the path the callback returned.
                        btn.setBackgroundResource(R.drawable.bg_common_button_bright);
                        File apk = new File(path);
                        installApk(apk);
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Progress is truncated toward zero, e.g. 37.9 is shown as "37%".
                        btn.setText(((int) progress) + "%");
                    }
                });
            } else {
                installApk(apkFile);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * 安装apk
     *
     * @param apkFile 安装文件路径
     */
    private void installApk(File apkFile) {
        try {
            // ACTION_VIEW with the APK MIME type opens the system package installer; NEW_TASK lets
            // it run as its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0以上
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, "com.aldatro.video.fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Older versions accept a plain file URI.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // The inner catch logs a failure to start the installer separately from a failure to
            // build the URI.
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        } catch (Exception e0) {
            LogUtils.exception(logTag, e0);
        }
    }

    /**
     * 设置下载状态
     *
     * @param btn 当前按钮
     */
    private void setDownloadingState(TextView btn) {
        // Disables the button, grays its background and shows the spinner; onFailure and onSuccess
        // each undo all three of these.
        btn.setEnabled(false);
        btn.setText("开始下载");
        avLoading.show();
        btn.setBackgroundResource(R.drawable.bg_common_button_gray);
    }
}
