/*
 * Maps the activity_record layout to a RelativeLayout root and thirteen typed children. The
 * inflate overloads produce the tree and pass it to bind. bind looks up each id and builds the
 * binding only when all are present, so a binding never holds a null field.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.WaveView;

public final class ActivityRecordBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot. It is the view given to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * audioView is bound as the app's WaveView type; a different widget class under this id makes
   * bind throw ClassCastException.
   */
  @NonNull
  public final WaveView audioView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnOutput;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivCmp;

  @NonNull
  public final ImageView ivRecord;

  @NonNull
  public final ImageView ivRecordDoing;

  @NonNull
  public final ImageView ivResume;

  @NonNull
  public final ImageView ivStart;

  @NonNull
  public final RelativeLayout rlRecord;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvTime;

  /**
   * Private, so all instances pass through bind's checks first; the constructor only assigns.
   */
  private ActivityRecordBinding(@NonNull RelativeLayout rootView, @NonNull WaveView audioView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnOutput, @NonNull ImageView ivClose,
      @NonNull ImageView ivCmp, @NonNull ImageView ivRecord, @NonNull ImageView ivRecordDoing,
      @NonNull ImageView ivResume, @NonNull ImageView ivStart, @NonNull RelativeLayout rlRecord,
      @NonNull RelativeLayout rlTop, @NonNull TextView tvNum, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.audioView = audioView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.ivClose = ivClose;
    this.ivCmp = ivCmp;
    this.ivRecord = ivRecord;
    this.ivRecordDoing = ivRecordDoing;
    this.ivResume = ivResume;
    this.ivStart = ivStart;
    this.rlRecord = rlRecord;
    this.rlTop = rlTop;
    this.tvNum = tvNum;
    this.tvTime = tvTime;
  }

  /**
   * Returns the layout's own root rather than any parent it was added to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment.
   */
  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false, so inflate returns the layout root; a supplied parent only
   * contributes layout params. Setting attachToParent to true needs a non-null parent, because
   * addView is then called on it.
   */
  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the thirteen ids in declaration order and leaves the labelled block at the first null.
   * For example, a missing iv_resume stops after seven successful lookups, and the thrown message
   * names iv_resume. The root must be a RelativeLayout, or the final cast fails.
   */
  @NonNull
  public static ActivityRecordBinding bind(@NonNull View rootView) {
    // Survives the break so the error path knows which id was not found.
    int id;
    missingId: {
      id = R.id.audioView;
      WaveView audioView = ViewBindings.findChildViewById(rootView, id);
      if (audioView == null) {
        break missingId;
      }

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

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_cmp;
      ImageView ivCmp = ViewBindings.findChildViewById(rootView, id);
      if (ivCmp == null) {
        break missingId;
      }

      id = R.id.iv_record;
      ImageView ivRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.iv_record_doing;
      ImageView ivRecordDoing = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordDoing == null) {
        break missingId;
      }

      id = R.id.iv_resume;
      ImageView ivResume = ViewBindings.findChildViewById(rootView, id);
      if (ivResume == null) {
        break missingId;
      }

      id = R.id.iv_start;
      ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.rl_record;
      RelativeLayout rlRecord = ViewBindings.findChildViewById(rootView, id);
      if (rlRecord == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Only reached when all thirteen views were found.
      return new ActivityRecordBinding((RelativeLayout) rootView, audioView, bannerContainer,
          btnOutput, ivClose, ivCmp, ivRecord, ivRecordDoing, ivResume, ivStart, rlRecord, rlTop,
          tvNum, tvTime);
    }
    // Produces the full resource name of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
