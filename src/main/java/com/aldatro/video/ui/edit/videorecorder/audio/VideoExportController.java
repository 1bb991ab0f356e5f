/*
 * Exports the current timeline as audio. showFormatPicker lets the user choose a format, and
 * startCompile then compiles the whole timeline to an .m4a file in the audio temp directory. This
 * object is the compile callback, and each callback is moved to the main thread. When compiling
 * finishes, the file is used as is if its extension already matches the chosen format. Otherwise
 * it is converted on the application executor into a file with the new extension, after which the
 * .m4a is deleted. The options dialog then shows the result, and audioFormat, outputPath and
 * resultPath carry the state between these steps.
 */
package com.aldatro.video.ui.edit.videorecorder.audio;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ImageTipDialog;
import com.aldatro.video.widget.popwindow.AudioFormatPopup;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.UUID;

/**
 * 导出时间线音频，并转换为所选格式。
 */
public class VideoExportController extends BaseEditHandler<TimelineHost> implements NvsStreamingContext.CompileCallback {

    /** Nvs 编译器 */
    private final NvsStreamingContext compileContext = NvsStreamingContext.getInstance();
    /**
     * Defaults to the compiled extension, so until a format is picked startExport skips
     * conversion.
     */
    private String audioFormat = "m4a";
    private MProgressBarDialog progressDialog;
    /**
     * Set by a finished export, either to outputPath or to the converted file; the dialog buttons
     * read it.
     */
    private String resultPath;
    private final ImageTipDialog optionsDialog;
    private String outputPath;

    public VideoExportController(EditState state, RelativeLayout containerView, TimelineHandler<TimelineHost> hostTimelineHandler) {
        super(state, containerView, hostTimelineHandler);
        ImageTipDialog dialog = new ImageTipDialog(getActivity2());
        this.optionsDialog = dialog;
        dialog.setCallback(new ImageTipDialog.ImageTipCallback() {

            @Override
            public void onConfirm() {
                VideoExportController.this.optionsDialog.dismiss();
                // Uses the reused or converted file, and falls back to the compiled path when
                // resultPath is empty.
                String path = TextUtils.isEmpty(VideoExportController.this.resultPath) ? VideoExportController.this.outputPath : VideoExportController.this.resultPath;
                MediaSaveHelper.findMusicFile(path, FilenameUtils.getName(path), VideoExportController.this.getActivity2());
                MediaScanUtils.INSTANCE.scanFile(VideoExportController.this.getActivity2(), path);
            }

            @Override
            public void onDetail() {
                if (!TextUtils.isEmpty(VideoExportController.this.resultPath)) {
                    MediaUtils2.shareFile(VideoExportController.this.resultPath, FilenameUtils.getName(VideoExportController.this.resultPath));
                }
            }

            @Override
            public void cancel() {
                VideoExportController.this.optionsDialog.dismiss();
            }
        });

        dialog.setOnShowListener(di -> {
            scheduleCoverUpdate(di);
        });
    }

    private void convertAudio(String targetPath) {
        MediaFileHelper mediaFileHelper = new MediaFileHelper();
        try {
            String sourcePath = this.outputPath;
            // getFullPath keeps the directory with its trailing separator, so the new file lands
            // beside the compiled one: ".../abc.m4a" with target "abc.mp3" gives ".../abc.mp3".
            mediaFileHelper.extractAudio(sourcePath, FilenameUtils.getFullPath(sourcePath).concat(targetPath), new MediaFileHelper.ConvertListener() {
                @Override
                public void onSuccess(String path) {
                    VideoExportController.this.resultPath = path;
                    // The compiled .m4a is deleted only after a successful conversion. On error it
                    // stays, and only the loading indicator is dismissed.
                    FileUtils.deleteFileOrDirectory(VideoExportController.this.outputPath);
                    getActivity2().dismissLoadingLater();
                    VideoExportController.this.optionsDialog.showImage(path);
                }

                @Override
                public void onError(String message) {
                    getActivity2().dismissLoadingLater();
                }
            });
        } catch (Exception e2) {
            LogUtils.exception(logTag, e2);
            MainThreadHelper.getInstance().runOnMain(() -> showExportError());
        }
    }

    private void exportWithFormat(String templateId, String format) {
        audioFormat = format;
        startCompile(templateId);
    }

    /**
     * Loads a banner into the dialog's container only when both the container and the activity
     * exist; any exception is logged, not thrown.
     */
    private void updateCover() {
        try {
            if (optionsDialog.getContainer() != null && getActivity2() != null) {
                getActivity2().loadBannerAd(optionsDialog.getContainer(), UserSession.getInstance().getAdText(8), 300, 45);
            }
        } catch (Exception e2) {
            LogUtils.exception(logTag, e2);
        }
    }


    private void scheduleCoverUpdate(DialogInterface dialogInterface) {
        // The dialog argument goes unused; updateCover runs half a second after the dialog shows.
        MainThreadHelper.getInstance().runOnMainDelayed(() -> {
            updateCover();
        }, 500L);
    }


    private void updateProgress(int progress) {
        MProgressBarDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.showProgress(progress, 100, "导出中请保持屏幕点亮\n不要锁屏或切换程序");
        }
    }


    private void dismissProgress() {
        MProgressBarDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void finishExport() {
        MProgressBarDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Errors while starting conversion are only logged, so this path shows neither the dialog
        // nor a toast.
        try {
            startExport();
        } catch (Exception e2) {
            LogUtils.exception(logTag, e2);
        }
    }


    private void startExport() {
        // When isSame reports that the extension matches, the compiled file is the result. With
        // "mp3" instead, "abc.m4a" yields the target name "abc.mp3", built below.
        if (StringUtils2.isSame(FilenameUtils.getExtension(outputPath), audioFormat)) {
            resultPath = outputPath;
            optionsDialog.showImage(resultPath);
            return;
        }
        String str = FilenameUtils.getBaseName(outputPath) + "." + audioFormat;
        // Loading is shown before the work leaves the main thread; convertAudio's callbacks or
        // showExportError dismiss it.
        getActivity2().showLoadingDelayed(BaseEditHandler.LoadingType.Common_Waiting);
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            convertAudio(str);
        });
    }


    private void startCompile(String templateId) {
        getActivity2().showToast("开始导出");
        // A missing id gets a random UUID, so each such export has a fresh file name. A given id
        // reuses its path, which is why any existing file there is deleted first.
        if (TextUtils.isEmpty(templateId)) {
            templateId = UUID.randomUUID().toString();
        }
        showProgressDialog();
        outputPath = FileUtils.joinPaths(FileUtils.getAudioTempDir(), templateId + ".m4a");
        new File(outputPath).delete();
        NvsVideoResolution nvsVideoResolution = getTimeline().getVideoRes();
        compileContext.setCustomCompileVideoHeight(nvsVideoResolution.imageHeight);
        compileContext.setCompileCallback(this);
        // Compiles from time 0 to the timeline's full duration into outputPath, with this
        // controller receiving progress, finish and failure calls.
        compileContext.compileTimeline(getTimeline(), 0L, getTimeline().getDuration(), outputPath, 256, 2, 8);
    }

    private void showProgressDialog() {
        // A fresh dialog is built for each export, and canceling it stops the compile through
        // cancelExport.
        progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
        progressDialog.setOnCancelListener(() -> {
            cancelExport();
        });
    }

    private void cancelExport() {
        LogUtils.error(logTag, "user cancel export video");
        progressDialog.dismiss();
        // The callback is removed before stop, so any call the stop brings about reaches only the
        // logger below, not finishExport or dismissProgress.
        NvsStreamingContext.getInstance().setCompileCallback(null);
        NvsStreamingContext.getInstance().setCompileCallback3((nvsTimeline, hardwareEncoder, errorType, info, flags) ->
                logCompileResult(nvsTimeline, hardwareEncoder, errorType, info, flags));
        NvsStreamingContext.getInstance().stop(1);
    }

    private void logCompileResult(NvsTimeline nvsTimeline, boolean hardwareEncoder, int errorType, String info, int flags) {
        // Only non-zero errorType values are logged; a zero result produces no output.
        if (errorType != 0) {
            LogUtils.error(logTag, "onCompileCompleted isHardwareEncoder " + hardwareEncoder + " errorType " + errorType + " info " + info + " flag " + flags);
        }
    }

    private void showExportError() {
        getActivity2().dismissLoadingLater();
        getActivity2().showToast(getActivity2().getResources().getString(2131886658));
    }


    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // Failure only closes the progress dialog, on the main thread, and shows no message.
        MainThreadHelper.getInstance().runOnMain(() -> {
            dismissProgress();
        });
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        MainThreadHelper.getInstance().runOnMain(() -> {
            finishExport();
        });
    }


    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
        MainThreadHelper.getInstance().runOnMain(() -> {
            updateProgress(progress);
        });
    }

    /**
     * The format chosen in the popup starts the export for templateId, which may be empty.
     */
    public void showFormatPicker(String templateId) {
        AudioFormatPopup popup = new AudioFormatPopup(getActivity2(), format -> exportWithFormat(templateId, format));
        popup.showAtBottom(2131493140);
    }
}
