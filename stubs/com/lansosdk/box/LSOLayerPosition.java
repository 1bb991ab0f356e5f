/*
 * Stand-in for com.lansosdk.box.LSOLayerPosition of the LanSong video SDK (vendor jar with native code,
 * served by no registry): the preset places of a layer in the composition.
 */
package com.lansosdk.box;

public enum LSOLayerPosition {
    NONE, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT, RIGHT, TOP, BOTTOM, CENTER
}
