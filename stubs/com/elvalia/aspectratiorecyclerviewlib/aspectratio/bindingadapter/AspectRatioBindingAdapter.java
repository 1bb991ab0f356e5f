// Stand-in for the aspect-ratio list library's binding adapter (com.elvalia.aspectratiorecyclerviewlib,
// not served): marks the item chosen or not.
package com.elvalia.aspectratiorecyclerviewlib.aspectratio.bindingadapter;

import android.view.View;

import com.elvalia.aspectratiorecyclerviewlib.aspectratio.AspectRatioViewState;

public final class AspectRatioBindingAdapter {
    private AspectRatioBindingAdapter() {
    }

    public static void bindViewState(View view, AspectRatioViewState viewState) {
        view.setSelected(viewState != null && viewState.isSelected());
    }
}
