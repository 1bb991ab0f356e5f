/*
 * Stand-in for com.lansosdk.box.CameraLayer of the LanSong video SDK (vendor jar with native code, served
 * by no registry): a camera picture in a channel render, as large as the composition. There is no camera
 * here; it keeps which camera (0 or 1) it shows.
 */
package com.lansosdk.box;

import android.app.Activity;

public class CameraLayer extends LSOFakeLayer {
    /** The camera index, 0 or 1. */
    final int layerType;

    public CameraLayer(int compWidth, int compHeight, int cameraIndex, Activity activity) {
        super(6);
        layerType = cameraIndex;
        setAsset(null, compWidth, compHeight, Long.MAX_VALUE);
    }
}
