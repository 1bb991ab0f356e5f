/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKCompressListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told of the progress of compressing an asset.
 */
package com.lansosdk.box;

public interface OnLanSongSDKCompressListener {
    void onCompressProgress(int progress, int percent, int index);

    void onCompressCompleted();
}
