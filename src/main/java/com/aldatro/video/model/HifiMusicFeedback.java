/*
 * Pairs a music id with a duration, and the only constructor sets both together.
 */
package com.aldatro.video.model;

public class HifiMusicFeedback {
    public String musicId;
    public int duration;

    public HifiMusicFeedback(String musicId, int duration) {
        this.musicId = musicId;
        this.duration = duration;
    }
}
