// Stand-in for MediaFacer's audioContent (com.github.CodeBoy722:MediaFacer, not served): one audio file found in
// MediaStore.
package com.CodeBoy.MediaFacer.mediaHolders;

public class AudioContent {
    private final String name;
    private final String filePath;
    private final long duration;
    private final long musicSize;
    private final long dateModified;

    public AudioContent(String name, String filePath, long duration, long musicSize, long dateModified) {
        this.name = name;
        this.filePath = filePath;
        this.duration = duration;
        this.musicSize = musicSize;
        this.dateModified = dateModified;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    /** In milliseconds, as MediaStore gives it. */
    public long getDuration() {
        return duration;
    }

    /** In bytes. */
    public long getMusicSize() {
        return musicSize;
    }

    /** Last change, in milliseconds since the epoch. */
    public long getDateModified() {
        return dateModified;
    }
}
