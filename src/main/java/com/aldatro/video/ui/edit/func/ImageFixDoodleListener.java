/*
 * Keeps a reference to a NewImageFixActivity as a DoodleStickerCallback and declares no methods of
 * its own.
 */
package com.aldatro.video.ui.edit.func;

public final class ImageFixDoodleListener implements ImageFixDoodleView.DoodleStickerCallback {
    public final NewImageFixActivity activity;

    public ImageFixDoodleListener (NewImageFixActivity activity){
        this.activity=activity;
    }
}
