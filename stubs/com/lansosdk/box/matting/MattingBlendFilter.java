/*
 * Stand-in for com.lansosdk.box.matting.MattingBlendFilter of the LanSong video SDK (vendor jar with
 * native code, served by no registry): lays the keyed picture over a backdrop bitmap.
 */
package com.lansosdk.box.matting;

import media.gl.filter.BitmapInputFilter;

public class MattingBlendFilter extends BitmapInputFilter {
}
