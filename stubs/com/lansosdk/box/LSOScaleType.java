/*
 * Stand-in for com.lansosdk.box.LSOScaleType of the LanSong video SDK (vendor jar with native code,
 * served by no registry): how a layer is sized to the composition.
 */
package com.lansosdk.box;

public enum LSOScaleType {
    NONE, CROP_FILL_COMPOSITION, FILL_COMPOSITION, VIDEO_SCALE_TYPE
}
