/*
 * Extends the text edit handler so that every view reset also tells an optional dismiss listener,
 * letting the owner close its panel when the base handler resets.
 */
package com.aldatro.video.ui.TextVideo;

import android.widget.RelativeLayout;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.session.EditState;

public class TextVideoEditHandler<T extends TextEditHandler2.TextEditCallback> extends TextEditHandler2<T> {

    public interface DismissListener {
        void dismiss();
    }

    private DismissListener dismissListener;

    public TextVideoEditHandler(
            EditState state,
            RelativeLayout container,
            TimelineHandler<T> timelineHandler) {
        super(state, container, timelineHandler);
    }

    @Override
    public void resetView() {
        // The base reset runs first, so the listener sees the view already reset.
        super.resetView();
        // With no listener set, this behaves exactly like the base reset.
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
