package com.aldatro.video.ui.editor.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.aldatro.video.R;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaPublisher;
import com.luck.picture.lib.entity.LocalMedia;
import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The old home screen's video tools, run with ffmpeg: cut a long video into parts, change a video's
 * speed, make a video of pictures, and make a video of frames and music. Each result is saved to
 * the gallery.
 */
public class EditorHelper {
    private static final EditorHelper INSTANCE = new EditorHelper();

    public static EditorHelper getInstance() {
        return INSTANCE;
    }

    public interface OnResultListener {
        /** outPath: the result (null on failure, with err saying why). */
        void onResult(String outPath, String err);
    }

    /** A new folder for one job's output in the export folder. */
    private static File newWorkDir(Activity activity, String name) {
        File dir = new File(MediaFileHelper.getExportDir(activity), name + "_" + System.currentTimeMillis());
        dir.mkdirs();
        return dir;
    }

    /** Runs the command; on success the listed outputs go to the gallery. The listener hears on the main thread. */
    private static void run(Activity activity, List<String> command, OnResultListener listener, File... outputs) {
        FFmpegCmd.execute(command.toArray(new String[0]), new OnHandleListener() {
            @Override
            public void onProgress(int index, int count) {
            }

            @Override
            public void onEnd(boolean success, String message) {
                List<String> saved = new ArrayList<>();
                if (success) {
                    for (File output : outputs) {
                        File[] files = output.isDirectory() ? output.listFiles() : new File[]{output};
                        for (File file : files == null ? new File[0] : files) {
                            String target = MediaFileHelper.getCameraDirectory() + "/" + file.getParentFile().getName() + "_" + file.getName();
                            String path = FileUtils.copyFile(file.getAbsolutePath(), target) == 0 ? target : file.getAbsolutePath();
                            MediaPublisher.scanFile(path, "video/mp4");
                            saved.add(path);
                        }
                    }
                }
                MainThreadHelper.getInstance().runOnMain(() -> {
                    boolean done = !saved.isEmpty();
                    Toast.makeText(activity, done ? activity.getString(R.string.save_video_succeed, saved.get(0))
                            : activity.getString(R.string.export_filed), Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onResult(done ? saved.get(0) : null, done ? null : message);
                    }
                });
            }
        });
    }

    /** Cuts the video into parts of seconds each (for posts with a length limit). */
    public void cutVideo(Activity activity, String path, int seconds, OnResultListener listener) {
        File dir = newWorkDir(activity, "cut");
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(path);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-f");
        cmd.add("segment");
        cmd.add("-segment_time");
        cmd.add(String.valueOf(seconds));
        cmd.add("-reset_timestamps");
        cmd.add("1");
        cmd.add(new File(dir, "part_%03d.mp4").getAbsolutePath());
        run(activity, cmd, listener, dir);
    }

    /** Plays the video at speed (0.5: half as fast), sound included. */
    public void adjustMedia(Activity activity, LocalMedia media, float speed) {
        if (media == null || speed <= 0) {
            return;
        }
        File out = new File(newWorkDir(activity, "speed"), "speed.mp4");
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(media.getRealPath());
        cmd.add("-filter:v");
        cmd.add(String.format(Locale.ROOT, "setpts=PTS/%.3f", speed));
        cmd.add("-filter:a");
        cmd.add(atempo(speed));
        cmd.add(out.getAbsolutePath());
        run(activity, cmd, null, out);
    }

    /** ffmpeg's atempo takes 0.5 to 2 a step, so other speeds are chained steps. */
    static String atempo(float speed) {
        StringBuilder chain = new StringBuilder();
        float rest = speed;
        while (rest > 2f || rest < 0.5f) {
            float step = rest > 2f ? 2f : 0.5f;
            chain.append(String.format(Locale.ROOT, "atempo=%.3f,", step));
            rest /= step;
        }
        return chain.append(String.format(Locale.ROOT, "atempo=%.3f", rest)).toString();
    }

    /** A video of the pictures, together lasting seconds. */
    public void mergeVideos(Activity activity, List<String> pictures, int seconds) {
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        File dir = newWorkDir(activity, "pictures");
        StringBuilder list = new StringBuilder();
        float each = Math.max(1, seconds) / (float) pictures.size();
        for (String picture : pictures) {
            list.append("file '").append(picture.replace("'", "'\\''")).append("'\n");
            list.append(String.format(Locale.ROOT, "duration %.3f\n", each));
        }
        // The last picture is named again so that its duration counts.
        list.append("file '").append(pictures.get(pictures.size() - 1).replace("'", "'\\''")).append("'\n");
        File listFile = new File(dir, "list.txt");
        FileUtils.writeStringToFile(listFile.getAbsolutePath(), list.toString());
        File out = new File(dir, "pictures.mp4");
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-f");
        cmd.add("concat");
        cmd.add("-safe");
        cmd.add("0");
        cmd.add("-i");
        cmd.add(listFile.getAbsolutePath());
        cmd.add("-vf");
        cmd.add("scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p");
        cmd.add(out.getAbsolutePath());
        run(activity, cmd, null, out);
    }

    /** A video of the frames at fps with the music at volume (1: as it is); then onDone runs. */
    public void exportVideo(Activity activity, List<Bitmap> frames, String audioPath, int volume, int fps, Runnable onDone) {
        File dir = newWorkDir(activity, "frames");
        for (int i = 0; i < frames.size(); i++) {
            FileUtils.saveBitmapAsPng(frames.get(i), new File(dir, String.format(Locale.ROOT, "frame_%05d.png", i)).getAbsolutePath());
        }
        File out = new File(dir, "video.mp4");
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-framerate");
        cmd.add(String.valueOf(fps));
        cmd.add("-i");
        cmd.add(new File(dir, "frame_%05d.png").getAbsolutePath());
        if (audioPath != null && new File(audioPath).exists()) {
            cmd.add("-i");
            cmd.add(audioPath);
            cmd.add("-filter:a");
            cmd.add("volume=" + volume);
            cmd.add("-shortest");
        }
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add(out.getAbsolutePath());
        run(activity, cmd, (outPath, err) -> {
            if (onDone != null) {
                onDone.run();
            }
        }, out);
    }
}
