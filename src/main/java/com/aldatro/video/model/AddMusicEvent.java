/*
 * Event carrying a chosen media file and its lyrics text, both stored as given by the constructor
 * and exposed through getters.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

public class AddMusicEvent  extends BaseEvent {

    MediaFileHelper.FileInfo info;
    String lyrics;

    public AddMusicEvent(MediaFileHelper.FileInfo info, String lyrics){
        this.info = info;
        this.lyrics = lyrics;
    }

    public MediaFileHelper.FileInfo getInfo() {
        return info;
    }

    public String getLyrics() {
        return lyrics;
    }
}
