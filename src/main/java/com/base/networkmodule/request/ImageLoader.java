package com.base.networkmodule.request;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.load.n.j;
import com.bumptech.glide.p.i;

public class ImageLoader {
    public static void loadImage(Context context, ImageView imageView, String url, int defaultResId) {
        i options = new i()
                .T(defaultResId)
                .f(j.a);
        b_2.t(context).l().y0(url).b(options).u0(imageView);
    }

    public static void loadImageWithSize(Context context, ImageView imageView, String url, int defaultResId, int size) {
        i options = new i()
                .T(defaultResId)
                .i(size)
                .f(j.a);

        b_2.t(context).q(url).b(options).u0(imageView);
    }
}
