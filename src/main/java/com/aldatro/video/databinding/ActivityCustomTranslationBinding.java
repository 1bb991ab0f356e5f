/*
 * Binds the activity_custom_translation layout: a LinearLayout root holding two SimpleSliderView
 * controls and a RecyclerView. inflate creates the root and passes it to bind. bind looks the
 * three views up by id in a labeled block and hands them to the private constructor, or names the
 * first missing id in a NullPointerException.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.SimpleSliderView;

public final class ActivityCustomTranslationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleSliderView bubbleSeekBar;

  @NonNull
  public final RecyclerView previewsRecyclerView;

  @NonNull
  public final SimpleSliderView transBubbleSeekBar;

  private ActivityCustomTranslationBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleSliderView bubbleSeekBar, @NonNull RecyclerView previewsRecyclerView,
      @NonNull SimpleSliderView transBubbleSeekBar) {
    this.rootView = rootView;
    this.bubbleSeekBar = bubbleSeekBar;
    this.previewsRecyclerView = previewsRecyclerView;
    this.transBubbleSeekBar = transBubbleSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; when attachToParent is true the root is added to parent
    // afterwards, so parent must then not be null.
    View root = inflater.inflate(R.layout.activity_custom_translation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomTranslationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Reaching the end of this block means a lookup failed; the return inside it is the only path
    // that exits normally.
    missingId: {
      // id is updated before each lookup so that, after a break, it still holds the id that was
      // not found.
      id = R.id.bubbleSeekBar;
      SimpleSliderView bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.rv_previews;
      RecyclerView previewsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (previewsRecyclerView == null) {
        break missingId;
      }

      id = R.id.transBubbleSeekBar;
      SimpleSliderView transBubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (transBubbleSeekBar == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a LinearLayout.
      return new ActivityCustomTranslationBinding((LinearLayout) rootView, bubbleSeekBar,
          previewsRecyclerView, transBubbleSeekBar);
    }
    // E.g. if rv_previews is absent, the message ends with com.aldatro.video:id/rv_previews.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
