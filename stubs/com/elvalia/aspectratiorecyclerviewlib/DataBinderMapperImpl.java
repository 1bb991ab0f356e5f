// Stand-in for the data-binding mapper that the data-binding compiler generates for the aspect-ratio
// list library module (com.elvalia.aspectratiorecyclerviewlib, not served): it maps the item layout
// to its binding class.
package com.elvalia.aspectratiorecyclerviewlib;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldatro.video.R;
import com.elvalia.aspectratiorecyclerviewlib.databinding.ItemAspectRatioBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseArray<String> BR_KEYS = new SparseArray<>(2);

    static {
        BR_KEYS.put(0, "_all");
        BR_KEYS.put(AspectRatioBR.aspectRatio, "aspectRatio");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.item_aspect_ratio) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if ("layout/item_aspect_ratio_0".equals(tag)) {
            return new ItemAspectRatioBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_aspect_ratio is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/item_aspect_ratio_0".equals(tag) ? R.layout.item_aspect_ratio : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BR_KEYS.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
