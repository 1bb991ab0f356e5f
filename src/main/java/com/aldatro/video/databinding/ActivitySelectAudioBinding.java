/*
 * Maps the activity_select_audio layout to a RelativeLayout root, a ViewPager and a
 * SmartTabLayout. The inflate overloads delegate to bind, which constructs the binding only when
 * both views are found.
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

public final class ActivitySelectAudioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final SmartTabLayout viewPagerTab;

  /**
   * Called only by bind once both lookups have succeeded.
   */
  private ActivitySelectAudioBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager viewPager, @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then calls addView by hand if asked; a true attachToParent needs a
   * non-null parent.
   */
  @NonNull
  public static ActivitySelectAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up viewpager and then viewpagertab. If viewpager is missing, the second lookup never
   * runs and the message names viewpager. rootView must be a RelativeLayout for the final cast.
   */
  @NonNull
  public static ActivitySelectAudioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.viewpager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewpagertab;
      SmartTabLayout viewPagerTab = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTab == null) {
        break missingId;
      }

      return new ActivitySelectAudioBinding((RelativeLayout) rootView, viewPager, viewPagerTab);
    }
    // Turns the failed id into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
