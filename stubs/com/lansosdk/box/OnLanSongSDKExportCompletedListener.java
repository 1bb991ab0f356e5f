/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKExportCompletedListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told the path of a finished export.
 */
package com.lansosdk.box;

public interface OnLanSongSDKExportCompletedListener {
    void onLanSongSDKExportCompleted(String path);
}
