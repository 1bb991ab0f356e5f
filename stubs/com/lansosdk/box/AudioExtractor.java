/*
 * Stand-in for com.lansosdk.box.AudioExtractor, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): takes the sound track out of a media file. It runs no codec: when
 * the file has sound, the result is a placeholder M4A file; without sound there is none (null).
 */
package com.lansosdk.box;

public class AudioExtractor {
    public String extract(String path) {
        return extract(path, 0);
    }

    /** The sound of the file, cut to durationUs when that is positive. */
    public String extract(String path, long durationUs) {
        BoxMediaInfo info = new BoxMediaInfo(path);
        if (!info.prepare() || !info.hasAudio) {
            return null;
        }
        String out = FileUtils.newPath("m4a");
        return FileUtils.writePlaceholder(out) ? out : null;
    }
}
