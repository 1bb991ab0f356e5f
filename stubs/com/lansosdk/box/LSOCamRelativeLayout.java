/*
 * Stand-in for com.lansosdk.box.LSOCamRelativeLayout of the LanSong video SDK (vendor jar with native
 * code, served by no registry): a layout whose views a channel render draws into its picture. It keeps
 * the view layer it is bound to.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LSOCamRelativeLayout extends RelativeLayout {
    private ViewLayer viewLayer;

    public LSOCamRelativeLayout(Context context) {
        super(context);
    }

    public LSOCamRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViewLayer(ViewLayer layer) {
        viewLayer = layer;
    }
}
