/*
 * Stand-in for com.lansosdk.box.LSOMVAsset of the LanSong video SDK (vendor jar with native code, served
 * by no registry): an MV (a color video with a mask video) of an Aex module (only its type is used).
 */
package com.lansosdk.box;

public class LSOMVAsset {
}
