/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKTimeChangedListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told each new time of the preview.
 */
package com.lansosdk.box;

public interface OnLanSongSDKTimeChangedListener {
    void onLanSongSDKTimeChanged(long timeUs, int percent);
}
