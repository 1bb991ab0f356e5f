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

import com.bumptech.glide.p.i;
import com.bumptech.glide.p.m.b_2;
import com.bumptech.glide.p.m.e_2;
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
        com.bumptech.glide.b_2.t(context)
                .q(url)
                .u0(imageView);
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
        com.bumptech.glide.b_2.t(context)
                .f()
                .y0(url)
                .r0(new e_2<Bitmap>(imageView) {
                    @Override
                    public void e(@Nullable Drawable errorDrawable) {
                        super.e(errorDrawable);
                        if (completeCallback != null) {
                            completeCallback.onHideLoading();
                        }
                    }

                    @Override
                    public void g(@Nullable Drawable placeholder) {
                        super.g(placeholder);
                        if (completeCallback != null) {
                            completeCallback.onShowLoading();
                        }
                    }

                    @Override
                    protected void p(@Nullable Bitmap resource) {
                        if (completeCallback != null) {
                            completeCallback.onHideLoading();
                        }
                        if (resource != null) {
                            boolean ret = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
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
        com.bumptech.glide.b_2.t(context)
                .f()
                .y0(url)
                .b(new i().T(R.drawable.picture_image_placeholder))
                .r0(new b_2(imageView) {
                    @Override
                    protected void p(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        com.bumptech.glide.b_2.t(context)
                .q(url)
                .b(new i().T(R.drawable.picture_image_placeholder))
                .u0(imageView);
    }
}
