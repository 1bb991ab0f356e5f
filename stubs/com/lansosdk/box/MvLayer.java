/*
 * Stand-in for com.lansosdk.box.MvLayer of the LanSong video SDK (vendor jar with native code, served by
 * no registry): an MV (color video plus mask video) layer. It keeps its play state; it decodes and draws
 * nothing, and carries no sound.
 */
package com.lansosdk.box;

import android.content.Context;

public class MvLayer extends Layer {
    public MvLayer(LSOMVAsset asset) {
    }

    public MvLayer(Context context, AudioPlayer player) {
    }

    public String getAudioPath() {
        return null;
    }

    public long getAudioDurationUs() {
        return 0;
    }

    public float getAudioVolume() {
        return 1f;
    }
}
