/*
 * Holds typed references to the ten views of the activity_user_filter layout, whose root is a
 * LinearLayout, including the custom BubbleSeekBar and MoveLayout views. Either inflate overload
 * inflates the layout detached, optionally adds it to a parent, and then calls bind. bind resolves
 * each id in a fixed order and throws on the first one it can't find. The constructor is private
 * and called only from bind, so every public field of a returned instance is non-null.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.BubbleSeekBar;

public final class ActivityUserFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnOutput;

  /**
   * Comes from the com.widget package rather than this app's package; bind casts whatever view
   * holds the bubbleSeekBar id to this type and throws ClassCastException on a mismatch.
   */
  @NonNull
  public final BubbleSeekBar bubbleSeekBar;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDefFilter;

  /**
   * Bound to R.id.mGridView, so the field name and the id differ; renaming that id in the layout
   * must be matched in bind.
   */
  @NonNull
  public final GridView gridView;

  @NonNull
  public final MoveLayout moveLayout;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final TextView tvReset;

  /**
   * Stores each found view unchanged; it performs no checks of its own.
   */
  private ActivityUserFilterBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnOutput,
      @NonNull BubbleSeekBar bubbleSeekBar, @NonNull ImageView ivAdClose,
      @NonNull ImageView ivClose, @NonNull ImageView ivDefFilter, @NonNull GridView gridView,
      @NonNull MoveLayout moveLayout, @NonNull RelativeLayout rlMainVideo,
      @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.bubbleSeekBar = bubbleSeekBar;
    this.ivAdClose = ivAdClose;
    this.ivClose = ivClose;
    this.ivDefFilter = ivDefFilter;
    this.gridView = gridView;
    this.moveLayout = moveLayout;
    this.rlMainVideo = rlMainVideo;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so that bind always receives the inflated root; parent only lets
    // the inflater build matching layout params.
    View root = inflater.inflate(R.layout.activity_user_filter, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserFilterBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so a break leaves id naming the missing view; only
    // the first missing one in this order is reported.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_output;
      Button btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.bubbleSeekBar;
      BubbleSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.iv_ad_close;
      ImageView ivAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivAdClose == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_def_filter;
      ImageView ivDefFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivDefFilter == null) {
        break missingId;
      }

      // This is the one lookup whose id does not follow its field name.
      id = R.id.mGridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.moveLayout;
      MoveLayout moveLayout = ViewBindings.findChildViewById(rootView, id);
      if (moveLayout == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityUserFilterBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          bubbleSeekBar, ivAdClose, ivClose, ivDefFilter, gridView, moveLayout, rlMainVideo,
          tvReset);
    }
    // Converts the failing id into its package:type/entry name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
