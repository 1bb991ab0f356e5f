/*
 * Implements the picture selector's ImageEngine with Glide-backed loading for plain, long,
 * folder-cover and grid images. getInstance hands out one lazily created instance. The long-image
 * loader fetches a Bitmap first and uses its dimensions to choose between the ordinary ImageView
 * and the zoomable SubsamplingScaleImageView. It shows one view, hides the other, and drives the
 * caller's loading indicator through OnImageCompleteCallback.
 */
package com.aldatro.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.aldatro.video.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 使用Glide的图片加载器
 */
public class GlideImageEngine implements ImageEngine {

    private GlideImageEngine() {
    }

    private static GlideImageEngine instance;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static GlideImageEngine getInstance() {
        if (null == instance) {
            synchronized (GlideImageEngine.class) {
                if (null == instance) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     *
     * @param context   Context
     * @param url       图片路径
     * @param imageView 目标控件
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Loads straight into the view with Glide defaults, with no placeholder and no callbacks.
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 加载图片并适配长图方案
     *
     * @param context          Context
     * @param url              Image url
     * @param imageView        imageView
     * @param longImageView    longImageView
     * @param completeCallback OnImageCompleteCallback
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url,
                          @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback completeCallback) {
        // The image is requested asBitmap so that setResource receives a Bitmap whose width and
        // height can be measured before choosing which view shows it.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // completeCallback may be null, and each of the three hooks checks it
                        // before use.
                        if (completeCallback != null) {
                            completeCallback.onHideLoading();
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (completeCallback != null) {
                            completeCallback.onShowLoading();
                        }
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // The indicator is hidden as soon as any result arrives. If the Bitmap is
                        // null, neither view is touched.
                        if (completeCallback != null) {
                            completeCallback.onHideLoading();
                        }
                        if (resource != null) {
                            boolean ret = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                            // Exactly one of the two views ends up VISIBLE; the other is GONE so
                            // it takes no layout space.
                            longImageView.setVisibility(ret ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(!ret ? View.VISIBLE : View.GONE);
                            if (ret) {
                                // 加载长图
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setPanEnabled(true);
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(
                                        SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                longImageView.setDoubleTapZoomDpi(2);
                                // Starts from scale 0, centre (0,0) and no rotation. The view was
                                // just set up for quick-scale, zoom and pan, with a 100 ms
                                // double-tap zoom.
                                longImageView.setImage(
                                        ImageSource.bitmap(resource),
                                        new ImageViewState(0, new PointF(0, 0),
                                                SubsamplingScaleImageView.ORIENTATION_0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }
                });
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Shows the placeholder while loading, then wraps the Bitmap in a RoundedBitmapDrawable
        // with an 8-pixel corner radius instead of setting the Bitmap directly.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Behaves like the plain loader, except that the placeholder is shown until the image
        // arrives.
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }
}
