/*
 * Timeline editor that keeps the base timeline but turns the edit-tool, volume-button, separator
 * and cover-view hooks into empty methods; unlike the recorder timeline, it leaves the base
 * insert-button hook in place.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CoverTimelineLayout extends TimelineEditorLayout {
    public CoverTimelineLayout(Context context) {
        super(context);
    }

    public CoverTimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initEditTools(RelativeLayout editLayout) {
    }

    @Override
    protected void updateEditToolsAndLayout() {

    }

    @Override
    public void refreshEditTools() {
    }

    @Override
    protected void initVolumeButton() {

    }

    @Override
    protected void rebuildSeparators() {

    }


    @Override
    public void initCoverView() {
    }
}
