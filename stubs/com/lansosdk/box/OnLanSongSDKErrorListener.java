/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKErrorListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told of an error of the engine.
 */
package com.lansosdk.box;

public interface OnLanSongSDKErrorListener {
    void onLanSongSDKError(int errorCode);
}
