package com.aldatro.video.ui.img.helper;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.aldatro.video.R;
import com.aldatro.video.model.VevFilterBean;
import com.aldatro.video.utils.ColorPresets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The picture editor's colour-matrix presets: the original (identity) matrix followed by the
 * user's own filters saved by UserFilterActivity under "vev_filters". A tap hands the preset's
 * filter to the callback.
 */
public class DefaultFilterAdapter<T extends Activity> {

    public interface FilterSelectedCallback {
        void onFilterSelected(ColorMatrixColorFilter filter);
    }

    private final T activity;
    private final FilterSelectedCallback callback;
    private final List<Map.Entry<String, float[]>> presets = new ArrayList<>();
    private RecyclerAdapter<Map.Entry<String, float[]>> adapter;
    private int selected = 0;

    public DefaultFilterAdapter(T activity, GPUImageView gpuImageView, FilterSelectedCallback callback) {
        this.activity = activity;
        this.callback = callback;
        VevFilterBean saved = DataCache.getInstance().getObject("vev_filters", VevFilterBean.class);
        setPresets(saved == null ? null : saved.filters);
    }

    private void setPresets(LinkedHashMap<String, float[]> filters) {
        presets.clear();
        LinkedHashMap<String, float[]> all = new LinkedHashMap<>();
        all.put(activity.getString(R.string.img_filter_original), ColorPresets.DEFAULT_MATRIX);
        if (filters != null) {
            all.putAll(filters);
        }
        presets.addAll(all.entrySet());
        if (selected >= presets.size()) {
            selected = 0;
        }
    }

    /** Shows the presets in the list, horizontally. */
    public void bindRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<Map.Entry<String, float[]>>(activity, presets, R.layout.action_edit_layout) {
            @Override
            protected void convert(RecyclerViewHelper holder, Map.Entry<String, float[]> preset) {
                final int position = holder.getPosition();
                holder.setText(R.id.tvName, preset.getKey());
                ImageView thumb = holder.getView(R.id.ivImage);
                thumb.setImageResource(R.drawable.placeholder);
                thumb.setColorFilter(filterOf(preset.getValue()));
                thumb.setSelected(position == selected);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected = position;
                        callback.onFilterSelected(filterOf(presets.get(position).getValue()));
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private static ColorMatrixColorFilter filterOf(float[] values) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(values);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Back to the original preset (the screen has reset the picture to it). */
    public void refresh() {
        selected = 0;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The user's saved filters, after the original preset. */
    public void setFilters(LinkedHashMap<String, float[]> filters) {
        setPresets(filters);
        if (adapter != null) {
            adapter.setData(presets);
        }
    }
}
