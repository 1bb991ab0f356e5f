/*
 * Gives typed, final access to the views of the activity_image_fix layout, so callers do not
 * repeat id lookups. Both inflate overloads inflate the layout and then hand its root to bind,
 * which can also be called directly on a root inflated elsewhere. bind finds all fifteen child
 * views by id and only then calls the private constructor, so every field is set once and is
 * non-null for the life of the object. If any view is absent, binding stops with a
 * NullPointerException naming that view's resource, and no instance is made.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.ResizableImageView;
import com.aldatro.video.widget.sign.LinePathView;
import com.aldatro.video.widget.sign.MoveLayout;
import com.warkiz.widget.IndicatorSeekBar;

public final class ActivityImageFixBinding implements ViewBinding {
  /**
   * Top LinearLayout of the layout; it stays private and is reached through getRoot, while the
   * child views below are public.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field's type must match the view class the layout declares for its id, because bind
   * stores the looked-up view in a variable of that type and a mismatch fails there with a
   * ClassCastException.
   */
  @NonNull
  public final RelativeLayout actionView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ImageView btnClean;

  @NonNull
  public final LinearLayout btnContainer;

  @NonNull
  public final Button btnFix;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final ResizableImageView imageView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinePathView linePath;

  @NonNull
  public final MoveLayout moveLayout;

  @NonNull
  public final LinearLayout penBar;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final IndicatorSeekBar seekbarStroke;

  /**
   * Only bind calls this, after every argument has been found non-null, so it just stores the
   * references.
   */
  private ActivityImageFixBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout actionView, @NonNull FrameLayout bannerContainer,
      @NonNull ImageView btnClean, @NonNull LinearLayout btnContainer, @NonNull Button btnFix,
      @NonNull TextView btnOutput, @NonNull ImageView btnRedo, @NonNull ImageView btnUndo,
      @NonNull ResizableImageView imageView, @NonNull ImageView ivClose,
      @NonNull LinePathView linePath, @NonNull MoveLayout moveLayout, @NonNull LinearLayout penBar,
      @NonNull RelativeLayout rlMainVideo, @NonNull IndicatorSeekBar seekbarStroke) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.bannerContainer = bannerContainer;
    this.btnClean = btnClean;
    this.btnContainer = btnContainer;
    this.btnFix = btnFix;
    this.btnOutput = btnOutput;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.imageView = imageView;
    this.ivClose = ivClose;
    this.linePath = linePath;
    this.moveLayout = moveLayout;
    this.penBar = penBar;
    this.rlMainVideo = rlMainVideo;
    this.seekbarStroke = seekbarStroke;
  }

  /**
   * Returns the same LinearLayout that bind received and cast, so it is never null.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageFixBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageFixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to it, but attachToRoot is false
    // so the inflater returns the layout's own root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.activity_image_fix, parent, false);
    // Attaching is done here by hand; when attachToParent is true the parent must not be null, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root has been added to the parent, so a missing child still throws
    // even though the view is already attached.
    return bind(root);
  }

  /**
   * rootView must be the root of activity_image_fix; any other view fails either an id lookup or
   * the final cast to LinearLayout.
   */
  @NonNull
  public static ActivityImageFixBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // The block ends in a return, so the code after it runs only when a break has left the block.
    missingId: {
      // id always holds the last id tried, so after a break it names the missing view; for
      // example, if actionView through btn_container are found but btn_fix is not, id is
      // R.id.btn_fix at the break and the message names btn_fix even if later views are missing
      // too.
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

      id = R.id.btn_clean;
      ImageView btnClean = ViewBindings.findChildViewById(rootView, id);
      if (btnClean == null) {
        break missingId;
      }

      id = R.id.btn_container;
      LinearLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.btn_fix;
      Button btnFix = ViewBindings.findChildViewById(rootView, id);
      if (btnFix == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      ImageView btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageView btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.imageView;
      ResizableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.linePath;
      LinePathView linePath = ViewBindings.findChildViewById(rootView, id);
      if (linePath == null) {
        break missingId;
      }

      id = R.id.moveLayout;
      MoveLayout moveLayout = ViewBindings.findChildViewById(rootView, id);
      if (moveLayout == null) {
        break missingId;
      }

      id = R.id.penBar;
      LinearLayout penBar = ViewBindings.findChildViewById(rootView, id);
      if (penBar == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.seekbarStroke;
      IndicatorSeekBar seekbarStroke = ViewBindings.findChildViewById(rootView, id);
      if (seekbarStroke == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws a ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityImageFixBinding((LinearLayout) rootView, actionView, bannerContainer,
          btnClean, btnContainer, btnFix, btnOutput, btnRedo, btnUndo, imageView, ivClose,
          linePath, moveLayout, penBar, rlMainVideo, seekbarStroke);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:type/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
