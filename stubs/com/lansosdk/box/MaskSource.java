/*
 * Stand-in for com.lansosdk.box.MaskSource, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the mask of a camera module (only its type is used).
 */
package com.lansosdk.box;

public class MaskSource {
}
