/*
 * Holds one text-to-speech clip as public mutable fields: its text, speed, boeingCrew item, file
 * path, duration, request id, video URL and a playing flag.
 */
package com.aldatro.video.model;

public class TextAudioItem {
    public String filePathName;
    public String content = "";
    public float speed = 1;
    public TTSListBean.Item boeingCrew;
    public long duration;
    public boolean playing = false;
    public String requestId;
    public String videoUrl;

    public TextAudioItem(){}

    /**
     * Copies speed and voice only; content is left empty.
     */
    public TextAudioItem copyWithOutContent(){
        // The other fields keep their defaults: paths and ids null, duration 0, playing false;
        // boeingCrew is the same object as in the source.
        TextAudioItem copy = new TextAudioItem();
        copy.speed = speed;
        copy.boeingCrew = boeingCrew;
        return copy;
    }

    public TextAudioItem(TTSListBean.Item boeingCrew) {
        this.boeingCrew = boeingCrew;
    }

}
