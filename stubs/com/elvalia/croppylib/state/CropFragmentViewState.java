// Stand-in for the Croppy library's crop screen state (com.elvalia.croppylib, not served): the
// size of the chosen crop in source pixels, shown on the width and height buttons.
package com.elvalia.croppylib.state;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class CropFragmentViewState {
    private final int width;
    private final int height;
    private final EditState editState;

    public CropFragmentViewState(int width, int height, EditState editState) {
        this.width = width;
        this.height = height;
        this.editState = editState;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public EditState getEditState() {
        return editState;
    }

    public Spannable getWidthButtonText(Context context) {
        return new SpannableString("W " + width);
    }

    public Spannable getHeightButtonText(Context context) {
        return new SpannableString("H " + height);
    }
}
