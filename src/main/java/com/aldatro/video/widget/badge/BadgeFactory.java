package com.aldatro.video.widget.badge;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Builds a {@link BadgeView}: BadgeFactory.create(context).setStyle(..).setGravity(..)
 * .setSize(w, h).bind(group). Style {@link #STYLE_DOT} is a plain dot; the size is in dp.
 */
public class BadgeFactory {

    public static final int STYLE_DOT = 1;

    private final Context context;
    private int style = STYLE_DOT;
    private int gravity = Gravity.END | Gravity.TOP;
    private int widthDp = 8;
    private int heightDp = 8;

    private BadgeFactory(Context context) {
        this.context = context;
    }

    public static BadgeFactory create(Context context) {
        return new BadgeFactory(context);
    }

    public BadgeFactory setStyle(int style) {
        this.style = style;
        return this;
    }

    public BadgeFactory setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BadgeFactory setSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        return this;
    }

    public BadgeView bind(ViewGroup target) {
        float density = context.getResources().getDisplayMetrics().density;
        BadgeView badge = new BadgeView(context, Math.round(widthDp * density), Math.round(heightDp * density), gravity);
        badge.attach(target);
        return badge;
    }
}
