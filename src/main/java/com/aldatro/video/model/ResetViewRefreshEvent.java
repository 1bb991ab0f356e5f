/*
 * Event carrying hasPre and hasNext flags. Both are fixed at construction and can only be read
 * through getters.
 */
package com.aldatro.video.model;

public class ResetViewRefreshEvent extends BaseEvent {
    private boolean hasPre;
    private boolean hasNext;

    public ResetViewRefreshEvent(boolean hasPre, boolean hasNext) {
        this.hasPre = hasPre;
        this.hasNext = hasNext;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public boolean isHasPre() {
        return hasPre;
    }
}
