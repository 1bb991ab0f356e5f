/*
 * Timeline item for a LayerAssetComposition. refresh places it from the composition's showing time
 * and the asset's range duration, and fills the center with the asset image, loaded through Glide
 * into a 28 dp wide ImageView on the STICK item background.
 */
package com.aldatro.video.ui.edit.view.subtrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.edit.imagefix.EditItemIconResources;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.utils.MediaFileUtils;

public class LayerSubToolItemView<T extends LayerAssetComposition> extends SubToolItemView<LayerAssetComposition> {
    public LayerSubToolItemView(Context context, LayerAssetComposition tagObject) {
        super(context, tagObject);
    }

    private ImageView imageView;

    @Override
    public void refresh() {

        if (tagObject == null || tagObject.asset == null) {
            return;
        }
        this.startTime = tagObject.getShowingTimeL();
        this.endTime = this.startTime + tagObject.asset.range.getDurationL();
        this.setLeftSpaceWidth(MediaFileUtils.timeToPixels(this.startTime, getContext()));
        // A negative start shortens the width by the part before zero, and setLeftSpaceWidth
        // clamps the left gap to 0. For example, start -2,000,000 with duration 5,000,000 gives
        // width for 3,000,000.
        this.setCenterWidth(MediaFileUtils.timeToPixels(tagObject.asset.range.getDurationL() + (startTime > 0 ? 0 : startTime), getContext()));
        // Each refresh starts a new asynchronous load; the bitmap is applied only once
        // getCenterView has created the image view.
        Glide.with(getContext())
                .asBitmap()
                .load(tagObject.asset.getRealPath())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    @Override
    public View getCenterView() {
        // Built from the superclass constructor; imageView is kept in a field so the Glide
        // callback can reach it.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(EditItemIconResources.Companion.getIconResId(EditItemType.STICK));
        int padding = DensityUtils.dp2px(getContext(), 10);
        linearLayout.setPadding(padding, 0, 0, 0);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 28), -1);
        // Top and bottom margins are one fifth of the 10 dp padding, so the image sits slightly
        // inset within the item height.
        layoutParams.topMargin = layoutParams.bottomMargin = padding / 5;
        linearLayout.addView(imageView, layoutParams);
        return linearLayout;
    }

}
