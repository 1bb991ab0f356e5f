/*
 * Wraps a layout whose root LinearLayout is also exposed as the content field, so both refer to
 * the same view.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LogoAiLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout content;

    @NonNull
    private final LinearLayout root;

    private LogoAiLayoutBinding(@NonNull LinearLayout root,
                                @NonNull LinearLayout content) {
        this.root = root;
        this.content = content;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LogoAiLayoutBinding bind(@NonNull View rootView) {
        // This explicit check gives a NullPointerException that names rootView before the cast. A
        // root that is not a LinearLayout fails at the cast instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout content = (LinearLayout) rootView;

        return new LogoAiLayoutBinding((LinearLayout) rootView, content);
    }
}
