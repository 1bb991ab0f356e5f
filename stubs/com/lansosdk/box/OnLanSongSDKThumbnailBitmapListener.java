/*
 * Stand-in for com.lansosdk.box.OnLanSongSDKThumbnailBitmapListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told the thumbnails of a layer (only its type is used).
 */
package com.lansosdk.box;

public interface OnLanSongSDKThumbnailBitmapListener {
}
