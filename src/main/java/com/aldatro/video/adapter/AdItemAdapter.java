/*
 * Base RecyclerView adapter for a list that mixes content items and native express ads in one
 * Object list. Ad entries report view type 5 and get an ad holder here. All other entries are type
 * 0, and subclasses create and bind them through createItemViewHolder and bindItemViewHolder.
 * addAds inserts ads, and they are removed again when the user dislikes one or taps its more
 * button. Each change to the list is followed by a full refresh.
 */
package com.aldatro.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressLint("NotifyDataSetChanged")
public abstract class AdItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdItemAdapter";
    private Map<AdHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<>();
    /**
     * Holds both content objects and TTNativeExpressAd instances. getData returns this same list,
     * so subclasses index it with adapter positions.
     */
    private List<Object> data = new ArrayList<>();

    private Context context;
    protected int itemWidth;

    public AdItemAdapter(Context context) {
        this.context = context;
        // Screen width minus 40dp. Ad containers and subclass cells both use half of it.
        itemWidth = (DimensionUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 40.0F));
    }

    private void bindAdView(AdHolder holder, TTNativeExpressAd ad) {
        View adView = ad.getExpressAdView();
        if (adView == null)
            return;
        ViewGroup.LayoutParams params = holder.adContainer.getLayoutParams();
        // The ad container is half the item width with a 16:9 portrait height: for an itemWidth of
        // 1000 px it is 500x888 (500*16/9, rounded down).
        params.width = itemWidth / 2;
        params.height = params.width * 16 / 9;
        holder.adContainer.setLayoutParams(params);
        holder.adContainer.removeAllViews();
        // A view can have only one parent, so an ad view still attached elsewhere is detached
        // before being added here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params.width, params.height);
        layoutParams.gravity = Gravity.CENTER;
        holder.adContainer.addView(adView, layoutParams);
        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // The ad is removed by object, not index, so the right entry goes even if
                // positions changed after binding.
                data.remove(ad);
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Removes by index. The index is the bind-time position captured in the more button's
     * listener.
     */
    private void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    private void onAdDislikeClick(int position, View view) {
        MainThreadHelper.getInstance().runOnMain(() -> removeItem(position));
    }

    private static class AdExpressHolder extends AdHolder {
        public AdExpressHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adContainer);
            moreButton = itemView.findViewById(R.id.more);
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {


        public AdHolder(View itemView) {
            super(itemView);
        }

        ViewGroup adContainer;
        View moreButton;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void appendData(List<?> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public List<?> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Only TTNativeExpressAd entries get type 5. Everything else is 0.
        if (data != null) {
            if (data.get(position) instanceof TTNativeExpressAd)
                return 5;
            return 0;
        } else
            return super.getItemViewType(position);
    }

    public void addAds(List<TTNativeExpressAd> ads) {

        if (ads == null || ads.isEmpty())
            return;
        // Ads go in at index 7 when the list has 8 to 29 items, otherwise at the end. With 20
        // items the ads take positions from 7 on and the former item 7 moves after them. With 7 or
        // 30 items they are appended.
        if (data.size() < 30 && data.size() > 7) {
            data.addAll(7, ads);
        } else {
            data.addAll(ads);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Type 0 rows go to the subclass. Other types are bound only when the holder is an
        // AdExpressHolder, and failures are logged.
        if (getItemViewType(position) == 0) {
            bindItemViewHolder(holder, position);
            return;
        }
        try {
            if (holder instanceof AdExpressHolder) {

                TTNativeExpressAd ad = (TTNativeExpressAd) data.get(position);
                AdExpressHolder itemHolder = (AdExpressHolder) holder;
                bindAdView(itemHolder, ad);
                itemHolder.moreButton.setOnClickListener(v -> onAdDislikeClick(position, v));
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 5 is passed to the subclass.
        if(viewType != 5)
            return createItemViewHolder(parent, viewType);
        return new AdExpressHolder(LayoutInflater.from(context).inflate(R.layout.item_ad_express, parent, false));
    }

    abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);
    abstract void bindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    /**
     * Replaces the contents in place, so the reference returned by getData stays current.
     */
    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }
}
