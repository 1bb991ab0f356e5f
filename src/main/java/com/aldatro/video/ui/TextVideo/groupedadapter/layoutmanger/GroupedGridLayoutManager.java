/*
 * Extends GridLayoutManager with a fixed span count of one and ignores any span size lookup passed
 * in, so the grid cannot use a custom column-spanning style.
 */
package com.aldatro.video.ui.TextVideo.groupedadapter.layoutmanger;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 分组 GridLayoutManager，不能自定义跨列样式
 */

public class GroupedGridLayoutManager extends GridLayoutManager {

    protected GroupedGridLayoutManager(){
        super(null,1);
    }
    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        // 忽略外部设置的跨列规则
    }
}
