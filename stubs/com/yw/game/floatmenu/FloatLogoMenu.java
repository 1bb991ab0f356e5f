// Stand-in for FloatMenu's FloatLogoMenu (com.yw.game.floatmenu, not served): a draggable logo in an overlay
// window at the screen edge; tapping it opens or closes a row of menu items.
package com.yw.game.floatmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatLogoMenu {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final Builder builder;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final LinearLayout root;
    private final FloatMenuView menu;
    private boolean attached;

    @SuppressLint("ClickableViewAccessibility")
    private FloatLogoMenu(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(context);
        logo.setImageBitmap(builder.logo);
        int logoSize = (int) (48 * density);
        menu = new FloatMenuView(context, builder.items, builder.drawRedPointNum, builder.listener);
        if (builder.bgDrawable != null) {
            menu.setBackground(builder.bgDrawable);
        } else {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(builder.backMenuColor);
            bg.setCornerRadius(builder.drawCircleMenuBg ? logoSize / 2f : 4 * density);
            menu.setBackground(bg);
        }
        menu.setVisibility(View.GONE);
        if (builder.defaultLocation == RIGHT) {
            root.addView(menu);
            root.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
        } else {
            root.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
            root.addView(menu);
        }

        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | (builder.defaultLocation == RIGHT ? Gravity.END : Gravity.START);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = context.getResources().getDisplayMetrics().heightPixels / 3;

        final float[] down = new float[4];
        final boolean[] moved = new boolean[1];
        final int slop = (int) (8 * density);
        logo.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down[0] = event.getRawX();
                    down[1] = event.getRawY();
                    down[2] = params.x;
                    down[3] = params.y;
                    moved[0] = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - down[0], dy = event.getRawY() - down[1];
                    if (Math.abs(dx) > slop || Math.abs(dy) > slop) moved[0] = true;
                    if (moved[0]) {
                        params.x = (int) (down[2] + (builder.defaultLocation == RIGHT ? -dx : dx));
                        params.y = (int) (down[3] + dy);
                        if (attached) windowManager.updateViewLayout(root, params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved[0]) toggleMenu();
                    return true;
                default:
                    return false;
            }
        });
    }

    private void toggleMenu() {
        boolean open = menu.getVisibility() != View.VISIBLE;
        menu.setVisibility(open ? View.VISIBLE : View.GONE);
        if (!open && builder.listener != null) builder.listener.dismiss();
    }

    /** Puts the logo on the screen (again). */
    public void show() {
        if (!attached) {
            windowManager.addView(root, params);
            attached = true;
        }
        root.setVisibility(View.VISIBLE);
    }

    /** Closes the menu and hides the logo; show() brings it back. */
    public void hide() {
        menu.setVisibility(View.GONE);
        root.setVisibility(View.GONE);
    }

    /** Takes the logo off the screen. */
    public void destroyFloat() {
        if (attached) {
            windowManager.removeView(root);
            attached = false;
        }
    }

    public static class Builder {
        private Context context;
        private Bitmap logo;
        private boolean drawCircleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        private List<FloatItem> items = new ArrayList<>();
        private int defaultLocation = LEFT;
        private boolean drawRedPointNum;
        private FloatMenuView.OnMenuClickListener listener;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean circle) {
            drawCircleMenuBg = circle;
            return this;
        }

        public Builder backMenuColor(int color) {
            backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            bgDrawable = drawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        /** LEFT or RIGHT edge. */
        public Builder defaultLocation(int location) {
            defaultLocation = location;
            return this;
        }

        public Builder drawRedPointNum(boolean draw) {
            drawRedPointNum = draw;
            return this;
        }

        /** Builds the menu with its click listener and shows it. */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            this.listener = listener;
            FloatLogoMenu menu = new FloatLogoMenu(this);
            menu.show();
            return menu;
        }
    }
}
