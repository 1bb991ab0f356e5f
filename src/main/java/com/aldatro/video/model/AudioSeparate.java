/*
 * Result of a separation job: a job id, running and successful flags, and voice and back audio.
 */
package com.aldatro.video.model;

public class AudioSeparate {

    public Data data;

    public static class Data {
        public String jobId;
        public String voiceAudio;
        public boolean running;
        public String backAudio;
        public boolean successful;
    }

}
