/*
 * Binds the activity_select_same layout, a RelativeLayout root holding a ViewPager and a
 * SmartTabLayout, to one object with typed fields. Both inflate overloads end in bind, which
 * checks viewpager first and viewpagertab second. The first id found missing is the one named in
 * the thrown NullPointerException.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public final class ActivitySelectSameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final SmartTabLayout pagerTabs;

  private ActivitySelectSameBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager pager,
      @NonNull SmartTabLayout pagerTabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.pagerTabs = pagerTabs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectSameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectSameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_same, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectSameBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.viewpager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // id is overwritten only after the pager was found, so if both views are absent the break
      // leaves R.id.viewpager in id and only viewpager is reported.
      id = R.id.viewpagertab;
      SmartTabLayout pagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (pagerTabs == null) {
        break missingId;
      }

      // The cast runs only after both children were found; a root of any type other than
      // RelativeLayout throws ClassCastException here instead of the missing-view error.
      return new ActivitySelectSameBinding((RelativeLayout) rootView, pager, pagerTabs);
    }
    // getResourceName turns the int id into a name of the form package:id/viewpagertab for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
