/*
 * Binds an already inflated row of seven ImageView controls to typed fields over a LinearLayout
 * root. Only a bind factory exists, so the caller inflates the layout itself and passes in its
 * root. bind looks up each image by ID in a fixed order and builds the binding only when all seven
 * are found; otherwise it throws naming the first missing one.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class PuzzleImgItemSelectLayoutBinding implements ViewBinding {
    public final ImageView cropImage;
    public final ImageView deleteImage;
    public final ImageView horizontalImage;
    public final ImageView photoImage;
    public final ImageView rotationImage;
    /**
     * Holds the view passed to bind, cast to LinearLayout there, so a different root type fails
     * with a ClassCastException.
     */
    private final LinearLayout rootView;
    public final ImageView switchImage;
    public final ImageView verticalImage;

    /**
     * Private so instances come only from bind, which supplies non-null views in the same order it
     * looked them up.
     */
    private PuzzleImgItemSelectLayoutBinding(LinearLayout rootView, ImageView cropImage, ImageView deleteImage, ImageView horizontalImage, ImageView photoImage, ImageView rotationImage, ImageView switchImage, ImageView verticalImage) {
        this.rootView = rootView;
        this.cropImage = cropImage;
        this.deleteImage = deleteImage;
        this.horizontalImage = horizontalImage;
        this.photoImage = photoImage;
        this.rotationImage = rotationImage;
        this.switchImage = switchImage;
        this.verticalImage = verticalImage;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static PuzzleImgItemSelectLayoutBinding bind(View rootView) {
        // id is reassigned before each lookup and is the ID in hand whenever a null breaks the
        // chain; e.g. with iv_crop, iv_delete and iv_hor present but iv_photo absent, the message
        // names iv_photo. findChildViewById searches the children of rootView, so each ID must sit
        // below it.
        int id = R.id.iv_crop;
        ImageView ivCrop = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_crop);
        if (ivCrop != null) {
            id = R.id.iv_delete;
            ImageView ivDelete = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_delete);
            if (ivDelete != null) {
                id = R.id.iv_hor;
                ImageView ivHor = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_hor);
                if (ivHor != null) {
                    id = R.id.iv_photo;
                    ImageView ivPhoto = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_photo);
                    if (ivPhoto != null) {
                        id = R.id.iv_rotation;
                        ImageView ivRotation = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_rotation);
                        if (ivRotation != null) {
                            id = R.id.iv_switch;
                            ImageView ivSwitch = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_switch);
                            if (ivSwitch != null) {
                                id = R.id.iv_ver;
                                ImageView ivVer = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_ver);
                                if (ivVer != null) {
                                    // All seven views were found; the cast assumes the layout root
                                    // is a LinearLayout.
                                    return new PuzzleImgItemSelectLayoutBinding((LinearLayout) rootView, ivCrop, ivDelete, ivHor, ivPhoto, ivRotation, ivSwitch, ivVer);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; getResourceName converts the int id into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
