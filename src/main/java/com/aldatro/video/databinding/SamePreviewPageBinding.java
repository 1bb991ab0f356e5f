/*
 * Inflates the same_preview_page layout and binds its loading view, pause image, surface
 * container, SurfaceView and two text views to typed fields. Both inflate overloads end in bind,
 * which looks up the six children in a fixed order and creates the binding only when every one is
 * present, throwing with the first missing ID otherwise. The layout root is kept as a LinearLayout
 * and returned by getRoot.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class SamePreviewPageBinding implements ViewBinding {
    public final TextView descText;
    /**
     * Bound from the view with ID avLoading and cast to LinearLayout, so that view must be a
     * LinearLayout in the layout.
     */
    public final LinearLayout loadingLayout;
    public final ImageView pauseImage;
    private final LinearLayout rootView;
    public final RelativeLayout surfaceLayout;
    /**
     * The SurfaceView found by ID surfaceView; bind casts it, so the layout must declare that view
     * as a SurfaceView or subclass.
     */
    public final SurfaceView surfaceView;
    public final TextView titleText;

    /**
     * Private so instances come only from bind, which passes it only non-null views.
     */
    private SamePreviewPageBinding(LinearLayout rootView, LinearLayout loadingLayout, ImageView pauseImage, RelativeLayout surfaceLayout, SurfaceView surfaceView, TextView descText, TextView titleText) {
        this.rootView = rootView;
        this.loadingLayout = loadingLayout;
        this.pauseImage = pauseImage;
        this.surfaceLayout = surfaceLayout;
        this.surfaceView = surfaceView;
        this.descText = descText;
        this.titleText = titleText;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent the root gets no layout params from a container, and the caller must attach
     * it itself.
     */
    public static SamePreviewPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SamePreviewPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so the layout's own root is returned for bind; a non-null
        // parent still supplies layout params, and attaching happens explicitly below.
        View root = inflater.inflate(R.layout.same_preview_page, parent, false);
        // attachToParent may be true only with a non-null parent, since addView is then called on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SamePreviewPageBinding bind(View rootView) {
        // id tracks the lookup in progress so the throw below names the first missing view; e.g.
        // with avLoading, iv_pause and rl_surfaceview found but surfaceView absent, the message
        // names surfaceView and the text views are never searched.
        int id = R.id.avLoading;
        LinearLayout avLoading = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.avLoading);
        if (avLoading != null) {
            id = R.id.iv_pause;
            ImageView ivPause = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_pause);
            if (ivPause != null) {
                id = R.id.rl_surfaceview;
                RelativeLayout rlSurfaceview = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rl_surfaceview);
                if (rlSurfaceview != null) {
                    id = R.id.surfaceView;
                    SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, R.id.surfaceView);
                    if (surfaceView != null) {
                        id = R.id.tv_desc;
                        TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_desc);
                        if (tvDesc != null) {
                            id = R.id.tv_title;
                            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_title);
                            if (tvTitle != null) {
                                // Every lookup succeeded; the cast requires the root passed in to
                                // be a LinearLayout, or a ClassCastException follows.
                                return new SamePreviewPageBinding((LinearLayout) rootView, avLoading, ivPause, rlSurfaceview, surfaceView, tvDesc, tvTitle);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName maps the int id to its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
