/*
 * Stand-in for com.lansosdk.box.LSOEffect of the LanSong video SDK (vendor jar with native code, served by
 * no registry): an After Effects (Lottie) effect on a layer. It keeps its file, length (read from the
 * JSON) and place; it draws nothing.
 */
package com.lansosdk.box;

import java.io.IOException;

import media.ae.anim.AeComposition;

public class LSOEffect {
    private final String path;
    private final long durationUs;
    private long startTimeOfComp;

    public LSOEffect(String jsonPath, long layerStartUs, long layerDurationUs) throws IOException {
        path = jsonPath;
        durationUs = AeComposition.fromFile(jsonPath).getDurationUs();
        startTimeOfComp = layerStartUs;
    }

    public void setStartTimeOfComp(long timeUs) {
        startTimeOfComp = timeUs;
    }

    public long getDisplayDurationUs() {
        return durationUs;
    }

    public void destroy() {
    }
}
