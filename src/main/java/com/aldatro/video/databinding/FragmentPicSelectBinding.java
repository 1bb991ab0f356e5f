/*
 * Binds a LinearLayout-rooted layout holding a RecyclerPreloadView from com.luck.picture.lib, a
 * FrameLayout and four TextViews. inflate builds the tree and passes its root to bind. bind
 * resolves all six children by id before the private constructor runs, so a constructed binding
 * never carries a null view.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;

public final class FragmentPicSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerPreloadView pictureList;

  @NonNull
  public final FrameLayout rl1Layout;

  @NonNull
  public final TextView allText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView picText;

  @NonNull
  public final TextView videoText;

  private FragmentPicSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerPreloadView pictureList, @NonNull FrameLayout rl1Layout,
      @NonNull TextView allText, @NonNull TextView emptyText, @NonNull TextView picText,
      @NonNull TextView videoText) {
    this.rootView = rootView;
    this.pictureList = pictureList;
    this.rl1Layout = rl1Layout;
    this.allText = allText;
    this.emptyText = emptyText;
    this.picText = picText;
    this.videoText = videoText;
  }

  /**
   * Returns the root captured by bind, narrowed to LinearLayout as the cast in bind guarantees.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPicSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPicSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the layout; addView below attaches it when asked, and
    // bind always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_pic_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPicSelectBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in declared order, picture_recycler first and tv_video last. If tv_pic
    // is missing, picture_recycler, rl_1, tv_all and tv_empty are found, id is left at
    // R.id.tv_pic, tv_video is never searched, and the exception reports tv_pic.
    missingId: {
      id = R.id.picture_recycler;
      RecyclerPreloadView pictureList = ViewBindings.findChildViewById(rootView, id);
      if (pictureList == null) {
        break missingId;
      }

      id = R.id.rl_1;
      FrameLayout rl1Layout = ViewBindings.findChildViewById(rootView, id);
      if (rl1Layout == null) {
        break missingId;
      }

      id = R.id.tv_all;
      TextView allText = ViewBindings.findChildViewById(rootView, id);
      if (allText == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.tv_pic;
      TextView picText = ViewBindings.findChildViewById(rootView, id);
      if (picText == null) {
        break missingId;
      }

      id = R.id.tv_video;
      TextView videoText = ViewBindings.findChildViewById(rootView, id);
      if (videoText == null) {
        break missingId;
      }

      return new FragmentPicSelectBinding((LinearLayout) rootView, pictureList, rl1Layout, allText,
          emptyText, picText, videoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the readable resource name, so the absent view can be
    // identified from the message alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
