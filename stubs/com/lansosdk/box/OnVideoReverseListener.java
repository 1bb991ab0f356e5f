/*
 * Stand-in for com.lansosdk.box.OnVideoReverseListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told the progress of reversing a video (only its type is used).
 */
package com.lansosdk.box;

public interface OnVideoReverseListener {
}
