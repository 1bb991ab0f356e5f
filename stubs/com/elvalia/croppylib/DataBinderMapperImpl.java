// Stand-in for the data-binding mapper that the data-binding compiler generates for the Croppy
// library module (com.elvalia.croppylib, not served): it maps the library's two bound layouts to
// their binding classes.
package com.elvalia.croppylib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.croppylib.databinding.ActivityCroppyBindingImpl;
import com.elvalia.croppylib.databinding.FragmentImageCropBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYCROPPY = 1;
    private static final int LAYOUT_FRAGMENTIMAGECROP = 2;
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);
    private static final HashMap<String, Integer> TAGS = new HashMap<>(2);
    private static final SparseArray<String> BR_KEYS = new SparseArray<>(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_croppy, LAYOUT_ACTIVITYCROPPY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_image_crop, LAYOUT_FRAGMENTIMAGECROP);
        TAGS.put("layout/activity_croppy_0", R.layout.activity_croppy);
        TAGS.put("layout/fragment_image_crop_0", R.layout.fragment_image_crop);
        BR_KEYS.put(BR._all, "_all");
        BR_KEYS.put(BR.viewState, "viewState");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case LAYOUT_ACTIVITYCROPPY:
                if ("layout/activity_croppy_0".equals(tag)) {
                    return new ActivityCroppyBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_croppy is invalid. Received: " + tag);
            case LAYOUT_FRAGMENTIMAGECROP:
                if ("layout/fragment_image_crop_0".equals(tag)) {
                    return new FragmentImageCropBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_image_crop is invalid. Received: " + tag);
            default:
                return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : TAGS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BR_KEYS.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.elvalia.aspectratiorecyclerviewlib.DataBinderMapperImpl());
        return result;
    }
}
