/*
 * Implements ViewBinding with the project's ObservableScrollView as the root type, and getRoot
 * returns the instance held in rootLayout.
 */
package com.aldatro.video.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.aldatro.video.ui.edit.view.ObservableScrollView;

public final class ItemContentLayoutBinding implements ViewBinding {
    private ObservableScrollView rootLayout;

    @Override
    @NonNull
    public ObservableScrollView getRoot() {
        return rootLayout;
    }

}
