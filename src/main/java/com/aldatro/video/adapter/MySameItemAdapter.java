/*
 * Content cells for an AdItemAdapter list of PhotoMovieItem entries. Each cell shows a cover sized
 * from the item's aspect ratio, its title, and a badge for items that are not free. The cover URL
 * is the item's thumbnail or, when that is empty, is built from its preview URL and stored back on
 * the item. Taps are debounced and forwarded to an ItemClickListener, and getPhotoMovieItems
 * returns the content items without the ads mixed into the shared list.
 */
package com.aldatro.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.util.ArrayList;

public class MySameItemAdapter extends AdItemAdapter {

    public static class MyItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, freeBadge;
        public TextView titleView;

        public MyItemViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.textView1);
            freeBadge = itemView.findViewById(R.id.free_text);

        }
    }
    private static final String TAG = "MySameItemAdapter";

    public interface ItemClickListener {
        void onItemClick(PhotoMovieListBean.PhotoMovieItem item);
    }

    private final Context context;
    private final ItemClickListener listener;

    public MySameItemAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    /**
     * Builds the cover URL by appending a fixed query string to the preview video URL.
     */
    private String buildThumbnailUrl(String video) {
        return video + "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast";
    }


    private void onItemClicked(PhotoMovieListBean.PhotoMovieItem item, View view) {
        // Repeated taps within ClickUtils' debounce window are ignored.
        if (cn.forward.androids.utils.ClickUtils.isFastClick())
            return;
        // The tap is forwarded only when the tapped view has a nonzero id.
        if (view.getId() != 0) {
            if (listener != null)
                listener.onItemClick(item);
        }
    }

    @Override
    RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_mysame, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    void bindItemViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // Rows are marked non-recyclable, so each row keeps its sized cover and click listener.
        h.setIsRecyclable(false);
        try {
            if (h instanceof MyItemViewHolder) {

                MyItemViewHolder holder = (MyItemViewHolder) h;
                // Type 0 rows are the non-ad entries. An entry of another type would throw here
                // and be logged by the catch.
                PhotoMovieListBean.PhotoMovieItem item = (PhotoMovieListBean.PhotoMovieItem) getData().get(position);
                ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
                layoutParams.width = this.itemWidth / 2;
                // A ratio of zero or less defaults to 9/16 and is written back to the item. For a
                // width of 500 px that gives a height of 500 / 0.5625 = 888.
                if (item.ratio <= 0)
                    item.ratio = 9f / 16;
                layoutParams.height = (int) (layoutParams.width / item.ratio);
                holder.cover.setLayoutParams(layoutParams);
                holder.titleView.setText("" + item.title);
                // The thumbnail is built once per item and cached on it, so later binds reuse it.
                if(TextUtils.isEmpty(item.thumbnail))
                    item.thumbnail = buildThumbnailUrl(item.preview);
                // Glide loads the image at the cell's exact size and rounds its corners with
                // radius 5.
                com.bumptech.glide.Glide.with(context)
                        .load(item.thumbnail)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(layoutParams.width, layoutParams.height)
                        .apply(new RequestOptions()
                                .transform( new RoundedCornerTransformation( 5))
                                ).into(holder.cover);
                // The badge is hidden when free is greater than 0 and shown for zero or negative
                // values.
                holder.freeBadge.setVisibility(item.free > 0 ? View.GONE : View.VISIBLE);
                holder.itemView.setOnClickListener(v -> onItemClicked(item, v));
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Scans the mixed list and keeps only PhotoMovieItem entries, in order. Ads and other types
     * are skipped.
     */
    public ArrayList<PhotoMovieListBean.PhotoMovieItem> getPhotoMovieItems() {
        ArrayList<PhotoMovieListBean.PhotoMovieItem> items = new ArrayList<>();
        for (Object object : getData()) {
            if (object instanceof PhotoMovieListBean.PhotoMovieItem) {
                items.add((PhotoMovieListBean.PhotoMovieItem) object);
            }
        }
        return items;
    }
}
