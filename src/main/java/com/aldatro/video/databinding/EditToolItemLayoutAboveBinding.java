/*
 * Binds a scrollable tool layout whose root is a NestedScrollView: bind looks up a LinearLayout
 * content container and four TextViews by id and stores them, with the root, in final fields. The
 * root is exposed twice, through getRoot and through the scrollView field. Callers hand bind a
 * view already inflated from the matching layout; if any child is absent, bind throws a
 * NullPointerException naming it.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class EditToolItemLayoutAboveBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvEffects;

  @NonNull
  public final TextView tvMusic;

  @NonNull
  public final TextView tvTicker;

  @NonNull
  public final TextView tvTxt;

  private EditToolItemLayoutAboveBinding(@NonNull NestedScrollView root,
      @NonNull LinearLayout llContent, @NonNull NestedScrollView scrollView,
      @NonNull TextView tvEffects, @NonNull TextView tvMusic, @NonNull TextView tvTicker,
      @NonNull TextView tvTxt) {
    this.root = root;
    this.llContent = llContent;
    this.scrollView = scrollView;
    this.tvEffects = tvEffects;
    this.tvMusic = tvMusic;
    this.tvTicker = tvTicker;
    this.tvTxt = tvTxt;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static EditToolItemLayoutAboveBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // Lookup order decides which id is reported when several are absent: ll_content first, then
    // the four text views.
    missingId: {
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // The scroll view is the root itself, so it needs no lookup and cannot be missing; the cast
      // throws ClassCastException if the root is another type.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.tv_effects;
      TextView tvEffects = ViewBindings.findChildViewById(rootView, id);
      if (tvEffects == null) {
        break missingId;
      }

      id = R.id.tv_music;
      TextView tvMusic = ViewBindings.findChildViewById(rootView, id);
      if (tvMusic == null) {
        break missingId;
      }

      id = R.id.tv_ticker;
      TextView tvTicker = ViewBindings.findChildViewById(rootView, id);
      if (tvTicker == null) {
        break missingId;
      }

      id = R.id.tv_txt;
      TextView tvTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvTxt == null) {
        break missingId;
      }

      // root and scrollView receive the same object.
      return new EditToolItemLayoutAboveBinding((NestedScrollView) rootView, llContent, scrollView,
          tvEffects, tvMusic, tvTicker, tvTxt);
    }
    // The last id assigned before the break names the missing view, e.g. R.id.tv_music if
    // tv_effects was found but tv_music was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
