package helper;

import android.util.TypedValue;
import android.view.View;

/**
 * View helpers of the editors' text tools.
 */
public class TextEntityEditor {
    /** Gives the view the theme's borderless ripple as its touch feedback. */
    public static void enableRipple(View view) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
        view.setBackgroundResource(value.resourceId);
        view.setClickable(true);
    }
}
