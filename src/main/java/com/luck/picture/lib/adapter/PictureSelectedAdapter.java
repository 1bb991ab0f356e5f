/*
 * Shows a fixed row of slots, one per string in timeUs, each either empty or holding one selected
 * LocalMedia. realData maps each key to its media or to null and keeps key order, and binding
 * reads slot position through timeUs[position]. replaceAll syncs the slots with a new selection
 * list and numbers each media by its slot. The delete button on a filled slot empties it, drops
 * the media from selectData and reports the remaining list through IPicSelectedCallback.delete.
 * Each cell also shows a label made from its key with letters removed.
 */
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PictureSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Slot keys in display order; position i in the list binds timeUs[i].
     */
    private String timeUs[];
    private List<LocalMedia> selectData;
    private Context context;
    private boolean showTimeUs = true;
    private IPicSelectedCallback iPicSelectedCallback;

    /**
     * Keyed by timeUs entries in insertion order; a null value marks an empty slot. Duplicate
     * strings in timeUs share one entry.
     */
    private LinkedHashMap<String, LocalMedia> realData = new LinkedHashMap<>();

    public PictureSelectedAdapter(Context context, String timeUs[], boolean showTimeUs, IPicSelectedCallback iPicSelectedCallback) {
        this.context = context;
        this.selectData = new ArrayList<>();
        // A null array gives zero slots, so the adapter shows nothing.
        timeUs = timeUs == null ? new String[0] : timeUs;
        this.showTimeUs = showTimeUs;
        this.timeUs = timeUs;
        this.iPicSelectedCallback = iPicSelectedCallback;
        // Every slot starts empty, in array order, so map iteration order matches timeUs order.
        for (String key : timeUs) {
            realData.put(key, null);
        }
    }

    /**
     * Formats f to i decimal places with String.format in the default locale. For example, 3.1f
     * with i = 2 gives "3.10". Zero returns "0.00" whatever i is.
     */
    public static String getStringByFloatFloor(float f, int i) {
        if (f != 0.0f) {
            return String.format("%." + i + "f", f);
        }
        return "0.00";
    }

    @Override
    public int getItemCount() {
        // Counts distinct keys, not the length of timeUs.
        return realData.size();
    }

    public boolean needShowTimeUs() {
        return showTimeUs;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            ViewHolder viewHolder = (ViewHolder) holder;
            String key = timeUs[position];
            LocalMedia media = realData.get(key);
            if (media == null) {
                // An empty slot shows the add icon. INVISIBLE keeps the delete button's space, so
                // all cells keep the same layout.
                viewHolder.ivPicture.setImageResource(R.drawable.icon_image_add_2);
                viewHolder.ivDelete.setVisibility(View.INVISIBLE);
            } else {
                ImageEngine imageEngine = PictureSelectionConfig.imageEngine;
                // Image loading depends on the shared static engine; without one, the view keeps
                // its previous image.
                if (imageEngine != null) {
                    imageEngine.loadGridImage(context, media.getRealPath(), viewHolder.ivPicture);
                }
                viewHolder.ivDelete.setVisibility(View.VISIBLE);
                // The key is stored on the view so the click handler finds the slot from the view
                // itself rather than from a captured position.
                viewHolder.ivDelete.setTag(timeUs[position]);
                //点击删除图片
                viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String key = (String) v.getTag();
                            LocalMedia media = realData.get(key);
                            if (media != null) {
                                // The cleared media is marked unselected with -1. Other media keep
                                // their numbers here; renumbering happens only in replaceAll.
                                media.setSelectPosition(-1);
                            }
                            selectData.remove(media);
                            //移除所选
                            realData.put(key, null);
                            if (iPicSelectedCallback != null) {
                                iPicSelectedCallback.delete(selectData);
                            }
                            // Full refresh so the emptied slot rebinds to the add icon.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (showTimeUs) {
                viewHolder.tvTimeUs.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvTimeUs.setVisibility(View.GONE);
            }
            // The label is the key with ASCII letters stripped, parsed and shown with two
            // decimals. For example, "1.5s" becomes 1.5 and then "1.50". A parse failure is caught
            // below and leaves the text unchanged.
            viewHolder.tvTimeUs.setText(getStringByFloatFloor(Float.parseFloat(timeUs[position].replaceAll("[a-zA-Z]", "")), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.picture_image_grid_item_selected, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * 如果有变更数据则重写数据
     */
    public void replaceAll(List<LocalMedia> selectData) {
        try {
            // A null list is treated as no selection, so every slot is cleared.
            selectData = selectData == null ? new ArrayList<>() : selectData;
            this.selectData = selectData;
            // A live view of the map's values, so the contains check below sees slots cleared and
            // filled during this call.
            Collection<LocalMedia> values = realData.values();
            //如果用户在相册中取消所选
            for (Map.Entry<String, LocalMedia> entry : realData.entrySet()) {
                if (!selectData.contains(entry.getValue())) {
                    if (entry.getValue() != null) {
                        entry.getValue().setSelectPosition(-1);
                    }
                    entry.setValue(null);
                }
            }
            //如果用户在相册中选择
            for (LocalMedia localMedia : selectData) {
                // Media already in a slot keep it. Because the view is live, a media listed twice
                // is placed only once.
                if (values.contains(localMedia)) {
                    continue;
                }
                // New media take the first empty slot. If no slot is empty, the media is not
                // shown.
                for (Map.Entry<String, LocalMedia> entry : realData.entrySet()) {
                    if (entry.getValue() == null) {
                        entry.setValue(localMedia);
                        break;
                    }
                }
            }
            //设置角标（按槽位序号）
            int index = 1;
            // index counts every slot, empty or not, so the number equals slot order. For example,
            // slots m4, empty, m3 get 1 and 3.
            for (Map.Entry<String, LocalMedia> entry : realData.entrySet()) {
                LocalMedia media = entry.getValue();
                if (media != null) {
                    media.setSelectPosition(index);
                }
                index++;
            }
            notifyDataSetChanged();
            if (iPicSelectedCallback != null) {
                iPicSelectedCallback.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host react to slot changes: delete receives selectData after a removal, and refresh
     * follows each replaceAll.
     */
    public interface IPicSelectedCallback {
        //删除所选图片
        void delete(List<LocalMedia> selectData);

        //刷新
        void refresh();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeUs;
        RoundAngleImageView ivPicture;
        View ivDelete;
        View contentView;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            ivPicture = itemView.findViewById(R.id.iv_img);
            tvTimeUs = itemView.findViewById(R.id.tv_timeUs);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
