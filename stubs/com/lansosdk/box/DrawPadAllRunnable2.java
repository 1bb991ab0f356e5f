/*
 * Stand-in for com.lansosdk.box.DrawPadAllRunnable2, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): muxes a sound file into a video. It runs no codec: the result is a
 * copy of the video.
 */
package com.lansosdk.box;

public class DrawPadAllRunnable2 {
    public static boolean mergeAudioVideo(String videoPath, String audioPath, String destPath) {
        return FileUtils.fileExist(audioPath) && FileUtils.copy(videoPath, destPath);
    }

    public static boolean mergeAudio(String videoPath, String audioPath, String destPath) {
        return mergeAudioVideo(videoPath, audioPath, destPath);
    }
}
