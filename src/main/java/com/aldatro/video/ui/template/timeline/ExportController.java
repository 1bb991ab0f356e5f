/*
 * Exports a timeline to an mp4 in the app's cache directory, trying the hardware encoder first and
 * falling back once to the software encoder. exportTimeline or exportWithDefaultParams stores the
 * timeline and streaming context, then startCompile sets bitrate, fps and output height and starts
 * the compile with this object as the compile callback. The SDK reports progress, finish and
 * failure through the callbacks. A finished file is checked on a background thread, then either
 * reported through ExportListener and the result dialog or sent down the retry path. The flags
 * cancelled and retryStarted are shared by all callbacks and are set but never cleared here, so
 * one controller retries at most once.
 */
package com.aldatro.video.ui.template.timeline;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.hjq.toast.ToastUtils;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaScanUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ImageTipDialog;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class ExportController implements NvsStreamingContext.CompileCallback {
    private static final String TAG = "a0";
    private final JFTBaseActivity activity;
    private final TemplateTimelineEditor editContext;
    private MProgressBarDialog progressDialog;
    /**
     * True while the current compile uses the hardware encoder; retryOrFail and onCompileFailed
     * read it to choose between a software retry and reporting failure.
     */
    private boolean useHardwareEncoder;
    /**
     * Collects hardware-error messages that look like video file paths, and onCompileFailed turns
     * their file names into the failure toast. Nothing in this class clears it, so messages from
     * an earlier attempt are still listed.
     */
    private final List<String> compileErrors = new ArrayList<>();
    private NvsTimeline timeline;
    private NvsStreamingContext streamingContext;
    /**
     * Kept so retryWithSoftwareEncoder can restart with the same parameters; it is null when
     * exportTimeline was given null.
     */
    public ParamsSettingBean exportParams;
    /**
     * Set by startCompile to the cache dir plus exportId and .mp4; a software retry reuses
     * exportId and so writes the same path.
     */
    private String outputPath = "";
    private String exportId = "";
    private boolean cancelled = false;
    private final ImageTipDialog resultDialog;
    /**
     * Gates showing resultDialog on success; saving the file is gated by showShareDialog instead.
     */
    private boolean saveToAlbumEnabled = true;
    /**
     * Gates MediaSaveHelper.saveVideoFile in checkExportedFile.
     */
    private boolean showShareDialog = true;
    /**
     * One-shot guard for scheduleRetry; once true, further retry requests only log device details.
     */
    private boolean retryStarted = false;
    private ExportListener listener;

    public interface ExportListener {
        void onFailed();
        void onSuccess(String outputPath);
        void onCancel();
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void setSaveToAlbumEnabled(boolean enabled) {
        this.saveToAlbumEnabled = enabled;
    }

    public void setShowShareDialog(boolean show) {
        this.showShareDialog = show;
    }

    /**
     * Wires the result dialog: confirm dismisses it and opens the exported video, the detail
     * action shares the file only when outputPath is set, and cancel just dismisses. Showing the
     * dialog schedules a banner ad load, and the progress dialog is built here so showProgress
     * works before the first compile.
     */
    public ExportController(JFTBaseActivity activity, TemplateTimelineEditor editContext) {
        this.activity = activity;
        this.editContext = editContext;
        resultDialog = new ImageTipDialog(activity);
        resultDialog.setCallback(new ImageTipDialog.ImageTipCallback() {
            @Override
            public void onConfirm() {
                resultDialog.dismiss();
                MediaScanUtils.INSTANCE.openVideo(activity, outputPath);
            }

            @Override
            public void onDetail() {
                if (!TextUtils.isEmpty(outputPath)) {
                    MediaUtils2.shareFileToWeChat(outputPath, FilenameUtils.getName(outputPath));
                }
            }

            @Override
            public void cancel() {
                resultDialog.dismiss();
            }
        });
        resultDialog.setOnShowListener(this::onResultDialogShow);
        createProgressDialog();
    }

    /**
     * Reached only from retryOrFail after a software attempt left a missing or too-short file; it
     * is posted to the main thread because checkExportedFile runs in the background.
     */
    private void onStorageInsufficient() {
        activity.showToast("导出失败，您手机存储空间可能不足。");
        resetCompileState();
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * Progress is out of 100, matching the percent values passed to onCompileProgress.
     */
    private void showProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.showProgress(progress, 100, "导出中请保持屏幕点亮\n不要锁屏或切换程序");
        }
    }

    /**
     * Shared cleanup for start, cancel, success and storage failure. It marks every text entity
     * invalid, drops keep-screen-on, and swaps the hardware-error callback for one that only logs,
     * so a finished attempt cannot request a retry. It uses the streamingContext field, so an
     * export entry point must have set it first.
     */
    private void resetCompileState() {
        for (VideoTextEntity entity : editContext.composition.videoTextEntities) {
            entity.isValid = false;
        }
        if (activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        streamingContext.setHardwareErrorCallback((code, msg) -> LogUtils.error(TAG, "setHardwareErrorCallback => code:" + code + ",msg: " + msg));
    }

    /**
     * A bad output file after a hardware compile gets the one software retry; after a software
     * compile it is reported as a storage failure.
     */
    private void retryOrFail() {
        if (useHardwareEncoder) {
            scheduleRetry();
        } else {
            MainThreadHelper.getInstance().runOnMain(this::onStorageInsufficient);
        }
    }

    private void createProgressDialog() {
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        // Cancelling the progress dialog is how the user aborts the export.
        progressDialog.setOnCancelListener(this::cancelExport);
    }

    /**
     * Returns at once on a null timeline; any exception inside is logged and swallowed without
     * notifying the listener.
     */
    private void startCompile(String exportId, ParamsSettingBean params, NvsTimeline timeline, NvsStreamingContext context, boolean isHardwareEncoder) {
        if (timeline == null) {
            return;
        }
        try {
            showProgress(0);
            // State from any previous attempt is cleared before keep-screen-on is set for this
            // one.
            resetCompileState();
            if (activity.getWindow() != null) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            useHardwareEncoder = isHardwareEncoder;
            // An empty id gets a random UUID so each export has its own file name; the chosen id
            // is stored for the retry.
            if (TextUtils.isEmpty(exportId)) {
                exportId = UUID.randomUUID().toString();
            }
            this.exportId = exportId;
            String outputDir = MediaFileHelper.getCacheSubDirPath(JFTBaseApplication.instance, "jy_export_videos");
            outputPath = outputDir + "/" + exportId + ".mp4";
            Hashtable<String, Object> configs = new Hashtable<>();
            exportParams = params;
            if (params != null) {
                if (params.compileBitrate != 0) {
                    // compileBitrate is multiplied by one million, so 8 becomes 8000000; a zero
                    // bitrate or fps adds no entry.
                    configs.put("bitrate", params.compileBitrate * 1000000);
                }
                if (params.compileFps != 0) {
                    configs.put("fps", new NvsRational(params.compileFps, 1));
                }
            }
            NvsVideoResolution resolution = timeline.getVideoRes();
            // Falls back to the editor's resolution when the timeline reports none.
            if (resolution == null) {
                resolution = editContext.timelineResolution;
            }
            // Height from the composition's aspect ratio, rounded down to an even value
            int videoHeight = (int) Math.ceil(resolution.imageWidth / editContext.composition.customRatio);
            // Example: imageWidth 1080 and customRatio 0.5625 give ceil(1920.0) = 1920, already
            // even; customRatio 1.7 gives ceil(635.29) = 636; an odd 607 would drop to 606.
            int fixedHeight = videoHeight - (videoHeight % 2);
            // The even height is written back into the resolution object obtained above.
            resolution.imageHeight = fixedHeight;
            // Taller than wide: a non-zero compileVideoRes is used as the height unchanged,
            // otherwise the computed height.
            if (fixedHeight > resolution.imageWidth) {
                if (params != null && params.compileVideoRes != 0) {
                    context.setCustomCompileVideoHeight(params.compileVideoRes);
                } else {
                    context.setCustomCompileVideoHeight(fixedHeight);
                }
            } else {
                // Not taller than wide: compileVideoRes 960 maps to height 540, 1280 to 720, 4096
                // to 2160 and any other non-zero value to 1080; zero keeps the computed height.
                if (params != null && params.compileVideoRes != 0) {
                    switch (params.compileVideoRes) {
                        case 960:
                            context.setCustomCompileVideoHeight(540);
                            break;
                        case 1280:
                            context.setCustomCompileVideoHeight(720);
                            break;
                        case 4096:
                            context.setCustomCompileVideoHeight(2160);
                            break;
                        default:
                            context.setCustomCompileVideoHeight(1080);
                            break;
                    }
                } else {
                    context.setCustomCompileVideoHeight(fixedHeight);
                }
            }
            configs.put("metadata description", "JianYing App");
            context.setCompileConfigurations(configs);
            context.setCompileCallback(this);
            // The whole timeline, from 0 to its duration, is compiled to outputPath; the last
            // argument differs only by encoder choice.
            context.compileTimeline(timeline, 0L, timeline.getDuration(), outputPath, 256, 2, isHardwareEncoder ? 2048 : 2049);
            // The hardware-error and completion callbacks capture isHardwareEncoder so each knows
            // which attempt it belongs to; both can request the software retry.
            context.setHardwareErrorCallback((error, msg) -> onHardwareError(isHardwareEncoder, error, msg));
            context.setCompileCallback3((ts, hardwareEncoder, code, msg, flags) -> onCompileCompleted(ts, hardwareEncoder, code, msg, flags));
            ToastUtils.cancel();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Synchronized because hardware errors, compile completion, failure and the file check can
     * each ask for a retry. The first caller schedules retryWithSoftwareEncoder on the main thread
     * 100 ms later, and later callers only log.
     */
    private synchronized void scheduleRetry() {
        if (retryStarted) {
            LogUtils.error(TAG, "device info " + Build.MANUFACTURER + " product: " + Build.PRODUCT + " model: " + Build.MODEL + " brand: " + Build.BRAND + " sdk: " + Build.VERSION.SDK_INT + " android: " + Build.VERSION.RELEASE);
        } else {
            retryStarted = true;
            MainThreadHelper.getInstance().runOnMainDelayed(this::retryWithSoftwareEncoder, 100);
        }
    }

    /**
     * Marks the export cancelled so later hardware errors and completions do not retry. It
     * detaches the compile callback and leaves only a logging completion callback, then stops the
     * context and resets state. The listener hears onCancel before anything is stopped.
     */
    private void cancelExport() {
        LogUtils.error(TAG, "user cancel export video");
        cancelled = true;
        if (listener != null) {
            listener.onCancel();
        }
        progressDialog.dismiss();
        NvsStreamingContext.getInstance().setCompileCallback(null);
        NvsStreamingContext.getInstance().setCompileCallback3((ts, hardwareEncoder, code, msg, flags) -> {
            if (code != 0) {
                LogUtils.error(TAG, "onCompileCompleted isHardwareEncoder " + hardwareEncoder + " errorType " + code + " info " + msg + " flag " + flags);
            }
        });
        NvsStreamingContext.getInstance().stop(1);
        resetCompileState();
    }

    /**
     * Only messages that MediaFileHelper.isVideoFile accepts after FilenameUtils.getName are kept for the final
     * failure toast.
     */
    private void onHardwareError(boolean wasHardware, int code, String msg) {
        if (!StringUtils2.isEmpty(msg) && MediaFileHelper.isVideoFile(FilenameUtils.getName(msg))) {
            compileErrors.add(msg);
        }
        LogUtils.error(TAG, "setHardwareErrorCallback " + msg);
        // Only a hardware attempt that was not cancelled asks for the software retry.
        if (!cancelled && wasHardware) {
            scheduleRetry();
        }
    }

    /**
     * A non-zero code means the compile ended with an error; for an uncancelled hardware attempt
     * that triggers the retry.
     */
    private void onCompileCompleted(NvsTimeline ts, boolean hardwareEncoder, int code, String msg, int flags) {
        if (code != 0) {
            LogUtils.error(TAG, "onCompileCompleted isHardwareEncoder " + hardwareEncoder + " errorType " + code + " info " + msg + " flag " + flags);
        }
        if (!cancelled && hardwareEncoder && code != 0) {
            scheduleRetry();
        }
    }

    /**
     * Rebuilds the progress dialog and stops the current compile with no compile callback
     * attached. It then starts a software compile with the saved id, params, timeline and context,
     * which writes the same outputPath.
     */
    private void retryWithSoftwareEncoder() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        createProgressDialog();
        NvsStreamingContext.getInstance().setCompileCallback(null);
        NvsStreamingContext.getInstance().stop(1);
        startCompile(exportId, exportParams, timeline, streamingContext, false);
    }

    /**
     * Loads a 300 by 45 banner into the dialog's container; failures are only logged.
     */
    private void showExportResultDialog() {
        try {
            if (resultDialog.getContainer() != null && activity != null) {
                activity.loadBannerAd(resultDialog.getContainer(), UserSession.getInstance().getAdText(8), 300, 45);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void onResultDialogShow(DialogInterface dialog) {
        MainThreadHelper.getInstance().runOnMainDelayed(this::showExportResultDialog, 500);
    }

    /**
     * The listener is told before the result dialog opens; exceptions from either are logged and
     * swallowed.
     */
    private void onExportSuccess() {
        try {
            resetCompileState();
            if (listener != null) {
                listener.onSuccess(outputPath);
            }
            if (saveToAlbumEnabled) {
                resultDialog.showImage(outputPath);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Runs on a background thread. Example: a 10000000 timeline needs a file duration of at least
     * 7000000; 6900000 or unreadable file info goes to retryOrFail.
     */
    private void checkExportedFile(NvsTimeline ts) {
        long duration = ts.getDuration();
        NvsAVFileInfo info = KeyframeEditor.getAvFileInfo(outputPath);
        if (info == null) {
            retryOrFail();
        } else if (info.getDuration() < duration - 3000000) {
            // Output more than 3 s shorter than the timeline counts as a failed export
            retryOrFail();
        } else {
            if (showShareDialog) {
                // Saving happens here on the background thread, before success is posted to the
                // main thread.
                MediaSaveHelper.saveVideoFile(outputPath, activity);
            }
            MainThreadHelper.getInstance().runOnMain(this::onExportSuccess);
        }
    }

    private void updateProgress(int progress) {
        showProgress(progress);
    }

    public void exportTimeline(String exportId, ParamsSettingBean params, NvsTimeline timeline, NvsStreamingContext context) {
        this.timeline = timeline;
        this.streamingContext = context;
        startCompile(exportId, params, timeline, context, true);
    }

    /**
     * Same as exportTimeline but with a newly constructed ParamsSettingBean, whose zero fields, if
     * any, add no bitrate or fps entry and keep the computed height.
     */
    public void exportWithDefaultParams(String exportId, NvsTimeline timeline, NvsStreamingContext context) {
        this.timeline = timeline;
        this.streamingContext = context;
        ParamsSettingBean params = new ParamsSettingBean();
        startCompile(exportId, params, timeline, context, true);
    }

    @Override
    public void onCompileFailed(NvsTimeline ts) {
        if (progressDialog != null) {
            if (useHardwareEncoder) {
                // Retry with the software encoder; failure is not reported yet
                scheduleRetry();
                return;
            } else {
                progressDialog.dismiss();
                resetCompileState();
                // With no collected messages a generic toast is shown; otherwise each message's
                // file name gets its own line ahead of the advice text.
                if (compileErrors.isEmpty()) {
                    activity.showToast("导出出错，请重新选择合适的导出配置参数");
                } else {
                    LogUtils.error(TAG, "onCompileFailed " + compileErrors);
                    String errorList = "";
                    for (String error : compileErrors) {
                        errorList += FilenameUtils.getName(error) + "\n";
                    }
                    activity.showToast(errorList + "视频编码异常，您可以选择720P导出");
                }
                LogUtils.error(TAG, "device info " + Build.MANUFACTURER + " product: " + Build.PRODUCT + " model: " + Build.MODEL + " brand: " + Build.BRAND + " sdk: " + Build.VERSION.SDK_INT + " android: " + Build.VERSION.RELEASE + " version: " + MediaUtils2.getVersionName(activity) + " (831)");
            }
        }
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline ts) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        MainThreadHelper.getInstance().runOnBackground(() -> checkExportedFile(ts));
    }

    @Override
    public void onCompileProgress(NvsTimeline ts, int progress) {
        // Progress is posted to the main thread before it touches the dialog.
        MainThreadHelper.getInstance().runOnMain(() -> updateProgress(progress));
    }
}
