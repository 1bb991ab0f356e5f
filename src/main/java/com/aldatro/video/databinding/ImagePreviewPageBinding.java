/*
 * Binds the image_preview_page layout to typed view references: a RelativeLayout root plus a
 * RelativeLayout container, an ImageView and two TextViews. Both inflate overloads inflate the
 * layout and pass its root to bind. bind looks each child up by ID and builds the immutable
 * binding, or throws an exception naming the first ID it could not find.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ImagePreviewPageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final RelativeLayout rlSurfaceview;

    @NonNull
    public final ImageView surfaceView;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvTitle;

    private ImagePreviewPageBinding(@NonNull RelativeLayout rootLayout,
                                    @NonNull RelativeLayout rlSurfaceview, @NonNull ImageView surfaceView,
                                    @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
        this.rootLayout = rootLayout;
        this.rlSurfaceview = rlSurfaceview;
        this.surfaceView = surfaceView;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent and no attaching, so the root gets no layout params from a
     * container.
     */
    @NonNull
    public static ImagePreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to the inflater but always with attach false, then attaches by hand only when
     * asked, so bind receives the layout root rather than the parent.
     */
    @NonNull
    public static ImagePreviewPageBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_preview_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the children in a fixed order, rl_surfaceview, surfaceView, tv_desc, then tv_title,
     * and reports only the first one that is missing; the cast to RelativeLayout throws
     * ClassCastException if rootView is another type.
     */
    @NonNull
    public static ImagePreviewPageBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup fails and breaks out of the labelled
        // block it still holds the ID that was not found.
        int id;
        missingId:
        {
            id = R.id.rl_surfaceview;
            RelativeLayout rlSurfaceview = ViewBindings.findChildViewById(rootView, id);
            if (rlSurfaceview == null) {
                break missingId;
            }

            id = R.id.surfaceView;
            ImageView surfaceView = ViewBindings.findChildViewById(rootView, id);
            if (surfaceView == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ImagePreviewPageBinding((RelativeLayout) rootView, rlSurfaceview, surfaceView,
                    tvDesc, tvTitle);
        }
        // Reached only through a break; the numeric ID is turned into its resource name so the
        // exception message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
