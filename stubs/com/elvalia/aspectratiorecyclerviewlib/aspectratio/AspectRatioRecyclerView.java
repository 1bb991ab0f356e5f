// Stand-in for the aspect-ratio list library's list (com.elvalia.aspectratiorecyclerviewlib, not
// served): a horizontal list of ratios, one chosen at a time (free to begin with).
package com.elvalia.aspectratiorecyclerviewlib.aspectratio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.elvalia.aspectratiorecyclerviewlib.databinding.ItemAspectRatioBinding;

public class AspectRatioRecyclerView extends RecyclerView {
    public interface OnItemSelectedListener {
        void onItemSelected(AspectRatio aspectRatio);
    }

    private AspectRatio selected = AspectRatio.FREE;
    private OnItemSelectedListener listener;

    public AspectRatioRecyclerView(Context context) {
        this(context, null);
    }

    public AspectRatioRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ItemAspectRatioBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.item_aspect_ratio, parent, false);
                return new Holder(binding);
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                AspectRatio ratio = AspectRatio.values()[position];
                holder.binding.setViewState(new AspectRatioViewState(ratio, ratio == selected));
                holder.binding.executePendingBindings();
                holder.itemView.setOnClickListener(v -> select(ratio));
            }

            @Override
            public int getItemCount() {
                return AspectRatio.values().length;
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public AspectRatio getSelectedAspectRatio() {
        return selected;
    }

    public void select(AspectRatio aspectRatio) {
        selected = aspectRatio;
        getAdapter().notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(aspectRatio);
        }
    }

    static class Holder extends ViewHolder {
        final ItemAspectRatioBinding binding;

        Holder(ItemAspectRatioBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
