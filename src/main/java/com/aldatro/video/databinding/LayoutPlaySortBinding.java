/*
 * Binds a layout with a LinearLayout root by looking up two required child views by resource ID
 * and exposing them as final public fields. The static bind method is the only way to build an
 * instance: it checks each ID in turn, then either returns a binding holding the root and both
 * children or throws, naming the first ID that was not found.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class LayoutPlaySortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView orderIcon;

  @NonNull
  public final LinearLayout playOrderLayout;

  private LayoutPlaySortBinding(@NonNull LinearLayout rootView, @NonNull ImageView orderIcon,
      @NonNull LinearLayout playOrderLayout) {
    this.rootView = rootView;
    this.orderIcon = orderIcon;
    this.playOrderLayout = playOrderLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlaySortBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets either failed lookup jump straight to the shared error path, with id
    // still holding the ID that failed.
    missingId: {
      id = R.id.iv_order;
      ImageView orderIcon = ViewBindings.findChildViewById(rootView, id);
      if (orderIcon == null) {
        break missingId;
      }

      id = R.id.ll_play_order;
      LinearLayout playOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (playOrderLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type fails with
      // ClassCastException.
      return new LayoutPlaySortBinding((LinearLayout) rootView, orderIcon, playOrderLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
