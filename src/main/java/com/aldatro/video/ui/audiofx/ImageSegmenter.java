/*
 * Runs on-device image analysis from a process-wide singleton. detectObjects does synchronous
 * object detection on a bitmap, while segment runs asynchronous image segmentation behind a
 * loading dialog, and segmentFromUrl first loads the picture with Glide. A successful segmentation
 * is stored and handed to the caller, then checked on a background thread. When it has no
 * foreground, segment runs again on the same bitmap until a retry limit, which ends in a failure
 * toast. The dialog, the stored result and the retry counter are shared fields used by every run.
 */
package com.aldatro.video.ui.audiofx;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.huawei.hms.mlsdk.objects.MLObject;
import com.huawei.hms.mlsdk.objects.MLObjectAnalyzer;
import com.huawei.hms.mlsdk.objects.MLObjectAnalyzerSetting;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.CardMessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageSegmenter {
    /**
     * Log tag for caught analyzer-stop and sleep exceptions.
     */
    private static final String TAG = "n";
    private static ImageSegmenter instance;
    /**
     * Created on the first segment call of a run and set back to null when a run ends, so a
     * non-null value means a run's dialog is showing.
     */
    private CardMessageDialog loadingDialog;
    /**
     * Last successful result, stored only when a callback was given; getSegmentation returns null
     * before any.
     */
    private MLImageSegmentation segmentation;
    public interface SegmentCallback {
        void onResult(MLImageSegmentation segmentation);
    }

    private void ensureDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new CardMessageDialog(context);
        }
    }
    private ImageSegmenter() {}
    /**
     * Double-checked creation: the unsynchronised test skips the lock once the instance exists.
     */
    public static ImageSegmenter getInstance() {
        if (instance == null) {
            synchronized (ImageSegmenter.class){
                if (instance == null) {
                    instance = new ImageSegmenter();
                }
            }
        }
        return instance;
    }


    /**
     * Builds, runs and stops a new local analyzer on the calling thread for every call; a null
     * bitmap gives null rather than an empty list.
     */
    public List<MLObject> detectObjects(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        MLObjectAnalyzerSetting setting = new MLObjectAnalyzerSetting.Factory()
                .setAnalyzerType(0)
                .allowMultiResults()  // 检测结果多目标
                .allowClassification()  // 物体分类
                .create();

        MLObjectAnalyzer analyzer = MLAnalyzerFactory.getInstance()
                .getLocalObjectAnalyzer(setting);

        // The analyzer is stopped before the results are copied out.
        SparseArray<MLObject> objectSparseArray = analyzer.analyseFrame(MLFrame.fromBitmap(bitmap));
        try {
            analyzer.stop();
        } catch (IOException e) {
            LogUtils.exception(TAG, e);
        }
        List<MLObject> results = new ArrayList<>();
        // Entries are looked up by key i for i from 0 to size-1, so the list is in key order.
        for (int i = 0; i < objectSparseArray.size(); i++) {
            results.add(objectSparseArray.get(i));
        }
        return results;
    }

    public MLImageSegmentation getSegmentation() {
        return segmentation;
    }

    /**
     * Null is ignored; a stop failure is logged, not rethrown.
     */
    public void stopAnalyzer(MLImageSegmentationAnalyzer analyzer) {
        if (analyzer != null) {
            try {
                analyzer.stop();
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
            }
        }
    }

    /**
     * The exception is neither logged nor passed on, and no SegmentCallback method is called, so
     * the caller only sees the toast.
     */
    private void onFailed(JFTBaseActivity activity, MLImageSegmentationAnalyzer analyzer, Exception e) {
        // Callback method for abnormal recognition.
        // Recognition failure.
        activity.showToast("检测失败");
        stopAnalyzer(analyzer);
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * The caller receives the result before the foreground check, so a result without a foreground
     * is still delivered, and each retry can deliver again.
     */
    private void onSegmented(SegmentCallback callback, MLImageSegmentationAnalyzer analyzer, JFTBaseActivity activity, Bitmap original, MLImageSegmentation image) {
        // Callback method for recognition success.
        // Recognition success.
        if (callback != null) {
            // The result is stored and the foreground check started only when a callback is
            // given; otherwise the analyzer is stopped and the dialog closed.
            segmentation = image;
            callback.onResult(segmentation);
            stopAnalyzer(analyzer);

            // The check sleeps, so it runs on a background thread rather than on the listener's
            // thread.
            MainThreadHelper.getInstance().runOnBackground(() -> {
                checkResult(activity, image, original, callback);
            });
        } else {
            stopAnalyzer(analyzer);
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }

    /**
     * Counts consecutive results without a foreground; set back to 0 on a foreground or when
     * giving up.
     */
    private long retryCount = 0;
    // Retries the segmentation until a foreground is available, giving up after 10 attempts
    private void checkResult(JFTBaseActivity activity, MLImageSegmentation image, Bitmap original, SegmentCallback callback) {
        try {
            // Trace: checks that see 0 through 10 each add one and segment again; only a check
            // that sees 11 stops, resets the count and posts the failure.
            if (retryCount > 10) {
                retryCount = 0;
                MainThreadHelper.getInstance().runOnMain(() -> showFailure(activity));
                return;
            }
            // A 100 ms pause comes before every check and retry.
            Thread.sleep(100);
            if (image.foreground == null) {
                retryCount += 1;
                // The retry goes through segment with the same bitmap and callback; the dialog is
                // still set, so segment keeps showing it.
                segment(activity, original, callback);
            } else {
                retryCount = 0;
                // A foreground result closes and clears the dialog.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        } catch (InterruptedException e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Posted to the main thread once the retries run out; it ends the run like onFailed, but with
     * no analyzer left to stop.
     */
    private void showFailure(JFTBaseActivity activity) {
        // Recognition failure.
        activity.showToast("检测失败，请重试");
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * The dialog is shown only when none is open, so retries reuse it. Each call makes its own
     * exact-mode analyzer, which the success or failure path stops.
     */
    public void segment(JFTBaseActivity activity, Bitmap bitmap, SegmentCallback callback) {
        if (loadingDialog == null) {
            ensureDialog(activity);
            loadingDialog.show();
        }
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        MLFrame mlFrame = MLFrame.fromBitmap(bitmap);

        // The analyzer is stopped on failure and on success.
        analyzer.asyncAnalyseFrame(mlFrame)
                .addOnSuccessListener(result -> onSegmented(callback, analyzer, activity, bitmap, result))
                .addOnFailureListener(e -> onFailed(activity, analyzer, e));

    }

    /**
     * No load-failure handler is overridden, so a failed load reaches neither segment nor the
     * callback and shows no dialog.
     */
    public void segmentFromUrl(JFTBaseActivity activity, String url, SegmentCallback callback) {
        Glide.with(activity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                segment(activity, resource, callback);
            }
        });

    }
}
