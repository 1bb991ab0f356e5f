/*
 * Stand-in for com.lansosdk.box.LogoLayer of the LanSong video SDK (vendor jar with native code, served by
 * no registry): a logo over an exported composition. It keeps its picture and place; it draws nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class LogoLayer extends Layer {
    private final Bitmap logo;

    public LogoLayer(Bitmap logo) {
        this.logo = logo;
    }
}
