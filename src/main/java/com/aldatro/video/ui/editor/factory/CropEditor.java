package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.lansosdk.videoeditor.oldVersion.FilterLibrary;
import com.lansosdk.videoeditor.oldVersion.FilterList;

/** The filter panel of a clip: the built-in filters; the first one takes the filter off. */
public class CropEditor extends EditorCallback {
    public interface CropListener {
    }

    public CropEditor(Activity activity, LSOEditPlayer player, CropListener listener) {
        super(activity, player);
    }

    public void show(LSOLayer layer, ViewGroup container) {
        if (layer == null) {
            return;
        }
        FilterList filters = FilterLibrary.getFilterList();
        LinearLayout panel = newPanel(container);
        LinearLayout items = row(panel);
        for (int i = 0; i < filters.names.size(); i++) {
            FilterLibrary.FilterType type = filters.filters.get(i);
            button(items, filters.names.get(i), v -> {
                if (type == FilterLibrary.FilterType.NONE) {
                    layer.removeAllFilter();
                } else {
                    layer.setFilter(FilterLibrary.getFilterObject(activity, type));
                }
            });
        }
        button(panel, "完成", v -> hidePanel());
    }
}
