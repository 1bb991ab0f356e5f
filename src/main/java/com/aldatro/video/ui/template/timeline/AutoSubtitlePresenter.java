/*
 * Turns the edit timeline's audio into subtitles. startCompile exports the timeline to an .m4a
 * file, and the compile callbacks report progress and then start recognition. Recognition uploads
 * the file, asks the server to transcribe it, and polls by task id until the result is ready.
 * Progress runs in three phases: compile percent scaled into 0–30, then a 170 ms ticker climbing
 * from 30 to 90, then a final 100 while the text is added. The cancelled, textPhase and
 * tickerStopped flags are shared by all the callbacks and decide whether the view is still
 * touched.
 */
package com.aldatro.video.ui.template.timeline;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.File;
import java.util.UUID;

/**
 * 自动字幕识别 - 导出时间线音频、上传并轮询识别结果
 */
public class AutoSubtitlePresenter<T extends AutoSubtitlePresenter.AutoSubtitleView> extends BaseEditHandler<T> implements NvsStreamingContext.CompileCallback {

    /**
     * Output path of the exported audio. startCompile sets it, and recognizeAudio reads it after
     * compile finishes.
     */
    private String audioPath = "";
    /**
     * Ticker value. It starts at 30 so it picks up where the compile phase, capped at 30, leaves
     * off.
     */
    private int progressValue = 30;
    /**
     * Checked before a callback touches the view or schedules another poll; only startCompile
     * resets it to false.
     */
    private boolean cancelled = false;
    private String language = "";
    /**
     * Set once the result reaches the view. The next tick then shows 100 and stops rescheduling.
     */
    private boolean textPhase;
    /**
     * Set by hideLoading so any tick still queued does nothing.
     */
    private boolean tickerStopped;
    /**
     * Only the latest poll runnable is kept, so cancelRecognition can remove it from the activity
     * handler.
     */
    private Runnable pendingRetry;

    public interface AutoSubtitleView extends TimelineHost {
        void showResult(AutoRegBean autoRegBean);

        void showProgress(String msg, float progress);

        void hideProgress();
    }

    public AutoSubtitlePresenter(EditState state, TimelineHandler<T> parent) {
        super(state, parent);
    }

    /**
     * The runnable is stored before posting so a cancel can remove it. The delay is loopSeconds in
     * milliseconds, e.g. 3 gives 3000 ms.
     */
    private void retryFetchAfterDelay(long taskId, String jobId, int loopSeconds) {
        pendingRetry = () -> fetchRecognitionResult(taskId, jobId, loopSeconds);
        getActivity2().handler.postDelayed(pendingRetry, loopSeconds * 1000L);
    }

    /**
     * Runs one second after a result or failure. The ticker is stopped first, so it stops even
     * when the view is gone or recognition was cancelled.
     */
    private void hideLoading() {
        tickerStopped = true;
        if (editTarget != null && !cancelled) {
            editTarget.hideProgress();
        }
    }

    /**
     * Ticker that runs every 170 ms. It stops when cancelled, when the view is gone, after loading
     * is hidden, or after it shows the textPhase message.
     */
    private void advanceProgress() {
        // Incremented even when nothing is shown. After 61 ticks (about 10.4 s) it passes 90, and
        // the display holds at 90 while ticking goes on.
        progressValue++;
        if (editTarget != null && !cancelled && !tickerStopped) {
            // In the text phase this is the last tick: 100 is shown and no further tick is
            // scheduled.
            if (textPhase) {
                editTarget.showProgress("文字添加中", 100f);
            } else {
                if (progressValue <= 90) {
                    editTarget.showProgress("自动识别中", progressValue);
                }
                scheduleAdvanceProgress();
            }
        }
    }

    /**
     * Asks the server for the status of a transcription task. Status 2 hands the result to the
     * main thread, and any other status polls again after loopSeconds unless cancelled. A response
     * without data schedules nothing further.
     */
    private void fetchRecognitionResult(long taskId, String jobId, int loopSeconds) {
        getActivity2().activityHelper.getAudioToTextTask(taskId, jobId, new RequestOptions(false, false, "fetchResultDelay", new CacheableResponseListener<AutoRegBean>() {
            @Override
            public void onResult(AutoRegBean remoteData, String cacheData, final ResponseCallback<AutoRegBean> callback) {
                super.onResult(remoteData, cacheData, callback);
                if (remoteData.data != null) {
                    if (remoteData.data.status == 2) {
                        MainThreadHelper.getInstance().runOnMain(() -> handleResult(remoteData));
                    } else if (!cancelled) {
                        retryFetchAfterDelay(taskId, jobId, loopSeconds);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed poll is not retried; progress is hidden one second later.
                scheduleHideLoading();
            }

            // Shows the result, switches the ticker to its final 100, then hides loading a second
            // later.
            private void handleResult(AutoRegBean regBean) {
                if (editTarget != null && !cancelled) {
                    editTarget.showResult(regBean);
                }
                textPhase = true;
                scheduleHideLoading();
            }
        }));
    }

    /**
     * Compile percent is scaled to 0–30 and truncated, e.g. 50 gives 15, so the compile phase
     * hands over to the ticker starting at 30.
     */
    private void updateAudioProgress(int percent) {
        if (editTarget != null && !cancelled) {
            editTarget.showProgress("音频解析中", (int) (percent * 0.3f));
        }
    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // Hides progress and shows an error toast from a string resource, but only while a view is
        // attached and recognition is not cancelled.
        if (editTarget != null && !cancelled) {
            editTarget.hideProgress();
            getActivity2().showToast(JFTBaseApplication.instance.getResources().getString(2131886643));
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        // Reset because the values carry over from any earlier run.
        progressValue = 30;
        textPhase = false;
        tickerStopped = false;
        // The ticker starts before the upload, so progress keeps moving during the network work.
        scheduleAdvanceProgress();
        recognizeAudio();
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int percent) {
        // Posted to the main thread so the view is updated there, whatever thread the SDK reports
        // progress on.
        MainThreadHelper.getInstance().runOnMain(() -> updateAudioProgress(percent));
    }

    /**
     * Uploads the exported audio under a random name, then sends its URL, duration, language and
     * file size for transcription. Nothing happens if the file does not exist or recognition was
     * cancelled.
     */
    private void recognizeAudio() {
        if (new File(audioPath).exists()) {
            if (!cancelled) {
                OssUploader.getInstance().uploadWithRandomName(getActivity2(), OssUploader.StorageDir.audioDir,audioPath, new OssUploader.UploadCallback() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onProgress(long currentSize, long totalSize) {

                    }

                    @Override
                    public void onFailure() {
                        // A failed upload shows a toast and hides progress one second later.
                        getActivity2().showToast("自动识别失败，请再次尝试");
                        scheduleHideLoading();
                    }

                    @Override
                    public void onSuccess(String localPath, String remoteUrl) {
                        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(localPath);
                        int totalDuration = 0;
                        if (avFileInfo != null){
                            // The SDK duration is divided by 1000, e.g. 12,000,000 gives 12000. It
                            // stays 0 when file info cannot be read.
                            totalDuration = (int) (avFileInfo.getDuration() / 1000F);
                        }
                        getActivity2().activityHelper.audioToText(remoteUrl, totalDuration, language, MediaFileHelper.getFileSize(new File(localPath)), new RequestOptions(false, false, "audioToText", new CacheableResponseListener<AutoRegBean>() {
                            @Override
                            public void onResult(AutoRegBean remoteData, String localData, ResponseCallback<AutoRegBean> callback) {
                                super.onResult(remoteData, localData, callback);
                                if (remoteData.data != null) {
                                    // No polling task: the result is already complete
                                    if (remoteData.data.loopSeconds == 0 || remoteData.data.taskId == 0) {
                                        MainThreadHelper.getInstance().runOnMain(() -> handleResult(remoteData));
                                        return;
                                    }
                                    // Negative values are logged and are neither polled nor shown.
                                    if (remoteData.data.loopSeconds <= 0 || remoteData.data.taskId <= 0) {
                                        LogUtils.error(logTag, "Invalid AutoRegBean " + remoteData);
                                    } else {
                                        // A valid task starts polling after its first loopSeconds
                                        // delay.
                                        retryFetchAfterDelay(remoteData.data.taskId, remoteData.data.jobId, remoteData.data.loopSeconds);
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed transcription request hides progress after one second.
                                super.onErrorResponse(error);
                                scheduleHideLoading();
                            }

                            private void handleResult(AutoRegBean regBean) {
                                if (editTarget != null && !cancelled) {
                                    editTarget.showResult(regBean);
                                }
                                textPhase = true;
                                scheduleHideLoading();
                            }
                        }));
                    }
                });
            }
        }
    }

    private void scheduleHideLoading() {
        // The one-second delay leaves room for the final 100 tick (170 ms) to show before progress
        // is hidden.
        MainThreadHelper.getInstance().runOnMainDelayed(this::hideLoading, 1000);
    }

    private void scheduleAdvanceProgress() {
        MainThreadHelper.getInstance().runOnMainDelayed(this::advanceProgress, 170);
    }

    /**
     * The flag is set first so callbacks already queued skip the view. The "audioToText" and
     * "fetchResultDelay" requests are cancelled by tag, and a pending poll retry is removed.
     */
    public void cancelRecognition() {
        cancelled = true;
        getActivity2().cancelRequests("audioToText");
        getActivity2().cancelRequests("fetchResultDelay");
        if (pendingRetry != null) {
            getActivity2().handler.removeCallbacks(pendingRetry);
        }
        // Stops the streaming context so a compile still in progress ends.
        NvsStreamingContext.getInstance().stop(1);
        MainThreadHelper.getInstance().cancel(null);
    }

    /**
     * Exports the whole timeline, from 0 to its duration, into the cache dir as fileName.m4a; an
     * empty name gets a random UUID. Resetting cancelled lets a new run proceed after an earlier
     * cancel. The compile callbacks drive everything after this.
     */
    public void startCompile(String fileName, String selectLanguage, NvsTimeline nvsTimeline, NvsStreamingContext context) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
        }
        language = selectLanguage;
        cancelled = false;
        audioPath = MediaFileHelper.getCacheDirPath(JFTBaseApplication.instance) + "/" + fileName + ".m4a";
        // The compile height is taken from the timeline's own video resolution.
        context.setCustomCompileVideoHeight(nvsTimeline.getVideoRes().imageHeight);
        // The callback is set before compileTimeline, so progress, finish and failure reach this
        // presenter.
        context.setCompileCallback(this);
        context.compileTimeline(nvsTimeline, 0, nvsTimeline.getDuration(), audioPath, 256, 2, 8);
    }
}
