/*
 * Stand-in for com.lansosdk.box.matting.MattingEdgeFilter of the LanSong video SDK (vendor jar with
 * native code, served by no registry): the edge stage of green-screen keying, as a filter of its own kind.
 */
package com.lansosdk.box.matting;

import media.gl.filter.ImageFilter;

public class MattingEdgeFilter extends ImageFilter {
}
