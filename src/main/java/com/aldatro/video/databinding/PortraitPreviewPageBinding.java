/*
 * Inflates the portrait_preview_page layout and resolves its required children into public final
 * fields, so callers get typed access without repeated lookups. Both inflate overloads end in
 * bind, which looks up each child by ID in a fixed order and builds the binding only when all are
 * present; otherwise it throws naming the first missing ID. The layout_ai child is wrapped in its
 * own nested binding.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class PortraitPreviewPageBinding implements ViewBinding {
    /**
     * Nested binding built from the layout_ai child, so its inner views are reached through this
     * field rather than looked up again.
     */
    public final LogoAiLayoutBinding layoutAi;
    public final TextView descText;
    public final ImageView previewImage;
    /**
     * Holds the view passed to bind, cast to LinearLayout there, so a layout with any other root
     * type fails with a ClassCastException.
     */
    private final LinearLayout rootView;
    public final RelativeLayout surfaceLayout;
    public final TextView titleText;

    /**
     * Private so instances come only from bind, which passes this constructor only non-null views.
     */
    private PortraitPreviewPageBinding(LinearLayout rootView, ImageView previewImage, LogoAiLayoutBinding layoutAi, RelativeLayout surfaceLayout, TextView descText, TextView titleText) {
        this.rootView = rootView;
        this.previewImage = previewImage;
        this.layoutAi = layoutAi;
        this.surfaceLayout = surfaceLayout;
        this.descText = descText;
        this.titleText = titleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent the inflated root gets no layout params from a container, and the caller must
     * attach it itself.
     */
    public static PortraitPreviewPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PortraitPreviewPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the layout's own root is returned rather than
        // parent; a non-null parent still supplies layout params, and attaching is done explicitly
        // below.
        View root = inflater.inflate(R.layout.portrait_preview_page, parent, false);
        // attachToParent may be true only with a non-null parent, since addView is then called on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortraitPreviewPageBinding bind(View rootView) {
        // id is reassigned before each lookup and so names the view in hand when a null breaks the
        // chain; e.g. if iv_preview is found but layout_ai is not, id is R.id.layout_ai at the
        // throw.
        int id = R.id.iv_preview;
        ImageView ivPreview = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_preview);
        if (ivPreview != null) {
            id = R.id.layout_ai;
            View layoutAi = ViewBindings.findChildViewById(rootView, R.id.layout_ai);
            if (layoutAi != null) {
                // The nested binding is built before the remaining lookups, so an exception from
                // LogoAiLayoutBinding.bind propagates out of this method first.
                LogoAiLayoutBinding bindLayoutAi = LogoAiLayoutBinding.bind(layoutAi);
                id = R.id.rl_surfaceview;
                RelativeLayout rlSurfaceview = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rl_surfaceview);
                if (rlSurfaceview != null) {
                    id = R.id.tv_desc;
                    TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_desc);
                    if (tvDesc != null) {
                        id = R.id.tv_title;
                        TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_title);
                        if (tvTitle != null) {
                            return new PortraitPreviewPageBinding((LinearLayout) rootView, ivPreview, bindLayoutAi, rlSurfaceview, tvDesc, tvTitle);
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the int id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
