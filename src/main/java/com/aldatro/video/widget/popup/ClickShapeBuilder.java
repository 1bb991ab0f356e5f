/*
 * Extends ShapeBase with an optional click callback. dispatchClick forwards the clicked view
 * together with this builder to the listener, and setOnItemClickListener returns this so it can be
 * chained after create().
 */
package com.aldatro.video.widget.popup;

import android.view.View;

public class ClickShapeBuilder extends ShapeBase<ClickShapeBuilder>{

    public interface OnItemClickListener2 {
        void onItemClick(View view, ClickShapeBuilder spec);
    }

    private OnItemClickListener2 listener;

    public static ClickShapeBuilder create() {
        return new ClickShapeBuilder();
    }

    @Override
    protected void dispatchClick(View v, ClickShapeBuilder spec) {
        // With no listener set, clicks are silently dropped.
        if (listener != null) {
            listener.onItemClick(v, spec);
        }
    }

    @Override
    protected void onPrepare() {
    }

    public ClickShapeBuilder setOnItemClickListener(OnItemClickListener2 l) {
        listener = l;
        return this;
    }

}
