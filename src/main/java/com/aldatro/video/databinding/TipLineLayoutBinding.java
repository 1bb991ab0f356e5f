/*
 * Keeps typed references to a RelativeLayout root and six child views: two RelativeLayouts and
 * four plain Views. bind casts the root, then looks up each child by ID in order. It returns an
 * instance only when all six are found; otherwise it throws a NullPointerException naming the
 * first missing ID. The root object ends up both in the private rootLayout field read by getRoot
 * and in the public rootContainer field.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class TipLineLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final RelativeLayout xCenterLine;

  @NonNull
  public final RelativeLayout yCenterLine;

  /**
   * These four fields are declared as plain View, so their lookups accept a view of any class
   * under the matching ID.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final View leftLine;

  @NonNull
  public final View rightLine;

  @NonNull
  public final View topLine;

  private TipLineLayoutBinding(@NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout rootContainer, @NonNull RelativeLayout xCenterLine,
      @NonNull RelativeLayout yCenterLine, @NonNull View bottomLine, @NonNull View leftLine,
      @NonNull View rightLine, @NonNull View topLine) {
    this.rootLayout = rootLayout;
    this.rootContainer = rootContainer;
    this.xCenterLine = xCenterLine;
    this.yCenterLine = yCenterLine;
    this.bottomLine = bottomLine;
    this.leftLine = leftLine;
    this.rightLine = rightLine;
    this.topLine = topLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TipLineLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when every child exists.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.rl_x_center;
      RelativeLayout xCenterLine = ViewBindings.findChildViewById(rootView, id);
      if (xCenterLine == null) {
        break missingId;
      }

      id = R.id.rl_y_center;
      RelativeLayout yCenterLine = ViewBindings.findChildViewById(rootView, id);
      if (yCenterLine == null) {
        break missingId;
      }

      id = R.id.v_line_bottom;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.v_line_left;
      View leftLine = ViewBindings.findChildViewById(rootView, id);
      if (leftLine == null) {
        break missingId;
      }

      id = R.id.v_line_right;
      View rightLine = ViewBindings.findChildViewById(rootView, id);
      if (rightLine == null) {
        break missingId;
      }

      id = R.id.v_line_top;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      return new TipLineLayoutBinding((RelativeLayout) rootView, rootContainer, xCenterLine,
          yCenterLine, bottomLine, leftLine, rightLine, topLine);
    }
    // id holds the ID of the failed lookup because later assignments never run. For example, it is
    // R.id.v_line_left when only the left line is missing, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
