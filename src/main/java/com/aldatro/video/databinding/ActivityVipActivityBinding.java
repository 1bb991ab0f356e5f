/*
 * Binds the activity_vip_activity layout. inflate builds the tree and bind looks up two TextViews
 * and two Buttons below its LinearLayout root, in a fixed order. It then hands them with the root
 * to the private constructor, which stores them in final fields. The first absent ID ends bind
 * with a NullPointerException that gives the ID's resource name.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityVipActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activityStep;

  @NonNull
  public final TextView activityTitle;

  /**
   * Named btnComment but bound from R.id.bt_comment, so search the layout for that ID.
   */
  @NonNull
  public final Button btnComment;

  /**
   * Filled from R.id.bt_join, which is not spelled like the field name.
   */
  @NonNull
  public final Button btnJoin;

  private ActivityVipActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView activityStep, @NonNull TextView activityTitle, @NonNull Button btnComment,
      @NonNull Button btnJoin) {
    this.rootView = rootView;
    this.activityStep = activityStep;
    this.activityTitle = activityTitle;
    this.btnComment = btnComment;
    this.btnJoin = btnJoin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVipActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout root comes back rather than parent. A true attachToParent
    // then calls addView on parent, so parent must be non-null.
    View root = inflater.inflate(R.layout.activity_vip_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipActivityBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Order matters only for the error: with activity_step and bt_join both missing, the message
      // names activity_step.
      id = R.id.activity_step;
      TextView activityStep = ViewBindings.findChildViewById(rootView, id);
      if (activityStep == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      id = R.id.bt_comment;
      Button btnComment = ViewBindings.findChildViewById(rootView, id);
      if (btnComment == null) {
        break missingId;
      }

      id = R.id.bt_join;
      Button btnJoin = ViewBindings.findChildViewById(rootView, id);
      if (btnJoin == null) {
        break missingId;
      }

      // Reached once all four lookups succeed. A root that is not a LinearLayout fails this cast
      // with ClassCastException.
      return new ActivityVipActivityBinding((LinearLayout) rootView, activityStep, activityTitle,
          btnComment, btnJoin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
