/*
 * Carries an LSOLayer as a BaseEvent, plus a clearAll flag that is false unless the two-argument
 * constructor sets it.
 */
package com.aldatro.video.model;

import com.lansosdk.box.LSOLayer;

public class SelectedLSOLayer extends BaseEvent {
    public LSOLayer lsoLayer;
    public boolean clearAll = false;

    public SelectedLSOLayer(LSOLayer lsoLayer) {
        this.lsoLayer = lsoLayer;
    }

    public SelectedLSOLayer(LSOLayer lsoLayer, boolean clearAll) {
        this.lsoLayer = lsoLayer;
        this.clearAll = clearAll;
    }
}
