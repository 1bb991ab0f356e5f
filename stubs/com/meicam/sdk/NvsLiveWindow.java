/*
 * Stand-in for com.meicam.sdk.NvsLiveWindow of the Meishe video SDK (vendor jar with native code): the
 * view a connected timeline is shown in. The stand-in renders no frames, so it is a plain View.
 */
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NvsLiveWindow extends View {
    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
