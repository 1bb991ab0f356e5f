/*
 * Binds a layout with a LinearLayout root by finding three required children, a BubbleSeekBar and
 * two ImageViews, and keeping them in final public fields. Only the static bind method creates
 * instances: it looks up each ID in the order seek bar, close icon, play icon, and stops at the
 * first one missing. On success it returns the binding; otherwise it throws an exception that
 * names that ID.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.widget.BubbleSeekBar;

public final class LayoutPreviewSlideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BubbleSeekBar bubbleSeekBar;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView playIcon;

  private LayoutPreviewSlideBinding(@NonNull LinearLayout rootView,
      @NonNull BubbleSeekBar bubbleSeekBar, @NonNull ImageView closeIcon,
      @NonNull ImageView playIcon) {
    this.rootView = rootView;
    this.bubbleSeekBar = bubbleSeekBar;
    this.closeIcon = closeIcon;
    this.playIcon = playIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPreviewSlideBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its ID in id before searching, so a break out of this labeled block
    // leaves id set to the missing view's ID.
    missingId: {
      id = R.id.bubbleSeekBar;
      BubbleSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if it is another view type.
      return new LayoutPreviewSlideBinding((LinearLayout) rootView, bubbleSeekBar, closeIcon,
          playIcon);
    }
    // getResourceName turns the integer ID into a readable resource name for the message, so a
    // missing close icon reports the iv_close entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
