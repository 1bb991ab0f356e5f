/*
 * Draws feature cards in the staggered grid. The header card spans both columns at 220dp tall.
 * Each other card is half of the screen width less 30dp, with its height taken from the item's
 * aspect ratio. Previews ending in .pag are downloaded under a hashed name and played in a
 * PAGImageView, and other previews are loaded by Glide into the thumbnail with rounded corners.
 * Taps are throttled and passed to the ItemClickListener, and setItems replaces the whole list at
 * once.
 */
package com.aldatro.video.ui.fragments.AI;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import base.media.app.download.DownloadManager;

import cn.forward.androids.utils.ClickUtils;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.FeatureAIListResponse;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.RoundedCornerTransformation;

import java.util.ArrayList;
import java.util.List;

import org.libpag.PAGFile;
import org.libpag.PAGImageView;

public class AIItemAdapter extends RecyclerView.Adapter<AIItemAdapter.MyItemViewHolder> {
    private static final String TAG = AIItemAdapter.class.getSimpleName();

    /**
     * The adapter's own list; setItems copies into it, so later changes to the caller's list do
     * not reach the grid.
     */
    private final ArrayList<FeatureAIListResponse.FeatureItem> items = new ArrayList<>();
    private final JFTBaseActivity activity;
    /**
     * Width shared by both columns. For example, a screen 1080px wide at density 3 gives 1080 - 90
     * = 990, so each card is 495px wide.
     */
    private final int itemWidth;
    private final ItemClickListener listener;

    /**
     * isFastClick drops taps that come too close together. A view id of 0 is ignored, and any
     * other id forwards the item to the listener.
     */
    private void onItemClick(FeatureAIListResponse.FeatureItem item, View sourceView) {
        if (ClickUtils.isFastClick()) return;
        switch (sourceView.getId()) {
            case 0:
                break;
            default:
                if (listener != null) {
                    listener.onSelect(item);
                }
                break;
        }
    }


    public AIItemAdapter(JFTBaseActivity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        itemWidth = MediaFileUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 30);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Returns 0 for the header and 1 otherwise. onCreateViewHolder ignores the type, so both types
     * inflate item_ai and differ only in how they are bound.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            if (items.get(position).isHeader) {
                return 0;
            }
        }
        return 1;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyItemViewHolder holder, int position) {
        try {
            FeatureAIListResponse.FeatureItem item = items.get(position);

            ViewGroup.LayoutParams layoutParams = holder.imageContainer.getLayoutParams();

            // The cast holds because item views sit in a RecyclerView using
            // StaggeredGridLayoutManager; setting full span here lets a recycled holder switch
            // between header and column width.
            StaggeredGridLayoutManager.LayoutParams layoutParams1 = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (item.isHeader) {
                layoutParams1.setFullSpan((true));
                // Only the header's height is set here; its width keeps whatever value the
                // container params already hold.
                layoutParams.height = DensityUtils.dp2px(activity, 220);

            } else {
                layoutParams1.setFullSpan((false));
                layoutParams.width = itemWidth / 2;
                // A missing or non-positive ratio becomes 9/16 and is written back into the item.
                // For example, a 495px width gives 495 / 0.5625 = 880px of height.
                if (item.ratio <= 0) {
                    item.ratio = 9 / 16f;
                }
                layoutParams.height = (int) (layoutParams.width / item.ratio);
            }
            holder.imageContainer.setLayoutParams(layoutParams);


            holder.titleView.setText(item.title);


            // A null preview throws here; the exception is caught and logged, and the rest of this
            // bind is skipped.
            if (item.preview.endsWith(".pag")) {
                holder.pagView.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.INVISIBLE);
                String downloadDir = FileUtils.getPagsDir();
                // Naming the file by a hash of the URL maps the same URL to the same cached file
                // on every bind.
                String fileName = HashUtils.md5Lower16(item.preview) + ".pag";
                // The tag records which URL this holder now shows. Once the holder is recycled for
                // another item, the tag no longer matches and a late download result is dropped.
                holder.pagView.setTag(item.preview);

                DownloadManager.download(item.preview, downloadDir, fileName, false, false, new DownloadManager.DownloadCallback() {

                    @Override
                    public void onFailure() {

                    }


                    @Override
                    public void onSuccess(String videoPath) {

                        MainThreadHelper.getInstance().runOnMain(() -> {
                            if (!TextUtils.equals(item.preview, (String) holder.pagView.getTag())) {
                                return;
                            }

                            PAGFile composition = (PAGFile) holder.pagView.getComposition();
                            // The path is replaced only when a different file is loaded, so
                            // rebinding the same item does not restart playback.
                            if (composition == null || !TextUtils.equals(videoPath, composition.path())) {
                                holder.pagView.setPath(videoPath);
                                holder.pagView.setRepeatCount(0);
                                holder.pagView.play();
                            }

                        });

                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            } else {
                // Clearing the tag makes any PAG download still pending for this holder a no-op
                // once it finishes.
                holder.pagView.setTag(null);
                holder.pagView.setVisibility(View.INVISIBLE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(item.preview)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(layoutParams.width, layoutParams.height)
                        .apply(new RequestOptions().transform(new RoundedCornerTransformation(5)))
                        .into(holder.thumbnail);
            }

            // The listener is set again on every bind so that it captures the item now at this
            // position.
            holder.itemView.setOnClickListener(v -> onItemClick(item, v));
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    public static class MyItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public FrameLayout imageContainer;
        public ImageView thumbnail;
        public TextView titleView;
        public PAGImageView pagView;


        public MyItemViewHolder(@NonNull View itemView) {
            super(itemView);

            frameLayout = (FrameLayout) itemView.findViewById(R.id.container2);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.container);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            pagView = (PAGImageView) itemView.findViewById(R.id.pagView);
            pagView.setScaleMode(3);

        }
    }


    public interface ItemClickListener {
        void onSelect(FeatureAIListResponse.FeatureItem item);
    }


    @NonNull
    @Override
    public MyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_ai, parent, false));
    }


    /**
     * Copies the given items and redraws every row, since no per-item change notification is sent.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<FeatureAIListResponse.FeatureItem> featureItems) {

        AIItemAdapter.this.items.clear();
        AIItemAdapter.this.items.addAll(featureItems);

        AIItemAdapter.this.notifyDataSetChanged();
    }


}
