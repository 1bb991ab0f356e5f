/*
 * Binds a layout under a LinearLayout root that holds three BubbleSeekBar controls and a
 * RecyclerView for shade colours. bind resolves the four children by resource ID in order. It
 * builds the binding through the private constructor only when all four are present; otherwise it
 * throws a NullPointerException naming the first missing ID.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.widget.BubbleSeekBar;

public final class LayoutSignPaintShadeBinding implements ViewBinding {
    @NonNull
    public final BubbleSeekBar seekBarRadius; // 阴影半径

    @NonNull
    public final BubbleSeekBar seekBarX; // x offset

    @NonNull
    public final BubbleSeekBar seekBarY; // y offset

    @NonNull
    public final RecyclerView rvColorsShade;

    @NonNull
    private final LinearLayout root;

    private LayoutSignPaintShadeBinding(@NonNull LinearLayout root,
                                        @NonNull BubbleSeekBar seekBarRadius, @NonNull BubbleSeekBar seekBarX,
                                        @NonNull BubbleSeekBar seekBarY, @NonNull RecyclerView rvColorsShade) {
        this.root = root;
        this.seekBarRadius = seekBarRadius;
        this.seekBarX = seekBarX;
        this.seekBarY = seekBarY;
        this.rvColorsShade = rvColorsShade;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Lookups run in this order: radius, x, y, then the colour list. If both the x and y bars were
     * absent, only the x ID would appear in the error, because the block breaks at the first null.
     */
    @NonNull
    public static LayoutSignPaintShadeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.bubbleSeekBar_shade_radius;
            BubbleSeekBar seekBarRadius = ViewBindings.findChildViewById(rootView, id);
            if (seekBarRadius == null) {
                break missingId;
            }

            id = R.id.bubbleSeekBar_shade_x;
            BubbleSeekBar seekBarX = ViewBindings.findChildViewById(rootView, id);
            if (seekBarX == null) {
                break missingId;
            }

            id = R.id.bubbleSeekBar_shade_y;
            BubbleSeekBar seekBarY = ViewBindings.findChildViewById(rootView, id);
            if (seekBarY == null) {
                break missingId;
            }

            id = R.id.rv_colors_shade;
            RecyclerView rvColorsShade = ViewBindings.findChildViewById(rootView, id);
            if (rvColorsShade == null) {
                break missingId;
            }

            // rootView is cast without a check, so it must itself be the LinearLayout root.
            return new LayoutSignPaintShadeBinding((LinearLayout) rootView, seekBarRadius, seekBarX,
                    seekBarY, rvColorsShade);
        }
        // getResourceName gives the readable name of the ID left in id, which the message appends
        // after the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
