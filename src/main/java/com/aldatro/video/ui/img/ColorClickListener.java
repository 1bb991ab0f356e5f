/*
 * Handles a tap on one color row of a ColorAdapter. It records the row's position as the adapter's
 * selection. It then either sets the parsed color as linePath's pen color, or sets it as the
 * shadow color and reapplies the shadow layer. Finally it redraws the list so the check mark moves
 * to the tapped row.
 */
package com.aldatro.video.ui.img;

import android.graphics.Color;
import android.view.View;

import com.base.basemodule.baseadapter.RecyclerViewHelper;

class ColorClickListener implements View.OnClickListener {
    final ColorAdapter adapter;
    final RecyclerViewHelper holder;
    final String color;

    ColorClickListener(ColorAdapter adapter, RecyclerViewHelper holder, String color) {
        this.adapter = adapter;
        this.holder = holder;
        this.color = color;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedPosition = holder.getItemPosition();
        if (adapter.penColor) {
            adapter.activity.linePath.setPenColor(Color.parseColor(color));
            adapter.selectedPosition = holder.getItemPosition();
            adapter.notifyDataSetChanged();
        } else {
            adapter.activity.linePath.setShadowColor(Color.parseColor(color));
            adapter.activity.linePath.applyShadowLayer();
        }
        adapter.notifyDataSetChanged();
    }
}
