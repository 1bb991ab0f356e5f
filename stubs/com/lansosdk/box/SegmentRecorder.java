/*
 * Stand-in for com.lansosdk.box.SegmentRecorder, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): records the camera composition in segments (pause/resume). It
 * encodes nothing: it keeps the recorded time (wall clock, pauses left out) and finishes with a
 * placeholder MP4 file.
 */
package com.lansosdk.box;

public class SegmentRecorder {
    public long durationUs;
    /** Where the recording starts on its own time line. */
    public long startTimeUs;
    private String outputPath;
    private long recordedUs;
    private long runningSinceNanos = -1;
    private boolean paused;
    private boolean finished;

    public SegmentRecorder(int width, int height) {
    }

    public void init(EglCore core) {
        outputPath = FileUtils.newPath("mp4");
        runningSinceNanos = System.nanoTime();
    }

    public void start() {
    }

    public void recordFrame() {
    }

    public synchronized void pause() {
        if (!paused) {
            recordedUs = getCurrentTimeUs();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (paused) {
            runningSinceNanos = System.nanoTime();
            paused = false;
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized long getCurrentTimeUs() {
        if (paused || runningSinceNanos < 0) {
            return recordedUs;
        }
        return recordedUs + (System.nanoTime() - runningSinceNanos) / 1000;
    }

    public long getElapsed() {
        return getCurrentTimeUs();
    }

    public boolean isFinished() {
        return finished;
    }

    /** Finishes the recording; its file. */
    public String stop() {
        return getOutputPath();
    }

    public String getOutputPath() {
        if (!finished) {
            durationUs = getCurrentTimeUs();
            finished = true;
            FileUtils.writePlaceholder(outputPath);
        }
        return outputPath;
    }

    public void cancel() {
        finished = true;
        FileUtils.deleteFile(outputPath);
    }

    public void discard() {
        cancel();
    }
}
