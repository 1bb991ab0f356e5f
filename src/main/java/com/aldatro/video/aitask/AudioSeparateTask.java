/*
 * Turns an audio separation job into an RxJava Observable that emits one AudioSeparate result and
 * then completes. On subscribe, the local audio file is uploaded under a random name to the audio
 * storage directory. The upload callback then submits the uploaded path for separation, and the
 * response callback reads a job id and starts polling for the result. Each stage holds a reference
 * to the one before it, so the activity, the uploaded path and the emitter travel down the chain
 * with no shared static state. Each stage checks whether the subscriber has disposed before doing
 * more network work.
 */
package com.aldatro.video.aitask;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.AudioSeparate;
import com.aldatro.video.utils.MainThreadHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class AudioSeparateTask {
    /**
     * Nothing runs until subscription, and each subscription starts its own upload, so subscribing
     * twice uploads the file twice.
     */
    public static Observable<AudioSeparate> separate(JFTBaseActivity context, String audioPath) {
        return Observable.create(new AudioSeparateUpload(context, audioPath));
    }

    /**
     * Holds the activity and the local path so later callbacks can reach the activity's handler
     * and request helper.
     */
    static class AudioSeparateUpload implements ObservableOnSubscribe<AudioSeparate> {
        final JFTBaseActivity activity;
        final String audioPath;

        AudioSeparateUpload(JFTBaseActivity activity, String audioPath) {
            this.activity = activity;
            this.audioPath = audioPath;
        }

        @Override public void subscribe(ObservableEmitter<AudioSeparate> emitter) {
            // The upload runs asynchronously; the emitter is handed to the callback, and only the
            // later stages decide when the stream ends.
            OssUploader.getInstance().uploadWithRandomName(activity, OssUploader.StorageDir.audioDir, audioPath, new AudioSeparateUploadCallback(this, emitter));
        }
    }

    static class AudioSeparateUploadCallback implements OssUploader.UploadCallback {
        final AudioSeparateUpload upload;
        final ObservableEmitter<AudioSeparate> emitter;

        AudioSeparateUploadCallback(AudioSeparateUpload upload, ObservableEmitter<AudioSeparate> emitter) {
            this.upload = upload;
            this.emitter = emitter;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgress(final long currentSize, final long totalSize) {
        }

        /**
         * tryOnError drops a failure that arrives after disposal or termination, rather than
         * passing it to the global RxJava error handler.
         */
        @Override public void onFailure2() {
            emitter.tryOnError(new VolleyError("upload audio failed"));
        }

        /**
         * The server receives uploadPath, not the local absolutePath, and the later status query
         * is keyed by the same uploadPath.
         */
        @Override public void onSuccess(String absolutePath, String uploadPath) {
            // Stops before the separation request is sent if the subscriber has already gone away.
            if (emitter.isDisposed()) return;

            upload.activity.activityHelper.separateAudio(uploadPath, new RequestOptions(
                    false, false, "audioSeparate", new AudioSeparateResultCallback(this, uploadPath)
            ));
        }
    }

    /**
     * Keeps the uploaded path as url because the status query needs that same path alongside the
     * job id.
     */
    static class AudioSeparateResultCallback extends CacheableResponseListener<AudioSeparate> {
        final AudioSeparateUploadCallback uploadCallback;
        final String url;

        AudioSeparateResultCallback(AudioSeparateUploadCallback uploadCallback, String url) {
            this.uploadCallback = uploadCallback;
            this.url = url;
        }

        @Override public void onResponse(
                AudioSeparate separate, String signType, ResponseCallback<AudioSeparate> processor) {
            // The superclass handler is called first, whatever the emitter state.
            super.onResponse(separate, signType, processor);

            if (uploadCallback.emitter.isDisposed()) return;

            // A response with no data or no job id ends the stream with an error, since there is
            // nothing to poll.
            if (separate.data == null) {
                uploadCallback.emitter.onError(new VolleyError("Invalid AudioSeparate.data is null"));
                return;
            }

            if (TextUtils.isEmpty(separate.data.jobId)) {
                uploadCallback.emitter.onError(new VolleyError("Invalid AudioSeparate " + separate));
                return;
            }

            // The first query waits a fixed 5 seconds, and the same 5 seconds is reused between
            // every later query.
            pollResult(uploadCallback.upload.activity, url, separate.data.jobId, 5, uploadCallback.emitter);
        }

        /**
         * Failures of the submit request end the stream with the Volley error unchanged.
         */
        @Override public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            uploadCallback.emitter.tryOnError(error);
        }
    }

    // 每隔 delay 秒查询一次分离结果，直到任务不再运行
    static void pollResult(JFTBaseActivity context, String url, String jobId, int delay, ObservableEmitter<AudioSeparate> emitter) {
        // Posts one status query to the activity handler after delay seconds, so 5 gives 5000 ms.
        // Each response that still shows the job running posts a new call with the same arguments.
        // Polling continues until the server reports the job as not running, a request fails, or a
        // response arrives after disposal; disposal alone does not remove a post that is already
        // queued.
        context.handler.postDelayed(() -> {
            RequestOptions options = new RequestOptions(false, false, "fetchResultDelay", new CacheableResponseListener<AudioSeparate>() {
                @Override public void onResponse(
                        AudioSeparate audioSeparateResult, String signType,
                        ResponseCallback<AudioSeparate> processor) {
                    super.onResponse(audioSeparateResult, signType, processor);

                    // Disposal is only noticed here, when a response arrives, and this is where a
                    // disposed chain stops rescheduling.
                    if (emitter.isDisposed()) return;

                    if (audioSeparateResult.data == null) {
                        emitter.onError(new VolleyError("fetchResultDelay AudioSeparateResult.data null"));
                        return;
                    }

                    // running true means the job is unfinished, so another delayed query is queued
                    // instead of looping in place.
                    if (audioSeparateResult.data.running) {
                        pollResult(context, url, jobId , delay, emitter);
                    } else {
                        // Terminal events go through MainThreadHelper's runOnMain rather than
                        // being emitted directly on the callback's thread.
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            // A finished job that is not successful becomes an error; only a
                            // successful job is emitted, followed by completion.
                            if (!audioSeparateResult.data.successful) {
                                MainThreadHelper.getInstance().runOnMain(() -> emitter.onError(new VolleyError("fetchResultDelay AudioSeparateResult fail")));
                            } else {
                                emitter.onNext(audioSeparateResult);
                                emitter.onComplete();
                            }
                        });
                    }
                }

                // One failed status query ends polling; no retry is made.
                @Override public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    emitter.tryOnError(error);
                }
            });

            // Each query carries both the uploaded path and the job id.
            context.activityHelper.getAudioSeparateResult(url, jobId, options);
        }, delay * 1000L);
    }
}
