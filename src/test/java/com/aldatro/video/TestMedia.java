package com.aldatro.video;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.bytedeco.javacpp.Loader;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Small real media for the tests, made and read with the served FFmpeg that the app's commands run on. */
public final class TestMedia {
    /** Frames a second of the videos made here. */
    public static final int FPS = 15;

    private TestMedia() {
    }

    /** A video of width×height, seconds long, with a tone: a red box in the middle of a plain green ground. */
    public static File video(File file, int width, int height, int seconds) throws Exception {
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-f", "lavfi", "-i", String.format(Locale.ROOT,
                        "color=c=green:s=%dx%d:r=%d,drawbox=x=iw/3:y=ih/4:w=iw/3:h=ih/2:color=red:t=fill", width, height, FPS),
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", file.getPath());
        return file;
    }

    /** A tone, seconds long, in the format the file's extension names. */
    public static File audio(File file, int seconds) throws Exception {
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                file.getPath());
        return file;
    }

    /**
     * Lets the host's MediaMetadataRetriever (which reads nothing under Robolectric) read the video as a phone does:
     * its size, duration and streams, and its frames.
     */
    public static void decodable(File video) throws Exception {
        Map<String, String> info = probe(video);
        String path = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get("width"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
        long durationMs = Math.round(Double.parseDouble(info.get("duration")) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        File frames = new File(video.getParentFile(), video.getName() + "-frames");
        frames.mkdirs();
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-i", path, new File(frames, "%03d.png").getPath());
        for (int i = 0; new File(frames, String.format(Locale.ROOT, "%03d.png", i + 1)).isFile(); i++) {
            ShadowMediaMetadataRetriever.addFrame(path, i * (1000000L / FPS),
                    BitmapFactory.decodeFile(new File(frames, String.format(Locale.ROOT, "%03d.png", i + 1)).getPath()));
        }
        // the app's frame grabbers also ask for the middle of the video
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2,
                BitmapFactory.decodeFile(new File(frames, "001.png").getPath()));
    }

    /**
     * What ffprobe reads of a file: format_name, duration and the entries of its first stream (codec_name,
     * codec_type, width, height), and, under "codecs", the codec of each stream.
     */
    public static Map<String, String> probe(File file) throws Exception {
        Map<String, String> info = new HashMap<>();
        List<String> codecs = new ArrayList<>();
        for (String line : run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,width,height:format=format_name,duration", "-of", "default=nw=1",
                file.getPath()).split("\n")) {
            String[] entry = line.trim().split("=", 2);
            if (entry.length == 2) {
                info.putIfAbsent(entry[0], entry[1]);
                if (entry[0].equals("codec_name")) {
                    codecs.add(entry[1]);
                }
            }
        }
        info.put("codecs", String.join(",", codecs));
        return info;
    }

    private static String run(Class<?> program, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Loader.load(program));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(program == org.bytedeco.ffmpeg.ffmpeg.class)
                .redirectInput(new File("/dev/null")).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
