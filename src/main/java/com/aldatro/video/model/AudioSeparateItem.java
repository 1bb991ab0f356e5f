/*
 * Plain record of one separation result: size, audio names and URLs, time, duration and local
 * path.
 */
package com.aldatro.video.model;

public class AudioSeparateItem {
    public double size;
    public String voidAudio;
    public String backAudio;
    public String voidAudioUrl;
    public String backAudioUrl;
    public String time;
    public long duration;
    public String localPath;
}
