/*
 * Builds ffmpeg argument lists for four jobs and runs each through FFmpegCmd.execute: blending an
 * overlay onto a video, cropping with optional rotation and flips, grabbing one frame, and
 * scaling. Each method assembles arguments starting with "ffmpeg" and puts -y before the output
 * path so an existing file is overwritten. It then registers an OnHandleListener, which hands
 * results to threads via MainThreadHelper. Blend, frame and scale jobs report through ICallback.
 * Cropping instead drives a progress dialog on the given activity, saves the result and opens a
 * share prompt.
 */
package com.aldatro.video.model;

import android.content.Context;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.widget.InputDialog;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FFmpegHelper {

    private static FFmpegHelper instance;

    /**
     * Creates the instance on the first call and returns the stored object on later calls.
     */
    public static FFmpegHelper getInstance() {
        if (instance == null) {
            synchronized (FFmpegHelper.class) {
                instance = new FFmpegHelper();
            }
        }
        return instance;
    }

    private FFmpegHelper() {

    }

    /**
     * Overlays overlayPath onto oriVideoPath and writes "<overlay base name>_result.mp4" next to
     * the overlay file, so /x/clip.mov gives /x/clip_result.mp4. Video comes from the filter graph
     * and audio only from the first input, so the original needs an audio stream for the 0:a map
     * to match.
     */
    public void doBlendSegmentVideo(String oriVideoPath,String overlayPath,ICallback callback){
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(oriVideoPath);
        cmd.add("-i");
        cmd.add(overlayPath);
        // Key out red in the overlay and lay the rest over the original video
        cmd.add("-filter_complex");
        // colorkey uses similarity 0.01 and blend 0.6, so only near-exact red is removed while
        // edges fade. The keyed frame is placed at the top-left of input 0.
        cmd.add("[1:v]colorkey=#ff0000:0.01:0.6[ckout];[0:v][ckout]overlay[out]");
        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-map");
        cmd.add("0:a");
        cmd.add("-y");
        String name = FilenameUtils.getBaseName(overlayPath);
        String outPutPath = FileUtils.joinPaths(new File(overlayPath).getParentFile().getAbsolutePath(),name+"_result.mp4");
        cmd.add(outPutPath);
        FFmpegCmd.execute(cmd.toArray(new String[cmd.size()]), new OnHandleListener() {
            @Override
            public void onEnd(boolean success, String message) {
                // doComplete runs via runOnBackground and receives outPutPath without the success
                // flag, while progress goes through runOnMain.
                MainThreadHelper.getInstance().runOnBackground(()->{
                    if (callback != null){
                        callback.doComplete(outPutPath);
                    }
                });

            }

            @Override
            public void onProgress(int index, int count) {
                MainThreadHelper.getInstance().runOnMain(() ->{
                    if (callback != null){
                        callback.onProgress(index,count);
                    }
                });
            }
        });
    }

    /**
     * Shared by all doCropVideo calls and replaced at the start of each one; the listener reads
     * this field, not a local copy.
     */
    private MProgressBarDialog mProgressBarDialog;
    /**
     * Crops path to rect, then applies rotation and flips, writing into the app cache directory.
     * On success it saves the file through MediaSaveHelper and offers the share prompt; on failure
     * it shows a toast.
     */
    public void doCropVideo(JFTBaseActivity activity,String path, Rect rect,float rotation,boolean isFlipPlay,boolean isFlipVertical){
        List<String> cmdList = new ArrayList<>();
        mProgressBarDialog = MediaUtils2.buildLoadingDialog(activity);
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.Video_Crop);

        String timeMark = System.currentTimeMillis() + "";
        String cacheDirPath = MediaFileHelper.getCacheDirPath(activity);
        // The file name is the first 8 characters of HashUtils.md5Upper16 of the current time in
        // milliseconds, and the input's extension is kept, so a .mov input gives a .mov output.
        String saveFilePath = cacheDirPath + File.separator + HashUtils.md5Upper16(timeMark).substring(0, 8) + "." + FilenameUtils.getExtension(path);

        cmdList.add("ffmpeg");
        cmdList.add("-i");
        cmdList.add(path);
        cmdList.add("-vf");
        // Filter order matters: crop runs on the source frame, so rect is in unrotated source
        // pixels, then rotation runs, then the flips. Example: rect 100x200 at (10,20) with
        // rotation 90 and a horizontal flip gives crop=100:200:10:20,transpose=1,hflip.
        String filter = "crop="+rect.width+":"+rect.height+":"+rect.x+":"+rect.y;
        // Only exactly 90, 180 or 270 adds a step; transpose=1 turns clockwise and transpose=2
        // turns counterclockwise. Any other value, such as 45 or -90, leaves the orientation
        // unchanged.
        if (rotation == 90){
            filter += ",transpose=1";
        }else if (rotation == 180){
            filter += ",rotate=PI";
        }else if(rotation == 270){
            filter += ",transpose=2";
        }
        if (isFlipPlay){
            filter += ",hflip";
        }
        if (isFlipVertical){
            filter += ",vflip";
        }
        cmdList.add(filter);
        cmdList.add("-y");
        cmdList.add(saveFilePath);
        String[] command = cmdList.toArray(new String[cmdList.size()]);
        activity.dismissLoadingLater();
        FFmpegCmd.execute(command, new OnHandleListener() {
            @Override
            public void onEnd(boolean success, String outPath) {
                // Saving runs on the background thread and the UI steps hop back to main.
                // Exceptions thrown while dismissing or showing the share prompt are logged, not
                // rethrown.
                MainThreadHelper.getInstance().runOnBackground(() -> {
                    if (success) {
                        MediaSaveHelper.saveVideoFile(saveFilePath,activity);
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            try {
                                mProgressBarDialog.dismiss();
                                activity.dismissLoadingLater();
                                shareToWxDialog(activity,saveFilePath);
                            } catch (Exception e) {
                                LogUtils.exception("Export", e);
                            }
                        });
                    }else{
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            mProgressBarDialog.dismiss();
                            activity.dismissLoadingLater();
                            activity.showToast("裁剪异常");
                        });
                    }
                });
            }

            @Override
            public void onProgress(int index, int count) {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    // Shown as index out of a fixed 100. count is not used.
                    mProgressBarDialog.showProgress(index , 100, index + "/100");
                });
            }
        });
    }
    /**
     * Grabs a single frame, like: ffmpeg -i input.mp4 -ss 2 -vframes 1 output.jpg
     */
    public void doShot(JFTBaseActivity activity, String path, float time, String outPath, ICallback callback){
        // With -ss after -i, ffmpeg decodes up to the given time before taking the frame. time is
        // added through float concatenation, so 2 becomes "2.0". The callback gets outPath on the
        // main thread whatever the success flag, and progress is ignored.
        List<String> cmdList = new ArrayList<>();

        cmdList.add("ffmpeg");
        cmdList.add("-i");
        cmdList.add(path);
        cmdList.add("-ss");
        cmdList.add(time + "");
        cmdList.add("-vframes");
        cmdList.add("1");
        cmdList.add("-y");
        cmdList.add(outPath);
        String[] command = cmdList.toArray(new String[cmdList.size()]);

        FFmpegCmd.execute(command, new OnHandleListener() {
            @Override
            public void onEnd(boolean success, String result) {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    if (callback !=null){
                        try {
                            callback.doComplete(outPath);
                        } catch (Exception e) {
                            LogUtils.exception("Export", e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int index, int count) {

            }
        });
    }

    /**
     * Scales the video to maxWidth wide with an even height that keeps the aspect ratio, at the
     * given bit rate. When isMuted is set, audio is dropped and video is encoded with libx264 at
     * CRF 23 in addition to the -b:v value.
     */
    public void doScale(String path,int maxWidth,String outPath,int videoBitRate,boolean isMuted,ICallback callback){
        List<String> cmdList = new ArrayList<>();

        cmdList.add("ffmpeg");
        cmdList.add("-i");
        cmdList.add(path);
        cmdList.add("-vf");
        // Height is ow/a rounded down to an even number. For 1920x1080 scaled to 720: 720/1.777 =
        // 405, 405/2 = 202.5, trunc gives 202, times 2 gives 404.
        cmdList.add("scale=" + maxWidth + ":trunc(ow/a/2)*2");
        cmdList.add("-b:v");
        // Uses integer division: 2500000 gives "2500K", and any rate under 1000 gives "0K".
        cmdList.add(videoBitRate / 1000 + "K");
        if (isMuted){
            cmdList.add("-an");
        }

        if(isMuted){
            cmdList.add("-c:v");
            cmdList.add("libx264");
            cmdList.add("-crf");
            cmdList.add("23");
        }
        cmdList.add("-y");
        cmdList.add(outPath);
        String[] command = cmdList.toArray(new String[cmdList.size()]);

        // Both doComplete and onProgress run on the main thread, and exceptions from the callback
        // are logged instead of propagating.
        FFmpegCmd.execute(command, new OnHandleListener() {
            @Override
            public void onEnd(boolean success, String result) {
                    MainThreadHelper.getInstance()
                            .runOnMain(() -> {
                                if (callback != null) {
                                    try {
                                        callback.doComplete(outPath);
                                    } catch (Exception e) {
                                        LogUtils.exception("Export", e);
                                    }
                                }
                        });
            }

            @Override
            public void onProgress(int index, int count) {
                MainThreadHelper.getInstance()
                        .runOnMain(()->{
                            if(callback != null){
                                try {
                                    callback.onProgress(index, count);
                                } catch (Exception e) {
                                    LogUtils.exception("Export", e);
                                }
                            }
                        });
            }
        });
    }

    /**
     * doComplete receives the output path chosen by the calling method. It runs on the background
     * thread for doBlendSegmentVideo and on the main thread for doShot and doScale.
     */
    public interface ICallback{
        void doComplete(String outputPath);
        void onProgress(int index, int count);
    }



    /**
     * Shows a prompt containing the saved path. sure shares the file through
     * MediaUtils2.shareFileToWeChat with the file's name, and cancel does nothing.
     */
    public void shareToWxDialog(Context context,String path){

        InputDialog inputDialog = new InputDialog(context, new InputDialog.InputCallback() {
            @Override
            public void sure(String name) {

                MediaUtils2.shareFileToWeChat(path,new File(path).getName());
            }

            @Override
            public void cancel() {

            }

        }, InputDialog.DialogType.EXIT, false);
        inputDialog.setHeadingText("提示").setMessageText("存储路径：" + path).setCancelText("分享到微信");
        inputDialog.show();
    }
}
