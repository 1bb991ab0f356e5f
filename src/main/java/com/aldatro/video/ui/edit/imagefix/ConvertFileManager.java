/*
 * Provides the app's media conversion entry points: picking a video and pulling its audio out,
 * compressing through FFmpegHelper, turning a video into a GIF or MP4 through FFmpegCmd,
 * converting a file with NvsMediaFileConvertor, and copying results into the album. A single
 * shared instance from getInstance holds the convertor, the current taskId and outputPath, the
 * ConvertListener given to setCallback, and one progressDialog. compressVideo, exportAs and
 * convertToMp4 each rebuild that dialog before they start. Convertor callbacks are matched against
 * taskId and end in finishConvert, which releases the convertor before reporting. Heavy work runs
 * on the application executor or MainThreadHelper background threads, and UI updates are posted
 * back to the main thread.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.density.DateFormatter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.MediaUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.CompressPopBean;
import com.aldatro.video.model.FFmpegHelper;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.FloatFormatter;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaPublisher;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * 转mp4 管理类
 */
public class ConvertFileManager implements NvsMediaFileConvertor.MeidaFileConvertorCallback {

    /**
     * Package-visible so NotifyResultTask logs under the same tag.
     */
    static final String TAG = ConvertFileManager.class.getSimpleName();
    /**
     * Id returned by the latest convertMeidaFile call; onFinish and onProgress drop any event
     * carrying a different id, so an earlier task that is still running cannot report through the
     * listener.
     */
    private long taskId;
    private String outputPath;
    /**
     * Created lazily by convertFile and reused until finishConvert releases and nulls it after a
     * task ends.
     */
    private NvsMediaFileConvertor convertor;
    /**
     * One listener shared by every convertFile task; setCallback replaces it, and a null value is
     * tolerated by both report paths.
     */
    private ConvertListener callback;
    /**
     * Shared by compressVideo, exportAs/convertToGif and convertToMp4; each start overwrites it,
     * so the FFmpeg callbacks update and dismiss whichever dialog was built last.
     */
    private MProgressBarDialog progressDialog;

    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static ConvertFileManager instance;

    private ConvertFileManager() {
    }

    /**
     * Receives convertor progress multiplied by 100, so a raw 0.42 arrives as 42, then the output
     * path once the task ends, with success meaning errorCode 0.
     */
    public interface ConvertListener {
        void onProgress2(float progress);

        //success 为 true 表示转换成功
        void onFinish2(String outputPath, boolean success);
    }

    /**
     * Called by NotifyResultTask on the main thread with the source path that was copied, not the
     * path of the album copy.
     */
    public interface SaveCallback {
        void onSaved(String gifpath);
    }

    /**
     * Lets the user pick one video and extracts its audio on the getExecutor() executor. Only the
     * first selection is used, and cancelling does nothing.
     */
    public static void pickAndExtractAudio(JFTBaseActivity activity, String type, ResultCallback callback) {
        MediaFileUtils.pickVideo(activity, 1, new OnResultCallbackListener<LocalMedia>() {
            // Runs on the executor thread; the output file name is stamped with the current time
            // plus the requested extension, so type "mp3" yields 提取音频-<MM-dd HH.mm.ss>.mp3.
            private void extractAudioAndNotify(String type, JFTBaseActivity activity, LocalMedia media, ResultCallback callback) {
                String name = "提取音频-" + DateFormatter.format(System.currentTimeMillis(), "MM-dd HH.mm.ss");
                MediaFileHelper mediaFileHelper = new MediaFileHelper();
                try {
                    String fileName = name + "." + type;
                    mediaFileHelper.extractAudioAsync(activity, media.getLocalPath(), fileName, new MediaFileHelper.ConvertListener() {
                        @Override
                        public void onSuccess(String path) {
                            // Loading is dismissed before the result is delivered; callback must
                            // be non-null on these two paths, because only the catch branch checks
                            // it.
                            activity.dismissLoadingLater();
                            callback.onSuccess(media, path);
                        }

                        @Override
                        public void onError(String msg) {
                            activity.dismissLoadingLater();
                            callback.onError(media, msg);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    // A synchronous throw from extractAudioAsync is reported on the main thread
                    // with the exception message, after loading is dismissed.
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        activity.dismissLoadingLater();
                        if(callback!=null){
                            callback.onError(media,e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    //用户选择了视频
                    if (result != null && result.size() > 0) {
                        LocalMedia media = result.get(0);
                        // Loading is shown before the job is queued so it stays visible while the
                        // extraction runs; each listener path and the catch branch dismiss it.
                        activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
                        JFTBaseApplication.instance.getExecutor().execute(() -> {
                            extractAudioAndNotify(type, activity, media, callback);
                        });
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Same pick, load and executor flow as pickAndExtractAudio, but it calls the synchronous
     * MediaFileHelper.extractAudio and passes the caller's name unchanged instead of building a
     * timestamped one.
     */
    public static void pickAndConvertVideo(JFTBaseActivity activity, String name, ResultCallback callback) {
        MediaFileUtils.pickVideo(activity, 1, new OnResultCallbackListener<LocalMedia>() {
            private void extractAudioFromMedia(LocalMedia media, String name, JFTBaseActivity activity, ResultCallback callback) {
                MediaFileHelper mediaFileHelper = new MediaFileHelper();
                try {
                    mediaFileHelper.extractAudio(media.getLocalPath(), name, new MediaFileHelper.ConvertListener() {
                        @Override
                        public void onSuccess(String path) {
                            activity.dismissLoadingLater();
                            callback.onSuccess(media, path);
                        }

                        @Override
                        public void onError(String msg) {
                            activity.dismissLoadingLater();
                            callback.onError(media, msg);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        activity.dismissLoadingLater();
                        if(callback!=null){
                            callback.onError(media,e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResult(List<LocalMedia> result) {
                try {
                    //用户选择了视频
                    if (result != null && result.size() > 0) {
                        LocalMedia media = result.get(0);
                        activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
                        JFTBaseApplication.instance.getExecutor().execute(() -> {
                            extractAudioFromMedia(media, name, activity, callback);
                        });
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Both methods receive the picked LocalMedia, so a caller can tie the outcome to the
     * selection.
     */
    public interface ResultCallback {

        void onError(LocalMedia media, String errorMsg);

        void onSuccess(LocalMedia media, String filePath);
    }

    /**
     * Selects the extension that saveToAlbum appends and the MIME type used when the saved file is
     * scanned.
     */
    public enum OutputFormat {
        GIF(0x01, ".gif"), MP4(0x02, ".mp4");

        private int code;
        private String extension;

        OutputFormat(int code, String extension) {
            this.extension = extension;
            this.code = code;
        }

        public String getExtension() {
            return extension;
        }

    }

    /**
     * The field is nulled even when it was already null, so the next convertFile always builds a
     * fresh convertor.
     */
    private void releaseConvertor() {
        if (convertor != null) {
            convertor.release();
        }
        convertor = null;
    }

    /**
     * Lazy creation; every caller shares the same callback, taskId and progressDialog state.
     */
    public static ConvertFileManager getInstance() {
        if (instance == null) {
            instance = new ConvertFileManager();
        }
        return instance;
    }

    /**
     * ffmpeg -i <input> -r <fps> -vf scale=iw*<scale>:ih*<scale> -y <output.gif>
     */
    private void convertToGif(JFTBaseActivity activity, String inputFilePath, int index) {

        MediaMetadataRetriever mmr = null;
        try {
            // This method runs on an executor thread, so the loading indicator is posted to the
            // main thread.
            MainThreadHelper.getInstance().runOnMain(() -> activity.showLoadingDelayed(BaseEditHandler.LoadingType.Video_Async));
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(inputFilePath);
            String rotationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotation = Integer.parseInt(rotationStr.trim());
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                }
            }
        }

        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(inputFilePath);
        final String outputFilePath;
        // Only AV file type 0 continues; missing info or any other type shows a toast, dismisses
        // loading and returns before FFmpeg starts.
        if (avFileInfo == null || avFileInfo.getAVFileType() != 0) {
            activity.showToast("文件不合法");
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingLater();
                }
            });
            return;
        }
        // Named by the hash of the input path, so converting the same file again overwrites the
        // same GIF in the temp download directory.
        outputFilePath = FileUtils.getTmpDownloadDir() + "/" + HashUtils.md5Lower16(inputFilePath) + ".gif";
        MediaExtraInfo mediaExtraInfo = MediaUtils.getVideoSize(activity, inputFilePath);
        //gif 帧数
        int fs = 8;
        switch (index) {
            case 1:
                fs = 8;
                break;
            case 2:
                fs = 10;
                break;
            case 3:
                fs = 12;
                break;
            case 4:
                fs = 24;
                break;
            default:
                break;

        }
        // Target width for the same tier: 120, 240, 480 or 960 pixels; any other index keeps 120.
        int outW = 120;
        switch (index) {
            case 1:
                outW = 120;
                break;
            case 2:
                outW = 240;
                break;
            case 3:
                outW = 480;
                break;
            case 4:
                outW = 960;
                break;
            default:
                break;
        }
        // One factor scales both sides, so the aspect ratio holds: index 3 on a 1920-wide source
        // gives 480 / 1920 = 0.25, and the filter becomes scale=iw*S:ih*S, where S is that value
        // after FloatFormatter.format with 2.
        float scale = (float) outW / mediaExtraInfo.getWidth();
        String scaleParam = FloatFormatter.format(scale, 2);
        String vfScaleParam = "scale=iw*" + scaleParam + ":ih*" + scaleParam;
        // Loading ends here because progressDialog, built in exportAs, shows FFmpeg progress from
        // now on.
        activity.dismissLoadingLater();
        // The arguments follow the javadoc command: -r sets the GIF frame rate, -vf applies the
        // scale filter and -y overwrites an existing output.
        FFmpegCmd.execute(new String[]{"ffmpeg", "-i", inputFilePath, "-r", fs + "", "-vf", vfScaleParam, "-y", outputFilePath}, new OnHandleListener() {
            private void showSaveDialogFor(JFTBaseActivity activity,String outputFilePath){
                showSaveDialog(activity,outputFilePath);
            }
            // On failure it only shows a toast; on success the GIF is copied to the album under a
            // short random name, and the save dialog opens with the path that SaveFileTask
            // reports, which is the temp GIF itself.
            private void onGifConverted(boolean success,JFTBaseActivity activity,String outputFilePath){
                progressDialog.dismiss();
                if(!success){
                    activity.showToast("转换异常");
                    return;
                }
                // The first eight characters of a hash of the current millisecond time, so
                // repeated exports get different album names.
                String tmpFileName = HashUtils.md5Lower16(System.currentTimeMillis() + "").substring(0, 8);
                saveToAlbum(activity, tmpFileName, outputFilePath, OutputFormat.GIF, path ->{
                    showSaveDialogFor(activity,path);
                });
            }
            private void updateProgress(int percent) {
                progressDialog.showProgress(percent, 100, percent + "/" + 100);
            }
            @Override
            public void onEnd(boolean success, String errorMessage) {
                // Both FFmpeg callbacks are posted to the main thread before they touch the dialog
                // or show toasts.
                MainThreadHelper.getInstance().runOnMain(() -> onGifConverted(success,activity,outputFilePath));
            }

            @Override
            public void onProgress(int percent, int total) {
                MainThreadHelper.getInstance().runOnMain(() -> updateProgress(percent));
            }
        });
    }


    /**
     * The convertor is released before the listener hears the result, so a listener may start
     * another convertFile at once and get a new convertor.
     */
    private void finishConvert(String outputFilePath, boolean success) {
        releaseConvertor();
        if (callback != null) {
            callback.onFinish2(outputFilePath, success);
        }
    }

    /**
     * Compresses media with FFmpegHelper.doScale to the width and bitrate in compressPopBean,
     * optionally without audio, into a cache file named by the hash of the source path. On
     * completion it shows a toast, dismisses the dialog and passes the file to
     * MediaSaveHelper.saveVideoAndShare. An invalid file only shows a toast, and exceptions are
     * logged.
     */
    public void compressVideo(JFTBaseActivity activity, LocalMedia media,
                              CompressPopBean compressPopBean, boolean isRemoveAudio) {
        try {
            progressDialog = MediaUtils2.buildLoadingDialog(activity);
            String path = media.getRealPath();
            NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(path);
            String outputFilePath;
            if (avFileInfo == null || avFileInfo.getAVFileType() != 0) {
                activity.showToast("文件不合法");
                return;
            }
            outputFilePath = MediaFileHelper.getCacheDirPath(activity) + "/" + HashUtils.md5Lower16(path) + ".mp4";
            FFmpegHelper.getInstance().doScale(path, compressPopBean.videoWidth, outputFilePath, compressPopBean.bitrate, isRemoveAudio, new FFmpegHelper.ICallback() {

                private void onCompressDone(JFTBaseActivity activity,String outputFilePath){
                    activity.showToast("压缩完成");
                    progressDialog.dismiss();
                    MediaSaveHelper.saveVideoAndShare(outputFilePath, activity);
                }
                private void updateCompressProgress(int percent){
                    progressDialog.showProgress(percent, 100, "压缩中，请稍等");
                }
                @Override
                public void doComplete(String outputPath) {
                    // Results are posted through activity.handler so the dialog and toasts are
                    // touched on the UI thread.
                    activity.handler.post(() -> onCompressDone(activity,outputPath));
                }

                @Override
                public void onProgress(int percent, int total) {
                    activity.handler.post(()->updateCompressProgress(percent));
                }
            });
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * index 0 opens the custom GIF screen through ARouter with the url and builds no dialog; any
     * other index goes through convertToGif, where 1 to 4 choose a preset and other values use the
     * defaults there.
     */
    public void exportAs(JFTBaseActivity activity, String url, int index) {
        if (index == 0) {
            ARouter.getInstance()
                    .build("/ui/img/GigCustomActivity").withString("videoUrl", url).navigation();
            return;
        }

        // The dialog must exist before convertToGif's FFmpeg callbacks use it, so it is built here
        // on the calling thread.
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            convertToGif(activity, url, index);
        });

    }

    /**
     * Keyed by the hash of videoPath: if <cache>/audio/<hash>.mp3 already exists,
     * listener.onSuccess gets that path at once, on the caller's thread, and no extraction runs.
     */
    public void extractAudio(JFTBaseActivity activity, String videoPath, MediaFileHelper.ConvertListener listener) {
        String md5 = HashUtils.md5Lower16(videoPath);
        String audioPath = MediaFileHelper.getCacheDirPath(activity);
        String outputFile = FileUtils.joinPaths(audioPath, "audio", md5 + ".mp3");
        if (FileUtils.fileExists(outputFile)) {
            if (listener != null) {
                listener.onSuccess(outputFile);
            }
            return;
        }
        MediaFileHelper mediaFileHelper = new MediaFileHelper();
        try {
            mediaFileHelper.extractAudioAsync(activity, videoPath, md5 + ".mp3", new MediaFileHelper.ConvertListener() {
                @Override
                public void onSuccess(String path) {
                    if (listener != null) {
                        listener.onSuccess(path);
                    }
                }

                @Override
                public void onError(String error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            // A synchronous failure is reported on the main thread with a fixed message instead of
            // the exception text.
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (listener != null) {
                    listener.onError("视频格式转换异常");
                }
            });
        }
    }

    /**
     * Re-encodes videoPath with FFmpeg at quality 1 for video and audio (-q:v, -q:a), forcing the
     * mp4 container (-f) and overwriting (-y), into a UUID-named file in the temp download
     * directory. Success hands the file to MediaSaveHelper.saveVideoFile; failure shows a toast.
     */
    public void convertToMp4(JFTBaseActivity activity, String videoPath) {
        final String outputFilePath = FileUtils.getTmpDownloadDir() + UUID.randomUUID() + ".mp4";
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        FFmpegCmd.execute(new String[]{"-i", videoPath, "-q:v", "1", "-q:a", "1", "-f", "mp4", "-y",
                outputFilePath}, new OnHandleListener() {
            private void onMp4Converted(boolean success, String outputFilePath,JFTBaseActivity activity){
                progressDialog.dismiss();
                if (success) {
                    MediaSaveHelper.saveVideoFile(outputFilePath, activity);
                } else {
                    MainThreadHelper.getInstance().runOnMain(() -> activity.showToast("转换失败，暂不支持当前视频转MP4"));
                }
            }
            private void updateProgress(int percent){
                progressDialog.showProgress(percent, 100, percent + "/" + 100);
            }
            @Override
            public void onEnd(boolean success, String log) {
                MainThreadHelper.getInstance().runOnMain(() -> onMp4Converted(success,outputFilePath,activity));
            }

            @Override
            public void onProgress(int percent, int total) {
                MainThreadHelper.getInstance().runOnMain(() -> updateProgress(percent));
            }
        });
    }

    /**
     * Left empty; only onFinish and onProgress drive convertFile results.
     */
    @Override
    public void notifyAudioMuteRage(long taskId, long startTime, long endTime) {

    }

    /**
     * An errorCode of 0 counts as success, and the convertor's own output path is passed on.
     */
    @Override
    public void onFinish(long taskID, String inputFilePath, String outputFilePath, int errorCode) {
        if (taskId != taskID) {
            return;
        }
        finishConvert(outputFilePath, errorCode == 0);
    }

    @Override
    public void onProgress(long taskID, float progress) {
        if (taskId != taskID) {
            return;
        }
        if (callback != null) {
            callback.onProgress2(progress * 100);
        }
    }


    /**
     * Starts an asynchronous conversion and returns at once; results arrive through onProgress,
     * onFinish and the ConvertListener. A missing input returns with no callback at all, and any
     * existing file at outputFilePath is deleted first.
     */
    public void convertFile(String path, String outputFilePath) {
        if (!com.zlw.main.recorderlib.utils.FileUtils.isFileExists(path)) {
            return;
        }
        if (convertor == null) {
            convertor = new NvsMediaFileConvertor();
        }
        new File(outputFilePath).delete();
        this.outputPath = outputFilePath;
        // Registered on every call, because a convertor released after the previous task is
        // replaced by a new one.
        convertor.setMeidaFileConvertorCallback(ConvertFileManager.this, null);

        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(path);

        // Stays 0 when the file info cannot be read, and that value is then passed as the end time
        // of the range starting at 0.
        long fileDuration = 0;
        if (avFileInfo != null) {
            fileDuration = avFileInfo.getDuration();
        }
        //5061K_EEA 设备上的4K视频转换时把输出高度限制为1080
        if (VideoSizeUtils.isUhdOnSpecialDevice(path)) {
            Hashtable<String, Object> extraInfo = new Hashtable<>();
            extraInfo.put("custom-video-height", 1080);
            // taskId is replaced here, so events from any earlier task are ignored from now on.
            taskId = convertor.convertMeidaFile(path, outputFilePath, true, 0, fileDuration, extraInfo);
        } else {
            taskId = convertor.convertMeidaFile(path, outputFilePath, true, 0, fileDuration, null);
        }

    }

    /**
     * An empty name shows a toast and returns. Otherwise copying runs on background threads: the
     * camera directory is tried first and MediaFileHelper.videoDir if that copy fails, and GIFs
     * also get a copy in a fixed folder under the storage root. A toast and a media scan of the
     * copy that exists then follow on the main thread.
     */
    public void saveToAlbum(JFTBaseActivity activity, String name, String srcPath, OutputFormat format, SaveCallback callback) {
        try {
            if (TextUtils.isEmpty(name)) {
                activity.showToast(activity.getResources().getString(R.string.not_empty));
                return;
            }

            MainThreadHelper.getInstance().runOnBackground(()->{
                File saveFile = new File(MediaFileHelper.getCameraDirectory() + "/" + name + format.getExtension());
                // copyToSystemSuccess decides both which toast is shown and which path is scanned
                // later.
                boolean copyToSystemSuccess = MediaFileUtils.copyFile(MediaFileHelper.getCameraDirectory(), name + format.getExtension(), srcPath);
                if (!copyToSystemSuccess) {
                    MediaFileUtils.copyFile(MediaFileHelper.videoDir, name + format.getExtension(), srcPath);
                }

                if (format == OutputFormat.GIF) {
                    MainThreadHelper.getInstance().runOnBackground(()->{
                        String path = FileUtils.getStorageRootPath(activity, false);
                        if (!TextUtils.isEmpty(path)) {
                            FileUtils.copyFile(srcPath, path + "/JYMusic/" + name + format.getExtension());
                        }
                    });

                }

                MainThreadHelper.getInstance().runOnMain(()->{
                    if (format == OutputFormat.GIF) {
                        activity.showToast("请至文件管理器JYMusic文件夹下查看");
                    } else if (copyToSystemSuccess) {
                        activity.showToast(activity.getResources().getString(R.string.save_camera_succeed));
                    } else {
                        activity.showToast(activity.getResources().getString(R.string.save_video_succeed, MediaFileHelper.videoDir + "/" + name + format.getExtension()));
                    }

                    // The format decides the MIME type for the scan: GIF maps to image/gif and
                    // every other format to video/mp4.
                    String mimeType = format == OutputFormat.GIF ? "image/gif" : "video/mp4";
                    if (!copyToSystemSuccess) {
                        MediaPublisher.scanFile((MediaFileHelper.videoDir + "/" + name + format.getExtension()), mimeType);
                    } else {
                        MediaPublisher.scanFile(saveFile.getAbsolutePath(), mimeType);
                    }
                });
            });
            // SaveFileTask runs its own copy and notify sequence and is the only step that calls
            // callback.
            MainThreadHelper.getInstance().runOnBackground(new SaveFileTask(this, name, format, srcPath, activity, callback));
        } catch (Exception e) {
            // Only exceptions thrown while queuing are caught here; failures inside the background
            // jobs are not.
            LogUtils.error("ConvertFileManager", e.getMessage());
        }
    }

    /**
     * Call before convertFile to receive its progress and result; the last listener set wins.
     */
    public void setCallback(ConvertListener callback) {
        this.callback = callback;
    }

    /**
     * Shows the saved path in a prompt; the sure action shares the file at url under its own file
     * name, and cancel does nothing.
     */
    public void showSaveDialog(Context context, String url) {
        InputDialog saveInputDialog = new InputDialog(context, new InputDialog.InputCallback() {


            @Override
            public void sure(String va) {
                MediaUtils2.shareFileToWeChat(url, new File(url).getName());
            }

            @Override
            public void cancel() {

            }

        }, InputDialog.DialogType.EXIT, false);
        saveInputDialog.setHeadingText("提示")
                .setMessageText("存储路径：" + url)
                .setCancelText("分享到微信");
        saveInputDialog.show();
    }

}
