/*
 * Shows one item's preview image and runs image generation for it. generate sends the item's id
 * and a prompt through activityHelper.doMagicImage. A reply with code "0" passes the returned
 * image URL to downloadImage, which downloads into the temporary directory; saveAndShare then
 * saves the file and shows the result dialog on the main thread. A non-zero code, a request error
 * or a download failure each dismiss the progress dialog and report false through the
 * ResultCallback stored by generate. progressDialog is shared by all these steps, and each
 * finishing path dismisses it and sets it to null.
 */
package com.aldatro.video.ui.xiezhen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.request.ServerMessageError;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.ImageDoBean;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.widget.ImageTipDialog;

import com.aldatro.video.utils.FileNameUtils;

/**
 * Create through newInstance; magic must be set before initData reads its preview.
 */
@SuppressLint("NonConstantResourceId")
public class PortraitPreviewFragment extends JFTBaseFragment {
    @BindView(R.id.iv_preview)
    ImageView ivPreview;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tvDesc)
    TextView tvDesc;

    private MagicListBean.FaceMagic magic;
    private Unbinder unbinder;

    /**
     * Set by generate so the later asynchronous steps can report; the second argument is the file
     * path on success and a message or empty text on failure.
     */
    private ResultCallback resultCallback;
    /**
     * Built in initData, and again when needed by generate and downloadImage; null means no dialog
     * is open.
     */
    private MProgressBarDialog progressDialog;

    private int page = 0;

    public interface ResultCallback {
        void onResult(boolean success, String imagePath);
    }

    /**
     * Returns without reporting when the fragment has no activity; otherwise closes the dialog,
     * shows a toast built from desc through StringUtils2.orDefault, reports false and calls
     * onLoginStateChanged.
     */
    private void handleFailure(String desc) {
        JFTBaseActivity context = (JFTBaseActivity) getActivity();
        if (context == null) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        context.showToast(StringUtils2.orDefault(desc, "制作失败"));
        if (resultCallback != null) {
            resultCallback.onResult(false, "制作失败");
        }
        onLoginStateChanged();
    }

    private void showProgress() {
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
    }

    /**
     * Closes the progress dialog, shows the success toast and reports true with the path.
     */
    private void showResultDialog(String path) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        showToast2(JFTBaseApplication.instance.getResources().getString(R.string.hint_crate_sames_media_success));
        if (resultCallback != null) {
            resultCallback.onResult(true, path);
        }
        // The callback has already run at this point, even when the fragment is detached; only the
        // tip dialog needs an activity.
        if (getActivity() == null) return;
        ImageTipDialog tipDialog = new ImageTipDialog(getActivity());
        // Confirm asks MediaScanUtils to scan the saved path, detail shares the file when the path
        // is not empty, and cancel only closes the dialog.
        tipDialog.setCallback(new ImageTipDialog.ImageTipCallback() {
            @Override
            public void onConfirm() {
                tipDialog.dismiss();
                MediaScanUtils.INSTANCE.scanFile(getActivity(), path);
            }

            @Override
            public void onDetail() {
                if (!TextUtils.isEmpty(path)) {
                    MediaUtils2.shareFileToWeChat(path, FileNameUtils.getName(path));
                }
            }

            @Override
            public void cancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.showImage(path);
    }

    private void saveAndShare(String path) {
        // Saving runs on the thread that delivered the download; only the dialog work is posted to
        // the main thread.
        MediaSaveHelper.saveMediaFile(path, getActivity(), "jpg");
        MainThreadHelper.getInstance().runOnMain(() -> {
            showResultDialog(path);
        });
    }

    private void reportError(String desc) {
        // Failure handling touches dialogs and toasts, so it is posted to the main thread.
        MainThreadHelper.getInstance().runOnMain(() -> handleFailure(desc));
    }

    private void downloadImage(String url) {
        // Reuses an open dialog or builds one, so download progress has somewhere to show.
        if (progressDialog == null) {
            progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
        }
        DownloadManager.download(url, FileUtils.getTmpDownloadDir(), new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
                // A download failure reports "下载失败" with no toast and no onLoginStateChanged,
                // unlike handleFailure.
                if (resultCallback != null) resultCallback.onResult(false, "下载失败");
            }

            @Override
            public void onSuccess(String path) {
                if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
                // The progress dialog is closed before saveAndShare, which then shows the result
                // dialog.
                saveAndShare(path);
            }

            @Override
            public void onProgress(float progress) {
                if (progressDialog != null) {
                    // Progress is read as a percentage and truncated: 42.7 shows as 42 of 100 with
                    // the text "42/100".
                    progressDialog.showProgress((int) progress, 100, (int) progress + "/100");
                }
            }
        });
    }

    public void generate(String prompt, ResultCallback callback) {
        try {
            resultCallback = callback;
            // The dialog is created through the handler only when none exists; initData normally
            // built one already.
            if (progressDialog == null) handler.post(this::showProgress);
            JFTBaseActivity context = (JFTBaseActivity) getActivity();
            // Without an activity nothing is sent, and the callback is never called.
            if (context == null) return;
            showLoading(BaseEditHandler.LoadingType.AI_TEXT);
            context.activityHelper.doMagicImage(magic.id, prompt, new RequestOptions(false, false, new ResponseCallback() {
                @Override
                public void onResponse(Object o) {}

                @Override
                public void onSuccess(Object response, String originRequestUrl, ResponseCallback originResponseCallback) {
                    try {
                        // Called on every successful reply, whatever its code.
                        onLoginStateChanged();
                        if (response instanceof ImageDoBean) {
                            ImageDoBean bean = (ImageDoBean) response;
                            // Only code "0" counts as success; any other code closes the dialog,
                            // shows desc as a toast and reports false with empty text, skipping
                            // the download.
                            if (!"0".equals(bean.code)) {
                                if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
                                context.showToast("" + bean.desc);
                                if (callback != null) callback.onResult(false, "");
                                return;
                            }
                            downloadImage(bean.data.imageUrl);
                        }
                    } catch (Exception e) { LogUtils.exception(tag, e); }
                }
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A ServerMessageError passes its message on; any other error passes empty
                    // text.
                    if (volleyError instanceof ServerMessageError) reportError(volleyError.getMessage());
                    else reportError("");
                }
            }));
        } catch (Exception e) { LogUtils.exception(this.tag, e); }
    }

    /**
     * Plain field assignment; the item lives only in this instance.
     */
    public static PortraitPreviewFragment newInstance(MagicListBean.FaceMagic magic) {
        PortraitPreviewFragment fragment = new PortraitPreviewFragment();
        fragment.magic = magic;
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        // The progress dialog is built as soon as data is set up, so generate usually finds it
        // already present.
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity());
        loadDefaultImage(ivPreview, magic.preview);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.fragment_same_preview, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds after the base class has created the view; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views back to null; a second unbind throws.
        unbinder.unbind();
    }
}
