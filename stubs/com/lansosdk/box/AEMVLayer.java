/*
 * Stand-in for com.lansosdk.box.AEMVLayer of the LanSong video SDK (vendor jar with native code, served by no
 * registry): the MV (third) layer of an AE composition; it draws nothing.
 */
package com.lansosdk.box;

public class AEMVLayer extends Layer {
}
