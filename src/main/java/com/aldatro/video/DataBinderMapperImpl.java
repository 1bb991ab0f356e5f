/*
 * Maps data-binding layout tags and BR ids for this module, and passes other lookups to the three
 * mappers that collectDependencies returns. The layout table and the tag map are both empty. So
 * getLayoutId returns 0 for every tag, and both getDataBinder overloads return null, leaving the
 * other mappers to create bindings. convertBrIdToString reads a fixed table with two entries.
 */
package com.aldatro.video;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Starts empty. SparseIntArray.get returns 0 for a missing key, so the tag checks below cannot
   * fire while it stays empty.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds new mapper instances. The capacity of 3 matches the adds that follow.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.elvalia.aspectratiorecyclerviewlib.DataBinderMapperImpl());
    result.add(new com.elvalia.croppylib.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Any id other than 0 or 1 yields null.
    return BrIdLookup.KEYS.get(id);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout registered with a value above 0 must have a tagged root view. An untagged view
    // throws instead of returning null.
    if (LAYOUT_IDS.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LayoutIdLookup.KEYS.get(tag);
    // This avoids unboxing a null for an unknown tag; such a tag maps to 0, like a null tag.
    return layoutId != null ? layoutId : 0;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first view's tag is checked. A null or empty array skips the check and returns
    // null.
    if (views != null && views.length != 0 && LAYOUT_IDS.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  private abstract static class LayoutIdLookup {
    static final HashMap<String, Integer> KEYS = new HashMap<String, Integer>(0);
  }

  private abstract static class BrIdLookup {
    static final SparseArray<String> KEYS = new SparseArray<String>(2);

    static {
      KEYS.put(0, "_all");
      KEYS.put(1, "viewState");
    }
  }
}
