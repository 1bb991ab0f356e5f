package com.aldatro.video.ui.editor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaPublisher;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Separates the person from a video (home tool 28): each frame, 15 a second, goes through HMS
 * portrait segmentation; the cut-out frames (transparent around the person) and the video's sound
 * become a WebM video with transparency, saved to the gallery.
 */
public class VideoSegmenter {
    static final int FPS = 15;
    private static final VideoSegmenter INSTANCE = new VideoSegmenter();

    public static VideoSegmenter getInstance() {
        return INSTANCE;
    }

    public void segmentVideo(String videoPath) {
        Context context = JFTBaseApplication.instance;
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        toast(context, "人像分割中，请稍候…");
        MainThreadHelper.getInstance().runOnBackground(() -> {
            File dir = new File(MediaFileHelper.getCacheSubDirPath(context, "jy_segment"),
                    HashUtils.md5Lower16(videoPath) + "_" + System.currentTimeMillis());
            dir.mkdirs();
            if (extractPersonFrames(videoPath, dir) == 0) {
                toast(context, "人像分割失败");
                return;
            }
            File out = new File(dir, "person_" + System.currentTimeMillis() + ".webm");
            String[] cmd = {"ffmpeg", "-y", "-framerate", String.valueOf(FPS), "-i",
                    new File(dir, "frame_%05d.png").getAbsolutePath(), "-i", videoPath,
                    "-map", "0:v", "-map", "1:a?", "-c:v", "libvpx-vp9", "-pix_fmt", "yuva420p", "-shortest",
                    out.getAbsolutePath()};
            FFmpegCmd.execute(cmd, new OnHandleListener() {
                @Override
                public void onProgress(int index, int count) {
                }

                @Override
                public void onEnd(boolean success, String message) {
                    if (!success || !out.exists()) {
                        LogUtils.error("VideoSegmenter", message);
                        toast(context, "人像分割失败");
                        return;
                    }
                    String saved = MediaFileHelper.getCameraDirectory() + "/" + out.getName();
                    if (FileUtils.copyFile(out.getAbsolutePath(), saved) != 0) {
                        saved = out.getAbsolutePath();
                    }
                    MediaPublisher.scanFile(saved, "video/webm");
                    toast(context, "已保存：" + saved);
                }
            });
        });
    }

    /**
     * Writes the person of each frame (FPS a second) as frame_00000.png, frame_00001.png, … in dir;
     * frames that can't be read or hold no person are written as transparent frames once a later
     * person frame is written, so the numbering keeps time. Returns how many were written.
     */
    int extractPersonFrames(String videoPath, File dir) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(
                new MLImageSegmentationSetting.Factory().setExact(false).setAnalyzerType(0).create());
        int count = 0;
        try {
            retriever.setDataSource(videoPath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = TextUtils.isEmpty(ms) ? 0 : Long.parseLong(ms) * 1000;
            int step = 0;
            for (long timeUs = 0; timeUs < durationUs; timeUs += 1000000 / FPS, step++) {
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                SparseArray<MLImageSegmentation> results = analyzer.analyseFrame(MLFrame.fromBitmap(frame));
                Bitmap person = results.size() > 0 ? results.valueAt(0).foreground : null;
                if (person == null) {
                    continue;
                }
                Bitmap blank = count < step ? Bitmap.createBitmap(person.getWidth(), person.getHeight(),
                        Bitmap.Config.ARGB_8888) : null;
                while (count < step && FileUtils.saveBitmapAsPng(blank,
                        new File(dir, String.format(Locale.ROOT, "frame_%05d.png", count)).getAbsolutePath())) {
                    count++;
                }
                if (count == step && FileUtils.saveBitmapAsPng(person,
                        new File(dir, String.format(Locale.ROOT, "frame_%05d.png", count)).getAbsolutePath())) {
                    count++;
                }
            }
        } catch (Exception e) {
            LogUtils.exception("VideoSegmenter", e);
        } finally {
            try {
                analyzer.stop();
                retriever.release();
            } catch (IOException e) {
                LogUtils.exception("VideoSegmenter", e);
            }
        }
        return count;
    }

    private static void toast(Context context, String text) {
        MainThreadHelper.getInstance().runOnMain(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
