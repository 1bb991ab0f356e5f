/*
 * Stand-in for com.lansosdk.box.VideoAsset, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): an opened video file of an Aex composition. It reads the file's info (see
 * BoxMediaInfo); it decodes nothing.
 */
package com.lansosdk.box;

public class VideoAsset {
    final BoxMediaInfo info;
    private VideoAssetListener listener;

    public VideoAsset(LSOVideoAsset asset, String path) {
        info = new BoxMediaInfo(path);
        info.prepare();
    }

    public void setListener(VideoAssetListener listener) {
        this.listener = listener;
    }

    public void setEglCore(EglCore core) {
    }
}
