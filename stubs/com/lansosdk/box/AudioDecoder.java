/*
 * Stand-in for com.lansosdk.box.AudioDecoder, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): decodes a sound file. It decodes nothing; prepare checks the file has
 * sound (see AudioMediaInfo).
 */
package com.lansosdk.box;

public class AudioDecoder {
    final AudioMediaInfo info;

    public AudioDecoder(String path) {
        info = new AudioMediaInfo(path);
    }

    public boolean prepare() {
        return info.prepare();
    }
}
