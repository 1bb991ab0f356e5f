/*
 * Lists text-video templates as cards, each one half of the screen width minus 24 dp, with a
 * title, a rounded thumbnail, an optional style tag and a selection mark. setItems copies the
 * given list into the adapter's own list, and setSelectedItem marks one card by id; both redraw
 * every card. A tap on a card goes to OnItemClickListener2 unless it comes too soon after the
 * previous tap.
 */
package com.aldatro.video.ui.TextVideo;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.forward.androids.utils.ClickUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.TextVideo;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.util.ArrayList;
import java.util.List;

public class TextVideoTemplateAdapter extends RecyclerView.Adapter<TextVideoTemplateAdapter.MyItemViewHolder> {
    private static final String TAG = "TextVideoTemplateAdapter";
    private final ArrayList<TextVideo.Item> items = new ArrayList<>();
    private final JFTBaseActivity activity;
    private final int itemWidth;
    private TextVideo.Item selectedItem;
    private OnItemClickListener2 listener;

    public TextVideoTemplateAdapter(JFTBaseActivity activity, TextVideoTemplateAdapter.OnItemClickListener2 listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        // Screen width less 24 dp; each card takes half of it.
        this.itemWidth = MediaFileUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 24.0F);
    }

    public void setSelectedItem(TextVideo.Item selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    private void handleItemClick(TextVideo.Item item, View view) {
        // Rapid repeated taps are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            default:
                if (listener != null) {
                    listener.onItemClick(item);
                }
                break;
            // A view with id 0 is ignored; every other view notifies the listener.
            case 0:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyItemViewHolder holder, int position) {
        try {
            TextVideo.Item item = items.get(position);
            ViewGroup.LayoutParams viewLayoutParams = holder.container.getLayoutParams();
            int oriWidth = (itemWidth) / 2;
            viewLayoutParams.width = oriWidth;
            if (item.ratio <= 0) {
                // A zero or negative ratio falls back to 9:16 and is written back into the item.
                item.ratio = 9 / 16.f;
            }
            float pending = DensityUtils.dpToPx(activity, 20.0F);
            float pendingH = DensityUtils.dpToPx(activity, 40.0F);
            // Height is the image width divided by the ratio, plus 40 dp. For example, at 3 px per
            // dp with a 528 px card: (528 - 60) / 0.5625 = 832, plus 120 gives 952 px.
            viewLayoutParams.height = (int) (((int) ((viewLayoutParams.width - pending) / item.ratio)) + pendingH);
            holder.container.setLayoutParams(viewLayoutParams);
            holder.titleView.setText(item.title);
            // Shown only when the style equals the auto-resource constant; a null style throws,
            // and the catch below skips the rest of the binding.
            holder.styleTag.setVisibility(item.style.equals(TextVideo.autoResource) ? View.VISIBLE : View.INVISIBLE);
            // With no selection the indicator is hidden, so a recycled holder does not keep its
            // previous visibility.
            if (selectedItem != null) {
                holder.selectedIndicator.setVisibility(selectedItem.id.equals(item.id) ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
            }
            // The thumbnail is decoded at the card size, and both the original and transformed
            // images are cached on disk.
            Glide.with(activity).load(item.thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).override(viewLayoutParams.width, viewLayoutParams.height).apply(new RequestOptions().transform(new RoundedCornerTransformation(5))).into(holder.thumbnail);
            // The listener captures this position's item, so a recycled holder reports the item it
            // was last bound to.
            holder.itemView.setOnClickListener(v -> {
                handleItemClick(item, v);
            });
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    @NonNull
    @Override
    public MyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_text_templates, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<TextVideo.Item> items) {
        // Copies the entries instead of keeping the caller's list, so later changes to that list
        // are not seen until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener2 {
        void onItemClick(TextVideo.Item item);
    }

    public static class MyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbnail;
        public LinearLayout container;
        public ImageView selectedIndicator;
        public TextView styleTag;

        /**
         * Looks up the card's views once per holder so binding does not search the layout again.
         */
        public MyItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.editPageItemlayout);
            thumbnail = itemView.findViewById(R.id.img_resource_content);
            selectedIndicator = itemView.findViewById(R.id.img_resource_choose);
            titleView = itemView.findViewById(R.id.tv_topic_video);
            styleTag = itemView.findViewById(R.id.tv_resource_tag);
        }
    }
}
