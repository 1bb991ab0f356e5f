// Stand-in for the aspect-ratio list library's item state (com.elvalia.aspectratiorecyclerviewlib,
// not served): one ratio and whether it is the chosen one.
package com.elvalia.aspectratiorecyclerviewlib.aspectratio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class AspectRatioViewState {
    private final AspectRatio aspectRatio;
    private final boolean selected;

    public AspectRatioViewState(AspectRatio aspectRatio, boolean selected) {
        this.aspectRatio = aspectRatio;
        this.selected = selected;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getText(Context context) {
        return aspectRatio.getLabel();
    }

    public int getTextColor() {
        return selected ? Color.WHITE : Color.GRAY;
    }

    public int getIconTint() {
        return getTextColor();
    }

    /** An outline of the ratio's shape (a square for free). */
    public Drawable getIconDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float ratio = aspectRatio.getRatio() <= 0 ? 1 : aspectRatio.getRatio();
        int side = (int) (24 * density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke((int) (2 * density), Color.WHITE);
        drawable.setSize(ratio >= 1 ? side : (int) (side * ratio), ratio >= 1 ? (int) (side / ratio) : side);
        return drawable;
    }

    public Drawable getBackgroundDrawable(Context context) {
        return null;
    }
}
