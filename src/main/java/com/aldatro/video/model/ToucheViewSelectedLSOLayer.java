/*
 * Carries, as a BaseEvent, the LSOLayer named ToucheViewSelected by its type.
 */
package com.aldatro.video.model;

import com.lansosdk.box.LSOLayer;

public class ToucheViewSelectedLSOLayer extends BaseEvent{
    public LSOLayer lsoLayer;

    public ToucheViewSelectedLSOLayer(LSOLayer lsoLayer) {
        this.lsoLayer = lsoLayer;
    }
}
