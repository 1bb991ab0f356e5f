/*
 * Binds the two text fields and the save button of the add-word screen by view id, forwards save
 * clicks to onViewClick, and undoes all of it in unbind.
 */
package com.aldatro.video.ui.teleprompter;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddWordActivity_ViewBinding implements Unbinder {
    private AddWordActivity target;
    private View saveButton;

    @UiThread
    public AddWordActivity_ViewBinding(final AddWordActivity target, View source) {
        this.target = target;

        View view;
        target.etTitle = Utils.findRequiredViewAsType(source, 2131296929, "field 'etTitle'", EditText.class);
        target.etContent = Utils.findRequiredViewAsType(source, 2131296902, "field 'etContent'", EditText.class);
        // findRequiredView throws if the id is missing from the layout, naming the description
        // string in the error.
        view = Utils.findRequiredView(source, 2131298141, "method 'onViewClick'");
        saveButton = view;
        // The debouncing listener drops a click that comes right after another, so a double tap
        // saves once.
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
        AddWordActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.etTitle = null;
            target.etContent = null;
            // The listener is removed so the button no longer refers to the activity.
            this.saveButton.setOnClickListener(null);
            this.saveButton = null;
        }
    }
}
