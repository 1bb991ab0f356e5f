package com.aldatro.video.ui.edit.helper.Speed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of curve speed presets: icon and label, the selected one framed; the selected preset
 * that has a curve shows its edit hint.
 */
public class CurveSpeedViewAdapter extends RecyclerView.Adapter<CurveSpeedViewAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<SpeedOption> data = new ArrayList<>();
    private int selectedPosition = 0;
    private OnItemClickListener onItemClickListener;

    public CurveSpeedViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SpeedOption> options) {
        data.clear();
        if (options != null) {
            data.addAll(options);
        }
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtils.dpToPx(context, 6);
        item.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        int size = DensityUtils.dpToPx(context, 48);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(11);
        item.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView hint = new TextView(context);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(9);
        item.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(item, icon, label, hint);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SpeedOption option = data.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageDrawable(option.icon);
        holder.icon.setBackgroundResource(selected ? R.drawable.activity_speed_curve_item_selected_bg : 0);
        holder.label.setText(option.getLabel());
        holder.hint.setText(option.hint);
        holder.hint.setVisibility(selected && position != 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView hint;

        Holder(View itemView, ImageView icon, TextView label, TextView hint) {
            super(itemView);
            this.icon = icon;
            this.label = label;
            this.hint = hint;
        }
    }
}
