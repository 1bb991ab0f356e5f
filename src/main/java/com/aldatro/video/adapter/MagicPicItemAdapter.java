/*
 * Shows a grid of locally selected media thumbnails, marks selected ones with a check icon and
 * reports taps and long presses to an ItemActionListener. The adapter keeps its own copy of the
 * items, filled by the constructor and replaced by setItems. Each row carries its item in the view
 * tag, so the click handlers read the item from the tapped view rather than from a position.
 */
package com.aldatro.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.app.AppContextHolder;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.R;
import com.aldatro.video.model.CacheSelectedLocalMedia;

import java.util.ArrayList;
import java.util.List;

public class MagicPicItemAdapter extends RecyclerView.Adapter<MagicPicItemAdapter.MyItemViewHolder> {
    private static final String TAG = "MagicPicItemAdapter";
    private Context context;
    /**
     * Private copy: later changes to the caller's list show only after setItems.
     */
    private ArrayList<CacheSelectedLocalMedia.ItemMedia> items = new ArrayList<>();
    private int selectedCount = 0;
    private ItemActionListener listener;

    public MagicPicItemAdapter(Context context, List<CacheSelectedLocalMedia.ItemMedia> items, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns true even when the listener is null or throws, so the long press is always consumed
     * and no normal click follows it.
     */
    private boolean handleLongClick(View view) {
        try {
            if (listener != null) {
                listener.onItemLongClick((CacheSelectedLocalMedia.ItemMedia) view.getTag());
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyItemViewHolder holder, int position) {
        // Holders are marked non-recyclable, so each bound row keeps its own views.
        holder.setIsRecyclable(false);
        try {
            CacheSelectedLocalMedia.ItemMedia item = items.get(position);
            // The placeholder and error images are both the transparent drawable.
            ImageLoader.loadImageWithSize(AppContextHolder.appContext, holder.thumbnail, item.filePath, R.drawable.transparent, R.drawable.transparent);
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
            holder.checkIcon.setVisibility(!item.selected ? View.INVISIBLE : View.VISIBLE);
            // Both click listeners cast this tag back to an ItemMedia.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exceptions from the listener are caught and logged so they do not leave the
                    // click handler.
                    try {
                        if (listener != null) {
                            listener.onItemClick((CacheSelectedLocalMedia.ItemMedia) view.getTag());
                        }
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(view -> handleLongClick(view));

        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @NonNull
    @Override
    public MyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_magic_pic, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<CacheSelectedLocalMedia.ItemMedia> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface ItemActionListener {
        void onItemClick(CacheSelectedLocalMedia.ItemMedia item);

        void onItemLongClick(CacheSelectedLocalMedia.ItemMedia item);
    }

    public static class MyItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View checkIcon;

        public MyItemViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.checkIcon);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
