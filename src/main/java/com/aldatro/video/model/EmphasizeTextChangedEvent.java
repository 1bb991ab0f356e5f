/*
 * Event carrying the SelectedAsset it was built with, set once through the constructor.
 */
package com.aldatro.video.model;

public class EmphasizeTextChangedEvent extends BaseEvent {
    public SelectedAsset selectedAsset;

    public EmphasizeTextChangedEvent(SelectedAsset selectedAsset) {
        this.selectedAsset = selectedAsset;
    }

}
