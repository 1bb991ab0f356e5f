/*
 * Binds the recordings list activity for ButterKnife. The constructor fills rvItems and attaches a
 * debounced click listener to one button, which forwards to onViewClick. That button is kept here
 * so unbind can detach its listener. unbind nulls both references and throws if it is run twice.
 */
package com.aldatro.video.ui.edit.videorecorder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioRecorderHistoryActivity_ViewBinding implements Unbinder {
    private AudioRecorderHistoryActivity target;
    /**
     * No field on the activity holds this button, so this is the only reference unbind can use to
     * detach it.
     */
    private View newRecordingView;

    @UiThread
    public AudioRecorderHistoryActivity_ViewBinding(final AudioRecorderHistoryActivity target, View source) {
        this.target = target;
        target.rvItems = Utils.findRequiredViewAsType(source, 2131298100, "field 'rvItems'", RecyclerView.class);
        View view = Utils.findRequiredView(source, 2131296541, "method 'onViewClick'");
        this.newRecordingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AudioRecorderHistoryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else so a second unbind stops at the guard above.
        this.target = null;
        target.rvItems = null;
        this.newRecordingView.setOnClickListener(null);
        this.newRecordingView = null;
    }
}
