/*
 * Stand-in for com.lansosdk.box.MaskLoadTask, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): loads the frames of a mask animation off the caller's thread, then marks
 * the asset ready.
 */
package com.lansosdk.box;

import java.io.IOException;

import media.ae.anim.AeComposition;

public class MaskLoadTask implements Runnable {
    private final LSOMaskAnimationAsset asset;
    private final AeComposition composition;

    public MaskLoadTask(LSOMaskAnimationAsset asset, AeComposition composition) {
        this.asset = asset;
        this.composition = composition;
    }

    @Override
    public void run() {
        try {
            asset.frames = LSOMaskAnimationAsset.loadFrames(composition);
        } catch (IOException e) {
            LSOLog.e("mask animation load error.", e);
        }
        LSOMaskAnimationAsset.markReady(asset);
        LSOMaskAnimationAsset.clearLoadThread(asset);
    }
}
