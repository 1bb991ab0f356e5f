/*
 * Builds a timeline from a cached video file named alpha_empty.mp4, the audio of a source video
 * and a looping background track at a chosen volume. It compiles the timeline into the cache
 * directory and, in onCompileFinished, passes the output through an .m4a copy and an FFmpeg run
 * before reporting its path. The single shared instance keeps the listener, dialog and output path
 * between startCompose and the compile callbacks it registers for, so only one compose is tracked
 * at a time. clearListener detaches the listener, so a finished compile then only closes the
 * dialog.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class TimelineCompiler implements NvsStreamingContext.CompileCallback {

    private static final String TAG = "p0";
    private ResultListener resultListener;
    private MProgressBarDialog progressDialog;
    private String outputPath;

    /**
     * Returns the cache path of alpha_empty.mp4 and copies the "empty" assets into the cache root
     * only when that file is missing. The path is returned even if the copy throws, and the error
     * is only logged.
     */
    private String getEmptyAlphaVideoPath(JFTBaseActivity activity) {
        String filePath = FileUtils.getCacheRootPath(activity) + File.separator + "alpha_empty.mp4";
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
            MediaUtils2.copyAssets(activity, "empty", FileUtils.getCacheRootPath(activity));
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return filePath;
    }

    /**
     * When the video can't be probed or the bgm file doesn't exist, it hands videoFilePath
     * straight back and builds no timeline or dialog.
     */
    public void startCompose(JFTBaseActivity activity, String videoFilePath, String bgmFilePath, long bgmAudioInAt, int volume, NvsLiveWindow liveWindow, ResultListener resultListener) {
        NvsAVFileInfo videoAvFileInfo = KeyframeEditor.getAvFileInfo(videoFilePath);
        File file = new File(bgmFilePath);
        if (videoAvFileInfo == null || !file.exists()) {
            if (resultListener != null) resultListener.onResult(videoFilePath);
            return;
        }
        // Stored only after the early return, so a skipped run leaves any earlier listener in
        // place.
        this.resultListener = resultListener;

        String videoFileName = FilenameUtils.getName(videoFilePath);
        String alphaVideoFilePath = getEmptyAlphaVideoPath(activity);

        NvsVideoResolution videoResolution = new NvsVideoResolution();
        // Fixed output of 720x1080 with square pixels at 25 fps, with 44.1 kHz stereo audio.
        videoResolution.imageWidth = 720;
        videoResolution.imageHeight = 1080;
        videoResolution.imagePAR = new NvsRational(1, 1);

        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution resolution = new NvsAudioResolution();
        resolution.sampleRate = 44100;
        resolution.channelCount = 2;
        NvsTimeline timeline = NvsStreamingContext.getInstance().createTimeline(videoResolution, videoFps, resolution);
        NvsStreamingContext.getInstance().connectTimelineWithLiveWindow(timeline, liveWindow);

        NvsVideoTrack nvsVideoTrack = timeline.appendVideoTrack();
        NvsAudioTrack nvsAudioTrack = timeline.appendAudioTrack();
        // Trimmed from 0 to the source video's duration, so the picture track matches the source's
        // length. The wrap mode is set only when the append returns a clip.
        NvsVideoClip alphaVideoClip = nvsVideoTrack.appendClip(alphaVideoFilePath, 0L, videoAvFileInfo.getDuration());
        if (alphaVideoClip != null) alphaVideoClip.setClipWrapMode(2);

        // The source video goes onto an audio track, so only its sound reaches the timeline.
        nvsAudioTrack.appendClip(videoFilePath);

        NvsAudioTrack nvsAudioTrack1 = timeline.appendAudioTrack();
        NvsAVFileInfo bgmAvFileInfo = KeyframeEditor.getAvFileInfo(bgmFilePath);
        if (bgmAvFileInfo != null) {
            // Trimmed from bgmAudioInAt to the end of the bgm file and set to loop.
            NvsClip bgmClip = nvsAudioTrack1.appendClip(bgmFilePath, bgmAudioInAt, bgmAvFileInfo.getDuration());
            if (bgmClip != null) {
                bgmClip.setLoopAudio(true);
                // volume is a percentage. For example, 80 gives a gain of 0.8 on both channels.
                float bgmVolume = volume / 100f;
                bgmClip.setVolumeGain(bgmVolume, bgmVolume);
            }
        }

        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        compileToFile(videoFileName, timeline, NvsStreamingContext.getInstance(), resultListener);
    }

    /**
     * Writes to the cache dir under the source's file name, keeps that path in outputPath for
     * onCompileFinished, and registers this instance as the compile callback before compiling the
     * whole timeline.
     */
    private void compileToFile(String fileName, NvsTimeline timeline, NvsStreamingContext context, ResultListener resultListener) {
        String outputPath = MediaFileHelper.getCacheDirPath(JFTBaseApplication.instance) + "/" + fileName;
        this.outputPath = outputPath;
        context.setCompileCallback(this);
        context.compileTimeline(timeline, 0L, timeline.getDuration(), outputPath, 256, 2, 8);
    }

    public static TimelineCompiler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TimelineCompiler() {
    }

    private static final class SingletonHolder {
        static final TimelineCompiler INSTANCE = new TimelineCompiler();
    }

    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        if (resultListener != null) {
            // For example, cache/clip.mp4 gives cache/clip.m4a.
            String targetM4aFilePath = FilenameUtils.removeExtension(outputPath) + ".m4a";
            // An output already named .m4a would be its own copy target, so it is reported as it
            // is.
            if (StringUtils2.isSame(targetM4aFilePath, outputPath)) {
                if (progressDialog != null) progressDialog.dismiss();
                resultListener.onResult(outputPath);
                return;
            }
            int result = FileUtils.copyFile(outputPath, targetM4aFilePath);
            // A non-zero result from copyFile counts as failure, and the compiled file is then
            // reported untouched.
            if (result != 0) {
                if (progressDialog != null) progressDialog.dismiss();
                resultListener.onResult(outputPath);
                return;
            }
            // The compiled file is deleted so FFmpeg writes outputPath again from the .m4a copy,
            // and -y lets it overwrite without asking.
            new File(outputPath).delete();
            FFmpegCmd.execute(new String[]{"-y", "-i", targetM4aFilePath, outputPath}, new OnHandleListener() {
                @Override
                public void onProgress(int progress, int duration) {

                }

                @Override
                public void onEnd(boolean code, String outMsg) {
                    // The temporary ".m4a" is removed, and the listener receives outputPath,
                    // whatever FFmpeg reports. If FFmpeg fails, the copy is restored first.
                    if (!code || !new File(outputPath).exists()) FileUtils.copyFile(targetM4aFilePath, outputPath);
                    new File(targetM4aFilePath).delete();

                    Runnable handleEndRunnable = () -> {
                        if (progressDialog != null) progressDialog.dismiss();
                        if (resultListener != null) resultListener.onResult(outputPath);
                    };

                    // Posted to the main thread because the dialog is a UI object.
                    MainThreadHelper.getInstance().runOnMain(handleEndRunnable);
                }
            });
        } else {
            // With the listener cleared, the compiled file is left as it is and only the dialog
            // closes.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {

    }

    /**
     * Drops the listener, so a compile already under way ends without reporting while progress
     * still updates the dialog.
     */
    public void clearListener() {
        if (resultListener != null) resultListener = null;
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
        // Posted to the main thread because the dialog is a UI object.
        MainThreadHelper.getInstance().runOnMain(() -> {
            showCompileProgress(progress);
        });
    }

    private void showCompileProgress(int progress) {
        if (progressDialog != null) {
            // Shown against a maximum of 100, so progress is read as a percentage.
            progressDialog.showProgress(progress, 100, JFTBaseApplication.instance.getResources().getString(R.string.exporting_ellipsis));
        }
    }


    /**
     * Receives the final video path, which is the input path itself when composing is skipped.
     */
    public interface ResultListener {
        void onResult(String videoFilePath);
    }
}
