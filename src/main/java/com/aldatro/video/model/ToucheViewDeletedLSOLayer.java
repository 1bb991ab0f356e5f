/*
 * Carries, as a BaseEvent, the LSOLayer named ToucheViewDeleted by its type.
 */
package com.aldatro.video.model;

import com.lansosdk.box.LSOLayer;

public class ToucheViewDeletedLSOLayer extends BaseEvent{
    public LSOLayer lsoLayer;

    public ToucheViewDeletedLSOLayer(LSOLayer lsoLayer) {
        this.lsoLayer = lsoLayer;
    }
}
