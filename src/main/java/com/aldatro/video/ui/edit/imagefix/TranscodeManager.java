/*
 * Finds video assets whose keyframe interval exceeds 300, re-encodes them with a GOP size of 300
 * into the app cache, and points each asset at its converted file. convertAssets filters the list,
 * sets totalCount, resets finishedCount, then starts one NvsMediaFileConvertor per asset through
 * convertAsset. Convertor callbacks post ProgressRunnable and FinishRunnable to the activity's
 * handler, which update the shared progress dialog and count finished assets. onAssetDone fires
 * the listener once that count reaches totalCount. cancel releases every remaining convertor and
 * dismisses the dialog.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MediaUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 检测视频素材的关键帧间隔，间隔过大时转码
 */
public class TranscodeManager {
    /**
     * Created on first use by getInstance with double-checked locking, so the dialog, counters and
     * convertor list are shared across batches.
     */
    private static TranscodeManager instance;
    MProgressBarDialog progressDialog;

    /**
     * Counts assets of the current batch that have finished or been skipped; it is compared
     * against totalCount, the batch size.
     */
    AtomicInteger finishedCount = new AtomicInteger(0);
    int totalCount = 0;

    /**
     * Convertors started and not yet released; releaseConvertor removes entries and cancel
     * releases whatever remains.
     */
    private List<NvsMediaFileConvertor> convertors = new ArrayList<>();

    private TranscodeManager() {

    }

    /**
     * Called once per finished or skipped asset; only the call whose increment equals totalCount
     * closes the dialog and fires the listener. With three assets the count goes 1, 2, 3, and only
     * the third call completes.
     */
    final void onAssetDone(TranscodeListener listener) {
        // 当所有视频都完成处理，关闭加载框
        if (finishedCount.incrementAndGet() == totalCount) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
    public static TranscodeManager getInstance() {
        if (instance == null) {
            synchronized (TranscodeManager.class) {
                if (instance == null) {
                    instance = new TranscodeManager();
                }
            }
        }
        return instance;
    }
    public interface TranscodeListener {
        void onComplete();
    }
    final void releaseConvertor(NvsMediaFileConvertor mConvertor){
        // A convertor that is already released is neither released again nor removed from the
        // list.
        if (mConvertor != null && !mConvertor.isReleased()) {
            mConvertor.release();
            convertors.remove(mConvertor);
        }
    }
    public void convertAsset(JFTBaseActivity mActivity, TemplateMediaAssetsComposition mAssetsComposition, MediaAsset asset, TranscodeListener listener) {
        // An asset with an interval under 300 needs no conversion and is counted as done at once,
        // so onAssetDone can run synchronously inside this call.
        if (NvsStreamingContext.getInstance().detectVideoFileKeyframeInterval(mAssetsComposition.getUrl(asset)) < 300) {
            onAssetDone(listener);
            return;
        }

        NvsMediaFileConvertor mConvertor = new NvsMediaFileConvertor();
        convertors.add(mConvertor);
        String fileName = FileUtils.getFileName(mAssetsComposition.getUrl(asset));
        // The output name joins the cache directory, the prefix MY_, the current millis and the
        // source file name, so clip.mp4 becomes <cache>/MY_<millis>_clip.mp4.
        String outputFile = MediaFileHelper.getCacheDirPath(JFTBaseApplication.instance) +
                File.separator + "MY_" + System.currentTimeMillis() + "_" + fileName;

        mConvertor.setMeidaFileConvertorCallback(new ConvertCallback(this, mActivity, mConvertor, asset, outputFile, mAssetsComposition, listener), null);
        Hashtable<String, Object> infoTable = new Hashtable<>();
        // Requests an output GOP size of 300, the same figure used as the keyframe-interval
        // threshold.
        infoTable.put("gopsize", 300);
        String matchUrl =  mAssetsComposition.getUrl(asset);
        NvsAVFileInfo info =  KeyframeEditor.getAvFileInfo(matchUrl);
        // Conversion covers the whole file, from 0 to the duration in the file info; with no info,
        // nothing is started.
        if (info != null){
            mConvertor.convertMeidaFile(matchUrl, outputFile, false, 0, info.getDuration(), infoTable);
        }
    }
    /**
     * Holds what one conversion needs, so each SDK callback can be forwarded as a runnable posted
     * to the activity's handler.
     */
    static class ConvertCallback implements NvsMediaFileConvertor.MeidaFileConvertorCallback{
        final TranscodeManager manager;
        final JFTBaseActivity activity;
        final NvsMediaFileConvertor convertor;
        final MediaAsset asset;
        final String outputPath;
        final TemplateMediaAssetsComposition composition;
        final TranscodeListener listener;
        int errorCode;

        ConvertCallback(TranscodeManager manager,
                                   JFTBaseActivity activity,
                                   NvsMediaFileConvertor convertor,
                                   MediaAsset asset,
                                   String outputPath,
                                   TemplateMediaAssetsComposition composition,
                                   TranscodeListener listener) {
            this.manager = manager;
            this.activity = activity;
            this.convertor = convertor;
            this.asset = asset;
            this.outputPath = outputPath;
            this.composition = composition;
            this.listener = listener;
        }

        @Override
        public void notifyAudioMuteRage(long taskId, long startTime, long endTime) {

        }

        @Override
        public void onFinish(long taskId, String srcFile, String dstFile, int errorCode) {
            // The error code is saved on the callback before posting, so FinishRunnable can read
            // it when it runs.
            this.errorCode = errorCode;
            activity.handler.post(new FinishRunnable(this));
        }

        @Override
        public void onProgress(long taskId, float per) {
            activity.handler.post(new ProgressRunnable(this, per));
        }
        static class ProgressRunnable implements Runnable {
            final ConvertCallback callback;
            private final float per;

            ProgressRunnable(ConvertCallback callback, float per) {
                this.callback = callback;
                this.per = per;
            }

            @Override
            public void run() {
                if (callback.manager.progressDialog != null) {
                    // 计算总进度（已完成的视频 + 当前视频的进度）
                    float totalProgress = (callback.manager.finishedCount.get() * 100 + per * 100) /
                            (callback.manager.totalCount * 100);
                    callback.manager.progressDialog.showProgress((int) (totalProgress * 100), 100, "转码中");
                }
            }
        }

        static class FinishRunnable implements Runnable {
            final ConvertCallback callback;

            FinishRunnable(ConvertCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Releasing first drops the convertor from the list, so a later cancel will not
                // touch it.
                callback.manager.releaseConvertor(callback.convertor);
                // 更新 asset 的路径
                if (callback.errorCode == 0) {
                    // Only a zero error code moves the asset to the converted file; a failure
                    // keeps the original path but still counts toward completion.
                    callback.asset.setRealPath(callback.outputPath,
                            callback.composition.editorDirectory,
                            MediaAsset.AssetType.Asset);
                }

                // 通知完成
                callback.manager.onAssetDone(callback.listener);
            }
        }

    }
    public void convertAssets(JFTBaseActivity mActivity, TemplateMediaAssetsComposition mAssetsComposition, List<MediaAsset> assetList, TranscodeListener listener) {
        // The dialog is built before the empty checks, so it exists even when the listener
        // completes at once without the dialog being shown.
        progressDialog = MediaUtils2.buildLoadingDialog(mActivity);
        if (assetList == null || assetList.size() <= 0) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        List<MediaAsset> checkList = new ArrayList<>();
        for (MediaAsset asset : assetList) {
            // Only video assets with an interval strictly above 300 are queued.
            if (asset.getMediaType() == MediaAsset.MediaType.VIDEO &&
                    NvsStreamingContext.getInstance().detectVideoFileKeyframeInterval(mAssetsComposition.getUrl(asset)) > 300) {
                checkList.add(asset);
            }
        }

        if (checkList.size() == 0) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        // Both counters are set before any convertAsset call, because convertAsset can report
        // completion synchronously.
        totalCount = checkList.size();
        finishedCount.set(0);

        // 初始化进度弹窗，通过 JFTBaseActivity 的 handler 发布
        mActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.showProgress(0,100, "转码中");
            }
        });

        for (MediaAsset asset : checkList) {
            // Every asset shares the same listener; onAssetDone invokes it only for the last one
            // to finish.
            convertAsset(mActivity, mAssetsComposition, asset, listener);
        }
    }

    public void cancel() {
        try {
            finishedCount.set(0);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (convertors.size() > 0) {
                // 遍历副本，releaseConvertor 会从列表中移除
                for (NvsMediaFileConvertor mConvertor : new ArrayList<>(convertors)) {
                    releaseConvertor(mConvertor);
                }
            }
        } catch (Exception e) {
            // Any exception during teardown is logged rather than propagated to the caller.
            LogUtils.exception(TranscodeManager.class.getSimpleName(), e);
        }
    }
}
