/*
 * Holds PAG files, layer maps keyed by filter and overlay, and duration totals for callers to fill
 * and read; it has no logic of its own.
 */
package com.aldatro.video.model;

import java.util.LinkedHashMap;
import java.util.List;

import org.libpag.PAGFile;
import org.libpag.PAGLayer;

public class PAGBuildBean {
    public PAGFile startPAGFile;
    public List<PAGFile> imgPagFiles;
    /**
     * Linked maps give back layers in insertion order.
     */
    public LinkedHashMap<Filters, PAGLayer> pagLayerLinkedHashMap;
    public LinkedHashMap<OverLay, PAGLayer> overLayPAGLayerLinkedHashMap;
    public PAGFile transitionFile;
    public long duration = 0;
    public long layerMaxDuration ;
    public long addLayerStartTime = 0;
    public long imgLayersTotalDuration = 0;

}
