/*
 * Holds typed references to the views under a LinearLayout root: two image backgrounds, two
 * RelativeLayout containers, a RecyclerView and a preview View. The static bind method looks up
 * each child by resource ID and only then calls the private constructor, so an instance exists
 * only once every required child was found. getRoot returns the view that bind was given.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class LayoutSignPaintShade2Binding implements ViewBinding {
    @NonNull
    public final ImageView circleShadeBg;

    @NonNull
    public final ImageView lineShadeBg;

    @NonNull
    public final RelativeLayout rlCircle;

    @NonNull
    public final RelativeLayout rlLine;

    @NonNull
    public final RecyclerView rvColorsShade2;

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final View vShadePreview;

    /**
     * Private, so instances come only from bind, which has already checked each argument for null.
     */
    private LayoutSignPaintShade2Binding(@NonNull LinearLayout root,
                                         @NonNull ImageView circleShadeBg, @NonNull ImageView lineShadeBg,
                                         @NonNull RelativeLayout rlCircle, @NonNull RelativeLayout rlLine,
                                         @NonNull RecyclerView rvColorsShade2, @NonNull View vShadePreview) {
        this.root = root;
        this.circleShadeBg = circleShadeBg;
        this.lineShadeBg = lineShadeBg;
        this.rlCircle = rlCircle;
        this.rlLine = rlLine;
        this.rvColorsShade2 = rvColorsShade2;
        this.vShadePreview = vShadePreview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Searches rootView's children for six IDs in a fixed order and stops at the first one that is
     * not found. The value left in id at that moment is the one the exception reports.
     */
    @NonNull
    public static LayoutSignPaintShade2Binding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any failed lookup skip the return and reach the error path with
        // a single break, instead of nesting six if statements.
        missingId: {
            id = R.id.circle_shade_bg;
            ImageView circleShadeBg = ViewBindings.findChildViewById(rootView, id);
            if (circleShadeBg == null) {
                break missingId;
            }

            id = R.id.line_shade_bg;
            ImageView lineShadeBg = ViewBindings.findChildViewById(rootView, id);
            if (lineShadeBg == null) {
                break missingId;
            }

            id = R.id.rl_circle;
            RelativeLayout rlCircle = ViewBindings.findChildViewById(rootView, id);
            if (rlCircle == null) {
                break missingId;
            }

            id = R.id.rl_line;
            RelativeLayout rlLine = ViewBindings.findChildViewById(rootView, id);
            if (rlLine == null) {
                break missingId;
            }

            id = R.id.rv_colors_shade2;
            RecyclerView rvColorsShade2 = ViewBindings.findChildViewById(rootView, id);
            if (rvColorsShade2 == null) {
                break missingId;
            }

            id = R.id.v_shade_preview;
            View vShadePreview = ViewBindings.findChildViewById(rootView, id);
            if (vShadePreview == null) {
                break missingId;
            }

            // The cast requires rootView itself to be a LinearLayout; any other root type fails
            // here with a ClassCastException, not the missing-ID error.
            return new LayoutSignPaintShade2Binding((LinearLayout) rootView, circleShadeBg, lineShadeBg,
                    rlCircle, rlLine, rvColorsShade2, vShadePreview);
        }
        // Turns the numeric ID of the first missing child into its resource name, so the message
        // names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
