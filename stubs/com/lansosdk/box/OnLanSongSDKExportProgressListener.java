/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKExportProgressListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told the progress of an export.
 */
package com.lansosdk.box;

public interface OnLanSongSDKExportProgressListener {
    void onLanSongSDKExportProgress(long timeUs, int percent);
}
