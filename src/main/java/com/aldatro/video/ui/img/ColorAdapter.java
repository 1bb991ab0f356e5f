/*
 * Binds each color string to a swatch row for a SignActivity, shows the check mark only on the row
 * at selectedPosition, and gives every row a ColorClickListener that reads this adapter's fields.
 * penColor is fixed at construction and tells that listener whether taps change the pen color or
 * the shadow color.
 */
package com.aldatro.video.ui.img;

import android.content.Context;
import android.graphics.Color;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;

import java.util.List;

class ColorAdapter extends RecyclerAdapter<String> {
    final SignActivity activity;
    final boolean penColor;
    /**
     * -1 matches no row, so no mark shows before the first tap.
     */
    int selectedPosition = -1;

    ColorAdapter(SignActivity activity, Context context, List<String> datas, int[] layoutIds, boolean penColor) {
        super(context, datas, layoutIds);
        this.activity = activity;
        this.penColor = penColor;
    }

    @Override
    protected void convert(final RecyclerViewHelper holder, final String item) {
        holder.setBackgroundColor2(R.id.t_color, Color.parseColor(item));
        holder.setVisible(R.id.selected, holder.getItemPosition() == selectedPosition);
        holder.getConvertView().setOnClickListener(new ColorClickListener(this, holder, item));

    }
}
