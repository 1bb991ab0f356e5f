/*
 * Stand-in for com.lansosdk.box.MaskLayer of the LanSong video SDK (vendor jar with native code, served by
 * no registry): the mask over a camera module; it draws nothing.
 */
package com.lansosdk.box;

public class MaskLayer extends Layer {
    public MaskLayer(MaskSource mask) {
    }
}
