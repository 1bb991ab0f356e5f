/*
 * Implements ViewBinding and hands back the LinearLayout kept in the rootLayout field as this
 * binding's root.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMaterialDrawViewBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

}
