/*
 * Binds the activity_preview layout, whose root must be a LinearLayout, to a video preview view, a
 * cover timeline layout and the RelativeLayout around the video. inflate builds the tree,
 * optionally adds it to a parent, then calls bind, which can also take a tree inflated elsewhere.
 * layout_slide is optional: it is bound through LayoutPreviewSlideBinding when present and left
 * null otherwise. The other three views are required, and bind reports the first one missing by
 * resource name.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.CoverTimelineLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null whenever bind found no layout_slide view under the root, so callers must check it before
   * use.
   */
  @Nullable
  public final LayoutPreviewSlideBinding layoutSlide;

  @NonNull
  public final VideoPreviewView liveWindow;

  /**
   * Bound from the id mTimeLineEditorLayout, which does not match the field name.
   */
  @NonNull
  public final CoverTimelineLayout timeLineEditorLayout;

  @NonNull
  public final RelativeLayout rlVideo;

  private ActivityPreviewBinding(@NonNull LinearLayout rootView,
      @Nullable LayoutPreviewSlideBinding layoutSlide, @NonNull VideoPreviewView liveWindow,
      @NonNull CoverTimelineLayout timeLineEditorLayout, @NonNull RelativeLayout rlVideo) {
    this.rootView = rootView;
    this.layoutSlide = layoutSlide;
    this.liveWindow = liveWindow;
    this.timeLineEditorLayout = timeLineEditorLayout;
    this.rlVideo = rlVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies LayoutParams; attachToParent true with a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // The slide layout is optional; every other view must be present.
    int id;
    missingId: {
      // Uses R.id.layout_slide directly instead of assigning id, so an absent slide view can never
      // be the one the error message names.
      View layoutSlide = ViewBindings.findChildViewById(rootView, R.id.layout_slide);
      LayoutPreviewSlideBinding binding_layoutSlide;
      if (layoutSlide != null) {
        // Any exception from this nested bind propagates out of this method unchanged.
        binding_layoutSlide = LayoutPreviewSlideBinding.bind(layoutSlide);
      } else {
        binding_layoutSlide = null;
      }

      id = R.id.liveWindow;
      VideoPreviewView liveWindow = ViewBindings.findChildViewById(rootView, id);
      if (liveWindow == null) {
        break missingId;
      }

      id = R.id.mTimeLineEditorLayout;
      CoverTimelineLayout timeLineEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLineEditorLayout == null) {
        break missingId;
      }

      id = R.id.rl_video;
      RelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the tree does not start with a LinearLayout.
      return new ActivityPreviewBinding((LinearLayout) rootView, binding_layoutSlide, liveWindow,
          timeLineEditorLayout, rlVideo);
    }
    // id holds whichever of liveWindow, mTimeLineEditorLayout and rl_video failed first, checked
    // in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
