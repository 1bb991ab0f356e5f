/*
 * Holds lists of Filters and OverLay entries behind plain getters and setters. The setters store
 * the given list as it is, and both lists are null until set.
 */
package com.aldatro.video.model;

import java.util.List;

public class Effects {
    private List<Filters> filters;

    private List<OverLay> overlays;

    public List<Filters> getFilters() {
        return this.filters;
    }

    public List<OverLay> getOverlays() {
        return this.overlays;
    }

    public void setFilters(List<Filters> filters) {
        this.filters = filters;
    }

    public void setOverlays(List<OverLay> overlays) {
        this.overlays = overlays;
    }
}
