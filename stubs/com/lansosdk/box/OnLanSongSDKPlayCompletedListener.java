/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKPlayCompletedListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told when play reaches the end.
 */
package com.lansosdk.box;

public interface OnLanSongSDKPlayCompletedListener {
    void onLanSongSDKPlayCompleted();
}
