/*
 * Holds lists of ToolCell and VevEditorBean entries, both null until set.
 */
package com.aldatro.video.model;

import java.util.List;

public class CacheModule {


    public List<ToolCell> toolCells;
    public List<VevEditorBean> vevEditBeans;

}
