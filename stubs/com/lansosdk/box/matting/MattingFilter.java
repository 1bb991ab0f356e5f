/*
 * Stand-in for com.lansosdk.box.matting.MattingFilter of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the green-screen keying stage, as a filter of its own kind.
 */
package com.lansosdk.box.matting;

import media.gl.filter.ImageFilter;

public class MattingFilter extends ImageFilter {
}
