/*
 * Offers three ways to add music. Picking a local file or recording closes the sheet and tells
 * ImportListener. A link import instead keeps the sheet open while an input dialog collects the
 * text. The link goes to the host activity's analyze request. On a usable result the audio is
 * downloaded into the temporary download directory under a random file name. Only then is the
 * sheet closed and onUrlImported given the local path. Every handled outcome clears the loading
 * indicator, and close and cancel both just dismiss.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import base.media.app.download.DownloadManager;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.MusicAnalyze;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.widget.InputDialog;

import java.util.UUID;

public class MusicImportPopWindow extends BasePopWindow {

    public interface ImportListener {
        void onLocalSelected();
        void onRecordSelected();
        void onUrlImported(String musicPath);
    }

    private final ImportListener listener;
    private Button btnClose, btnUrl, btnLocal, btnRecord, btnCancel;

    /**
     * Replaced by a new dialog on each link tap.
     */
    private InputDialog urlDialog = null;

    public MusicImportPopWindow(Context context, ImportListener listener) {
        super(context);
        this.listener = listener;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_music_import;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        btnLocal.setOnClickListener(view -> onLocalClick(view));
        btnRecord.setOnClickListener(view -> onRecordClick(view));
        btnClose.setOnClickListener(view -> onCloseClick(view));
        btnUrl.setOnClickListener(view -> onUrlClick(view));
        btnCancel.setOnClickListener(view -> onCancelClick(view));
    }

    @Override
    protected void findViews(View contentView) {
        btnLocal = contentView.findViewById(R.id.btnLocal);
        btnRecord = contentView.findViewById(R.id.btnRecord);
        btnCancel = contentView.findViewById(R.id.btnCancel);

        btnClose = contentView.findViewById(R.id.btnClose);
        btnUrl = contentView.findViewById(R.id.btnUrl);

        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * Dismisses before notifying. listener is final but is assigned after the base constructor has
     * bound this handler, hence the null check at click time.
     */
    private void onLocalClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onLocalSelected();
        }
    }

    private void onRecordClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onRecordSelected();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onUrlClick(View view) {

        // Does not dismiss, so the sheet stays behind the dialog until a download succeeds.
        showUrlInputDialog();
    }

    private void showUrlInputDialog() {
        urlDialog = new InputDialog(context, new InputDialog.InputCallback() {
            @Override
            public void sure(String content) {

                downloadFromUrl(content);
            }

            // Cancelling the dialog leaves the sheet open and does nothing else.
            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.INPUT, false);
        urlDialog.setTitleText("输入链接地址");
        urlDialog.setInputHintWithLines("请黏贴草稿地址", 1);
        urlDialog.show();
    }

    // 解析链接后把音频下载到临时目录
    private void downloadFromUrl(String content) {

        // The loading UI and the analyze request need a JFTBaseActivity; with any other context
        // the entered link is ignored.
        if (!(context instanceof JFTBaseActivity)) {
            return;
        }
        JFTBaseActivity activity = (JFTBaseActivity) context;
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.Common_Waiting);
        activity.activityHelper.analyzeMusicLinks(content, new RequestOptions(false, false, new ActivityResponseListener<MusicAnalyze>(activity) {
            @Override
            protected void onSuccess(MusicAnalyze data) {
                // For a response without data, stop the loading indicator and keep the sheet open.
                if (data.data == null) {
                    activity.dismissLoadingLater();
                    return;
                }


                // The extension comes from the reported type, with "m4a" as the default given to
                // getOrDefault; type "mp3" yields "<random uuid>.mp3". The random UUID keeps
                // repeated imports from colliding in the temporary directory.
                String type = StringUtils2.getOrDefault(data.data.type, "m4a");
                String filename = UUID.randomUUID().toString() + "." + type;

                DownloadManager.download(data.data.url, FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), filename), new DownloadManager.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        // On download failure only the loading indicator is cleared, and the sheet
                        // stays open.
                        activity.dismissLoadingLater();
                    }

                    @Override
                    public void onSuccess(String path) {
                        activity.dismissLoadingLater();
                        // The sheet closes only once the file is on disk, and the caller then
                        // receives the local path, not the link.
                        MusicImportPopWindow.this.dismiss();
                        listener.onUrlImported(path);
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            }
        }));
    }
}
