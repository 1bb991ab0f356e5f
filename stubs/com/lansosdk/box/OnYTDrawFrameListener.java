/*
 * Stand-in for com.lansosdk.box.OnYTDrawFrameListener of the LanSong video SDK (vendor jar with native code, served by no
 * registry): told of each camera frame drawn (only its type is used).
 */
package com.lansosdk.box;

public interface OnYTDrawFrameListener {
}
