/*
 * Event carrying one private show flag, set only by its constructor.
 */
package com.aldatro.video.model;

public class CoverFinishModule extends BaseEvent {

    private boolean show;

    public CoverFinishModule(boolean show){
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
