/*
 * Stand-in for com.lansosdk.box.ImageLayer of the LanSong video SDK (vendor jar with native code, served
 * by no registry): a picture layer of a channel render, sized by its picture; it draws nothing.
 */
package com.lansosdk.box;

public class ImageLayer extends LSOFakeLayer {
    private final BackgroundBitmap image;

    public ImageLayer(BackgroundBitmap image) {
        super(3);
        this.image = image;
        setAsset(null, image.bitmap.getWidth(), image.bitmap.getHeight(), LSOAsset.IMAGE_DURATION_US);
    }
}
