/*
 * Stand-in for com.lansosdk.box.AudioMediaInfo, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the media info of a sound file; it is ready only when the file
 * has sound.
 */
package com.lansosdk.box;

public class AudioMediaInfo extends BoxMediaInfo {
    public AudioMediaInfo(String source) {
        super(source);
    }

    @Override
    public boolean prepare() {
        return super.prepare() && hasAudio;
    }
}
