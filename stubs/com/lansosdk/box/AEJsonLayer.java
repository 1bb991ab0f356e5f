/*
 * Stand-in for com.lansosdk.box.AEJsonLayer of the LanSong video SDK (vendor jar with native code, served by no
 * registry): the After Effects animation (second) layer of an AE composition; it draws nothing.
 */
package com.lansosdk.box;

public class AEJsonLayer extends Layer {
}
