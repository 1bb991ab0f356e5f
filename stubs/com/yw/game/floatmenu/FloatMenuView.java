// Stand-in for FloatMenu's FloatMenuView (com.yw.game.floatmenu, not served): the row of menu items that opens
// beside the float logo.
package com.yw.game.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FloatMenuView extends LinearLayout {
    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    FloatMenuView(Context context, List<FloatItem> items, boolean drawRedPointNum, OnMenuClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad, pad);
        for (int i = 0; i < items.size(); i++) {
            FloatItem item = items.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(pad, 0, pad, 0);
            FrameLayout iconBox = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.icon);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(item.bgColor);
            icon.setBackground(circle);
            int size = (int) (36 * density);
            iconBox.addView(icon, new FrameLayout.LayoutParams(size, size));
            if (drawRedPointNum && item.dotNum != null && !item.dotNum.isEmpty() && !"0".equals(item.dotNum)) {
                TextView dot = new TextView(context);
                dot.setText(item.dotNum);
                dot.setTextSize(9);
                dot.setTextColor(Color.WHITE);
                GradientDrawable red = new GradientDrawable();
                red.setShape(GradientDrawable.OVAL);
                red.setColor(Color.RED);
                dot.setBackground(red);
                dot.setGravity(Gravity.CENTER);
                int dotSize = (int) (14 * density);
                iconBox.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END | Gravity.TOP));
            }
            cell.addView(iconBox);
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setTextSize(11);
            cell.addView(title);
            final int position = i;
            cell.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(position, item.title);
            });
            addView(cell);
        }
    }
}
