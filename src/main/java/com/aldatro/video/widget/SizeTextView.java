package com.aldatro.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Tab label (root of the select_tab_text_layout views). A selected tab shows its text at
 * {@link #SELECTED_SCALE} times the size the layout gives it; an unselected one goes back to that
 * size.
 */
public class SizeTextView extends AppCompatTextView {

    static final float SELECTED_SCALE = 1.2f;
    private float normalSize;

    public SizeTextView(Context context) {
        this(context, null);
    }

    public SizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalSize = getTextSize();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (normalSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? normalSize * SELECTED_SCALE : normalSize);
        }
    }
}
