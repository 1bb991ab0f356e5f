/*
 * Stand-in for com.lansosdk.box.LSOChannelMode of the LanSong video SDK (vendor jar with native code,
 * served by no registry): how the two channels of a channel render share the picture.
 */
package com.lansosdk.box;

public enum LSOChannelMode {
    NONE, TOP_BOTTOM, LEFT_RIGHT, BACK_FRONT, ONLY_CHANNEL1, ONLY_CHANNEL2
}
