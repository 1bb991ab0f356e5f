/*
 * Implements ViewBinding for a RelativeLayout-rooted layout, with getRoot returning the binding's
 * stored rootView field.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class RecordPopLayoutBinding implements ViewBinding {
    private RelativeLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
