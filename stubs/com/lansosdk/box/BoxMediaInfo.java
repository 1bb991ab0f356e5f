/*
 * Stand-in for com.lansosdk.box.BoxMediaInfo, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): what the SDK reads of a media file. It asks
 * MediaMetadataRetriever; what that can't tell falls back to defaults (a video of 5 s, 1280x720 at 25
 * fps without sound; a file named as audio has sound and no picture).
 */
package com.lansosdk.box;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class BoxMediaInfo {
    static final long DEFAULT_DURATION_US = 5000000;

    /** The file's path. */
    public final String source;
    int width;
    int height;
    long durationUs;
    float frameRate;
    boolean hasAudio;
    boolean hasVideo;

    public BoxMediaInfo(String source) {
        this.source = source;
    }

    /** Reads the file; false when there is no such file. */
    public boolean prepare() {
        if (!FileUtils.fileExist(source)) {
            return false;
        }
        boolean audioName = source.toLowerCase(Locale.ROOT).matches(".*\\.(mp3|m4a|aac|wav|flac|ogg|amr|opus|wma)$");
        hasAudio = audioName;
        hasVideo = !audioName;
        width = audioName ? 0 : 1280;
        height = audioName ? 0 : 720;
        frameRate = audioName ? 0 : 25;
        durationUs = DEFAULT_DURATION_US;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                durationUs = Long.parseLong(duration) * 1000;
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                hasAudio = true;
            }
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                hasVideo = true;
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
            String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            if (rate != null) {
                frameRate = Float.parseFloat(rate);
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
        return true;
    }

    public long getAudioDurationUs() {
        return hasAudio ? durationUs : 0;
    }
}
