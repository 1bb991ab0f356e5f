/*
 * Wraps speech-to-text recognition as an Observable that emits one AutoRegBean and then completes.
 * On subscribe, the local audio file is uploaded. On success, the uploaded path is sent together
 * with a duration figure, the caller's extra text and the local file size. The response either
 * already holds the final result, which is emitted at once, or gives a task id, a job id and a
 * loop interval, which drive polling until the status reaches 2. Each stage keeps a reference to
 * the one before it, so the activity, the local path and the emitter are reached through that
 * chain.
 */
package com.aldatro.video.aitask;

import android.annotation.SuppressLint;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsAVFileInfo;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;

public class AutoRegTask {
    /**
     * text is carried through unchanged as the extra field of the recognition request, and each
     * subscription uploads the file again.
     */
    public static Observable<AutoRegBean> recognize(JFTBaseActivity context, String audioPath, String text) {
        return Observable.create(new AutoRegUpload(context, audioPath, text));
    }

    static class AutoRegUpload implements ObservableOnSubscribe<AutoRegBean> {
        final JFTBaseActivity activity;
        /**
         * audioPath stays the local path; it is read again after the upload to measure duration
         * and size.
         */
        final String audioPath, extra;

        AutoRegUpload(JFTBaseActivity activity, String audioPath, String text) {
            this.activity = activity;
            this.audioPath = audioPath;
            this.extra = text;
        }

        @Override public void subscribe(ObservableEmitter<AutoRegBean> emitter) {
            OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.audioDir, audioPath, new AutoRegUploadCallback(this, emitter));
        }
    }

    static class AutoRegUploadCallback implements OssUploader.UploadCallback {
        final AutoRegUpload upload;
        final ObservableEmitter<AutoRegBean> emitter;

        AutoRegUploadCallback(AutoRegUpload upload, ObservableEmitter<AutoRegBean> emitter) {
            this.upload = upload;
            this.emitter = emitter;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgress(final long currentSize, final long totalSize) {
        }

        @Override public void onFailure2() {
            // tryOnError drops the failure if the subscriber has already disposed or the stream
            // has already ended.
            emitter.tryOnError(new VolleyError("upload audio failed"));
        }

        @Override public void onSuccess(String key, String uploadPath) {
            // Skips both the file probe and the request when nobody is listening any more.
            if (emitter.isDisposed()) return;

            // The duration comes from probing the local file; when the probe returns null, 0 is
            // sent instead of failing the chain.
            NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(upload.audioPath);
            // The value is divided by 1000 and truncated toward zero, so 12,345,678 becomes 12345.
            int durationSeconds = (avFileInfo == null) ? 0 :
                    (int) (avFileInfo.getDuration() / 1000f);

            // The size is measured on the local file, not on the uploaded copy.
            long size = MediaFileHelper.getFileSize(new File(upload.audioPath));

            // The key argument is not used; only uploadPath is sent.
            upload.activity.activityHelper.audioToText(uploadPath, durationSeconds, upload.extra, size,
                    new RequestOptions(false, false, "audioToText", new AutoRegResultCallback(this)));
        }
    }

    static class AutoRegResultCallback extends CacheableResponseListener<AutoRegBean> {
        final AutoRegUploadCallback uploadCallback;

        AutoRegResultCallback(AutoRegUploadCallback uploadCallback) {
            this.uploadCallback = uploadCallback;
        }

        @Override public void onResponse(AutoRegBean result, String signType, ResponseCallback<AutoRegBean> processor) {
            super.onResponse(result, signType, processor);

            if (uploadCallback.emitter.isDisposed()) return;

            // A zero loopSeconds or a zero taskId means no polling is needed, and the response
            // itself is emitted as the result through runOnMain. For example, loopSeconds 0 with
            // taskId 42 is emitted immediately.
            if (result.data == null) {
                uploadCallback.emitter.onError(new VolleyError("audioToText result.data null"));
                return;
            } else if (result.data.loopSeconds == 0 || result.data.taskId == 0) {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    uploadCallback.emitter.onNext(result);
                    uploadCallback.emitter.onComplete();
                });
                return;
            }

            // This check is reached only when both values are nonzero, so it rejects negative
            // values such as a taskId of -1.
            if (result.data.loopSeconds <= 0 || result.data.taskId <= 0) {
                uploadCallback.emitter.onError(new VolleyError("Invalid AutoRegBean " + result));
                return;
            }

            // The interval is at least 3 seconds: a loopSeconds of 1 waits 3 s and a loopSeconds
            // of 8 waits 8 s. The chosen interval is kept for every later poll.
            pollResult(uploadCallback.upload.activity, result.data.taskId, result.data.jobId, Math.max(result.data.loopSeconds, 3), uploadCallback.emitter);
        }

        /**
         * Failures of the submit request end the stream with the Volley error unchanged.
         */
        @Override public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            uploadCallback.emitter.tryOnError(error);
        }
    }

    // 每隔 delay 秒查询一次识别结果，直到 status 为 2
    static void pollResult(JFTBaseActivity context, long taskId, String jobId, int delay, ObservableEmitter<AutoRegBean> emitter) {
        // Each call schedules one status query on the activity handler after delay seconds. Any
        // status other than 2 schedules another call with the same task id, job id and delay, and
        // there is no attempt limit. Polling ends on status 2, null data, a request error, or a
        // response seen after disposal.
        context.handler.postDelayed(() -> {
            RequestOptions options = new RequestOptions(false, false, "fetchResultDelay", new CacheableResponseListener<AutoRegBean>() {
                @Override public void onResponse(
                        AutoRegBean autoRegBean, String signType,
                        ResponseCallback<AutoRegBean> processor) {
                    super.onResponse(autoRegBean, signType, processor);

                    // Disposal is only noticed here, when a response arrives, so a query that is
                    // already posted still runs.
                    if (emitter.isDisposed()) return;

                    if (autoRegBean.data == null) {
                        emitter.onError(new VolleyError("fetchResultDelay autoRegBean.data null "));
                        return;
                    }

                    // Status 2 is the only value that finishes polling; every other value,
                    // including unknown ones, keeps it going.
                    if (autoRegBean.data.status == 2) {
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            emitter.onNext(autoRegBean);
                            emitter.onComplete();
                        });
                    } else {
                        pollResult(context, taskId, jobId, delay, emitter);
                    }
                }

                @Override public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);

                    // One failed query ends the stream instead of retrying at the next interval.
                    emitter.tryOnError(error);
                }
            });

            // Both ids from the submit response are sent with every query.
            context.activityHelper.getAudioToTextTask(taskId, jobId, options);
        }, delay * 1000L);
    }
}
