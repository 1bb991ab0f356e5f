/*
 * Gives typed, final access to the twenty views of the activity_image_fix_new layout, so callers
 * work with fields instead of id lookups. The two inflate overloads both inflate the layout and
 * pass its root to bind; bind can also be called directly on a root that was inflated elsewhere.
 * bind looks up every child by id in a fixed order and calls the private constructor only after
 * all twenty are found, so each public field is non-null from then on. The first view that cannot
 * be found ends binding with a NullPointerException naming its resource, and no binding object
 * exists in that case.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.func.ImageFixDoodleView;
import com.aldatro.video.ui.edit.view.ImageFixView;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.SimpleSliderView;
import com.warkiz.widget.IndicatorSeekBar;

public final class ActivityImageFixNewBinding implements ViewBinding {
  /**
   * Root LinearLayout of the layout, kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned once in the constructor and holds exactly the view bind found
   * for the matching id.
   */
  @NonNull
  public final RelativeLayout actionView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final LinearLayout blurSize;

  @NonNull
  public final LinearLayout btnContainer;

  @NonNull
  public final RoundAngleImageView btnEye;

  @NonNull
  public final RoundAngleImageView btnFix;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final RoundAngleImageView btnRedo;

  @NonNull
  public final RoundAngleImageView btnUndo;

  @NonNull
  public final FrameLayout flPreviewDoodle;

  @NonNull
  public final ImageFixDoodleView imageFixDoodleView;

  @NonNull
  public final ImageFixView imageFixView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoundAngleImageView ivDoodlePreview;

  @NonNull
  public final RoundAngleImageView paintSizePreview;

  @NonNull
  public final LinearLayout penBar;

  /**
   * Held as a FrameLayout, so the layout must declare a FrameLayout or a subclass under
   * rl_main_video, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final FrameLayout rlMainVideo;

  @NonNull
  public final RecyclerView rvFuncs;

  /**
   * The two sliders have different types, IndicatorSeekBar here and SimpleSliderView below, so
   * each id must carry its own class in the layout for bind to succeed.
   */
  @NonNull
  public final IndicatorSeekBar seekbarBlur;

  @NonNull
  public final SimpleSliderView seekbarStroke;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null
   * before this runs.
   */
  private ActivityImageFixNewBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout actionView, @NonNull FrameLayout bannerContainer,
      @NonNull LinearLayout blurSize, @NonNull LinearLayout btnContainer,
      @NonNull RoundAngleImageView btnEye, @NonNull RoundAngleImageView btnFix,
      @NonNull TextView btnOutput, @NonNull RoundAngleImageView btnRedo,
      @NonNull RoundAngleImageView btnUndo, @NonNull FrameLayout flPreviewDoodle,
      @NonNull ImageFixDoodleView imageFixDoodleView, @NonNull ImageFixView imageFixView,
      @NonNull ImageView ivClose, @NonNull RoundAngleImageView ivDoodlePreview,
      @NonNull RoundAngleImageView paintSizePreview, @NonNull LinearLayout penBar,
      @NonNull FrameLayout rlMainVideo, @NonNull RecyclerView rvFuncs,
      @NonNull IndicatorSeekBar seekbarBlur, @NonNull SimpleSliderView seekbarStroke) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.bannerContainer = bannerContainer;
    this.blurSize = blurSize;
    this.btnContainer = btnContainer;
    this.btnEye = btnEye;
    this.btnFix = btnFix;
    this.btnOutput = btnOutput;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.flPreviewDoodle = flPreviewDoodle;
    this.imageFixDoodleView = imageFixDoodleView;
    this.imageFixView = imageFixView;
    this.ivClose = ivClose;
    this.ivDoodlePreview = ivDoodlePreview;
    this.paintSizePreview = paintSizePreview;
    this.penBar = penBar;
    this.rlMainVideo = rlMainVideo;
    this.rvFuncs = rvFuncs;
    this.seekbarBlur = seekbarBlur;
    this.seekbarStroke = seekbarStroke;
  }

  /**
   * Returns the LinearLayout that bind cast and stored; it cannot be null.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageFixNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageFixNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent lets the inflater build layout params for it, while attachToRoot false
    // makes it return the layout root itself rather than the parent, which is the view bind
    // expects.
    View root = inflater.inflate(R.layout.activity_image_fix_new, parent, false);
    // A true attachToParent requires a non-null parent; with null, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already in the parent at this point, so if bind throws, the parent keeps the
    // added view.
    return bind(root);
  }

  /**
   * Expects the root of activity_image_fix_new; a root of another layout fails an id lookup, and a
   * non-LinearLayout root fails the final cast.
   */
  @NonNull
  public static ActivityImageFixNewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Every path through the block either returns or breaks out, so the lines after it run only
    // for a missing view.
    missingId: {
      // id is overwritten before each lookup and read only after a break, so it always identifies
      // the view whose lookup just failed.
      id = R.id.actionView;
      RelativeLayout actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.blurSize;
      LinearLayout blurSize = ViewBindings.findChildViewById(rootView, id);
      if (blurSize == null) {
        break missingId;
      }

      id = R.id.btn_container;
      LinearLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.btn_eye;
      RoundAngleImageView btnEye = ViewBindings.findChildViewById(rootView, id);
      if (btnEye == null) {
        break missingId;
      }

      id = R.id.btn_fix;
      RoundAngleImageView btnFix = ViewBindings.findChildViewById(rootView, id);
      if (btnFix == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      RoundAngleImageView btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      RoundAngleImageView btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so a layout missing both fl_preview_doodle and rv_funcs
      // reports only fl_preview_doodle; once that is present, the next bind reports rv_funcs.
      id = R.id.fl_preview_doodle;
      FrameLayout flPreviewDoodle = ViewBindings.findChildViewById(rootView, id);
      if (flPreviewDoodle == null) {
        break missingId;
      }

      id = R.id.imageFixDoodleView;
      ImageFixDoodleView imageFixDoodleView = ViewBindings.findChildViewById(rootView, id);
      if (imageFixDoodleView == null) {
        break missingId;
      }

      id = R.id.imageFixView;
      ImageFixView imageFixView = ViewBindings.findChildViewById(rootView, id);
      if (imageFixView == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_doodle_preview;
      RoundAngleImageView ivDoodlePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivDoodlePreview == null) {
        break missingId;
      }

      id = R.id.paint_size_preview;
      RoundAngleImageView paintSizePreview = ViewBindings.findChildViewById(rootView, id);
      if (paintSizePreview == null) {
        break missingId;
      }

      id = R.id.penBar;
      LinearLayout penBar = ViewBindings.findChildViewById(rootView, id);
      if (penBar == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      FrameLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.rv_funcs;
      RecyclerView rvFuncs = ViewBindings.findChildViewById(rootView, id);
      if (rvFuncs == null) {
        break missingId;
      }

      id = R.id.seekbarBlur;
      IndicatorSeekBar seekbarBlur = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBlur == null) {
        break missingId;
      }

      // Last of the twenty lookups; passing it means every field is available.
      id = R.id.seekbarStroke;
      SimpleSliderView seekbarStroke = ViewBindings.findChildViewById(rootView, id);
      if (seekbarStroke == null) {
        break missingId;
      }

      // All twenty views are non-null here; the cast of rootView throws a ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityImageFixNewBinding((LinearLayout) rootView, actionView, bannerContainer,
          blurSize, btnContainer, btnEye, btnFix, btnOutput, btnRedo, btnUndo, flPreviewDoodle,
          imageFixDoodleView, imageFixView, ivClose, ivDoodlePreview, paintSizePreview, penBar,
          rlMainVideo, rvFuncs, seekbarBlur, seekbarStroke);
    }
    // getResourceName maps the failing numeric id to its package:type/entry name so the message
    // points at the view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing at once keeps callers from ever holding a binding whose fields are only partly set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
