/*
 * Stand-in for com.lansosdk.box.Encoder, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the export video encoder. It runs no codec: it counts the frames given
 * and, when drained, writes a placeholder file of the asked type to the output path.
 */
package com.lansosdk.box;

public class Encoder {
    private String outputPath;
    private long lastPts = -1;

    public void prepare() {
    }

    public void configure(EglCore core, int width, int height, int bitrate, int frameRate, String outputPath) {
        this.outputPath = outputPath;
    }

    public void start() {
    }

    public void begin() {
    }

    public void encodeFrame(long timeUs) {
        lastPts = timeUs;
    }

    /** The time of the last frame given, or -1 before the first. */
    public long getLastPts() {
        return lastPts;
    }

    public void drain() {
        if (outputPath != null) {
            FileUtils.writePlaceholder(outputPath);
        }
    }

    public void release() {
    }
}
