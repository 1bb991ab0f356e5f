/*
 * Stand-in for com.lansosdk.box.AEVideoLayer of the LanSong video SDK (vendor jar with native code, served by no
 * registry): the video (first) layer of an AE composition; it draws nothing.
 */
package com.lansosdk.box;

public class AEVideoLayer extends Layer {
}
