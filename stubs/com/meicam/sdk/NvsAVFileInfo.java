/*
 * Stand-in for com.meicam.sdk.NvsAVFileInfo of the Meishe video SDK (vendor jar with native code): what
 * the engine reports of a media file. Audio and video are measured with MediaMetadataRetriever, and where it
 * reads nothing, with the served FFmpeg's ffprobe (streams, size, duration); images with BitmapFactory; what none
 * can tell falls back to defaults (5 s, 1280x720).
 */
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NvsAVFileInfo {
    static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    static final int AV_FILE_TYPE_AUDIO = 1;
    static final int AV_FILE_TYPE_IMAGE = 2;
    static final long DEFAULT_DURATION = 5000000;
    /** What an image lasts when nothing else says (the engine gives still images no end). */
    static final long IMAGE_DURATION = 3000000;

    int avFileType;
    long duration;
    int width;
    int height;

    public int getAVFileType() {
        return avFileType;
    }

    public long getDuration() {
        return duration;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return new NvsSize(width, height);
    }

    /** The info of an existing file, or null when there is none. */
    static NvsAVFileInfo read(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        NvsAVFileInfo info = new NvsAVFileInfo();
        String name = path.toLowerCase(Locale.ROOT);
        boolean audioName = isAudioName(name);
        info.avFileType = audioName ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_AUDIOVIDEO;
        info.duration = DEFAULT_DURATION;
        info.width = audioName ? 0 : 1280;
        info.height = audioName ? 0 : 720;
        // A file with an audio or video stream is a media file, whatever a picture decoder makes of its bytes.
        boolean streams = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            streams = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                    || "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationMs != null) {
                info.duration = Long.parseLong(durationMs) * 1000;
            }
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (hasVideo == null && "yes".equals(hasAudio)) {
                info.avFileType = AV_FILE_TYPE_AUDIO;
                info.width = 0;
                info.height = 0;
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                info.avFileType = AV_FILE_TYPE_AUDIOVIDEO;
                info.width = Integer.parseInt(width);
                info.height = Integer.parseInt(height);
            }
        } catch (RuntimeException e) {
            // Not readable here: the defaults stand.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        if (!streams && !probe(path, info)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                info.avFileType = AV_FILE_TYPE_IMAGE;
                info.duration = IMAGE_DURATION;
                info.width = options.outWidth;
                info.height = options.outHeight;
            }
        }
        return info;
    }

    /** A name of an audio file type (lower case). */
    static boolean isAudioName(String name) {
        return name.matches(".*\\.(mp3|m4a|aac|wav|flac|ogg|amr|opus|wma)$");
    }

    /**
     * The streams, size (of the first video stream) and duration that ffprobe reads of a media file; false when it
     * reads none, or a picture (a picture decoder measures those).
     */
    private static boolean probe(String path, NvsAVFileInfo info) {
        List<String[]> entries = FFmpegPrograms.probe(path, "-show_entries", "stream=codec_type,width,height:format=format_name,duration");
        List<String> streams = new ArrayList<>();
        for (String[] entry : entries) {
            if (entry[0].equals("codec_type")) {
                streams.add(entry[1]);
            } else if (entry[0].equals("format_name") && entry[1].matches("image2|gif|\\w+_pipe")) {
                return false;
            }
        }
        if (streams.isEmpty()) {
            return false;
        }
        info.avFileType = streams.contains("video") ? AV_FILE_TYPE_AUDIOVIDEO : AV_FILE_TYPE_AUDIO;
        info.width = 0;
        info.height = 0;
        String stream = "";
        for (String[] entry : entries) {
            if (entry[0].equals("codec_type")) {
                stream = entry[1];
            } else if (entry[0].equals("width") && stream.equals("video") && info.width == 0) {
                info.width = Integer.parseInt(entry[1]);
            } else if (entry[0].equals("height") && stream.equals("video") && info.height == 0) {
                info.height = Integer.parseInt(entry[1]);
            } else if (entry[0].equals("duration")) {
                info.duration = (long) (Double.parseDouble(entry[1]) * 1000000);
            }
        }
        return true;
    }

    /** Decodes a picture file (read as a stream); null when it isn't one or can't be read. */
    static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The info a clip's source was read with, for a new clip of the same source. */
    static NvsAVFileInfo of(NvsClip clip) {
        NvsAVFileInfo info = new NvsAVFileInfo();
        info.avFileType = clip.image ? AV_FILE_TYPE_IMAGE : AV_FILE_TYPE_AUDIOVIDEO;
        info.duration = clip.sourceDuration;
        return info;
    }
}
