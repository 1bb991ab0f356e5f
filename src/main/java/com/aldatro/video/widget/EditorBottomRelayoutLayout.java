package com.aldatro.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The editors' bottom panel container (rl_edit_parent): the edit handlers add and remove their
 * panels here, and the editors hand it out as the parent for those panels.
 */
public class EditorBottomRelayoutLayout extends RelativeLayout {

    public EditorBottomRelayoutLayout(Context context) {
        super(context);
    }

    public EditorBottomRelayoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorBottomRelayoutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
