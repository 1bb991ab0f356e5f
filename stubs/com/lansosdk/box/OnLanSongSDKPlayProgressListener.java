/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKPlayProgressListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told the progress of play.
 */
package com.lansosdk.box;

public interface OnLanSongSDKPlayProgressListener {
    void onLanSongSDKPlayProgress(long timeUs, int percent);
}
