/*
 * Holds typed references to the root and the twelve child views of the activity_text_audio_mult
 * layout, so callers use fields instead of repeated id lookups. Both inflate overloads build the
 * view tree from that layout and pass it to bind. Only bind calls the private constructor, so
 * every instance has all of its fields set. A missing child stops construction with an exception
 * that names its id, and no field changes after construction.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityTextAudioMultBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a LinearLayout because bind
   * casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llPause;

  @NonNull
  public final LinearLayout llSelectAudioBg;

  @NonNull
  public final VideoPreviewView mLiveWindow;

  @NonNull
  public final RecyclerView rvTextsInfo;

  @NonNull
  public final TextView tvPause01;

  @NonNull
  public final TextView tvPause05;

  @NonNull
  public final TextView tvPause10;

  @NonNull
  public final TextView tvPauseDefine;

  @NonNull
  public final TextView tvPauseDefineTime;

  @NonNull
  public final TextView tvSelectedBgName;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before it calls this.
   */
  private ActivityTextAudioMultBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull ImageView ivDelete, @NonNull LinearLayout llPause,
      @NonNull LinearLayout llSelectAudioBg, @NonNull VideoPreviewView mLiveWindow,
      @NonNull RecyclerView rvTextsInfo, @NonNull TextView tvPause01, @NonNull TextView tvPause05,
      @NonNull TextView tvPause10, @NonNull TextView tvPauseDefine,
      @NonNull TextView tvPauseDefineTime, @NonNull TextView tvSelectedBgName) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.ivDelete = ivDelete;
    this.llPause = llPause;
    this.llSelectAudioBg = llSelectAudioBg;
    this.mLiveWindow = mLiveWindow;
    this.rvTextsInfo = rvTextsInfo;
    this.tvPause01 = tvPause01;
    this.tvPause05 = tvPause05;
    this.tvPause10 = tvPause10;
    this.tvPauseDefine = tvPauseDefine;
    this.tvPauseDefineTime = tvPauseDefineTime;
    this.tvSelectedBgName = tvSelectedBgName;
  }

  /**
   * Returns the view object that was passed to bind, not a copy, so attaching it to a window or
   * parent brings along every child view held in the fields.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against any
   * container and the root is left detached until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityTextAudioMultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachment off, so the inflater returns the layout's own root rather than
   * the parent. The parent is still passed so that layout params can be built for the root. When
   * attachToParent is true the root is added afterwards with addView, and a null parent in that
   * case throws NullPointerException.
   */
  @NonNull
  public static ActivityTextAudioMultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_text_audio_mult, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in a fixed order, so when several views are missing only the earliest one is
   * reported. For example, if both iv_delete and tv_pause_01 are absent, the message names
   * iv_delete. A view found under an id but of another class throws ClassCastException at its
   * assignment instead of reaching the throw below.
   */
  @NonNull
  public static ActivityTextAudioMultBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // Each step stores its id in id before it searches, so a break out of this labelled block
    // leaves id holding the view that was not found.
    missingId: {
      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ll_pause;
      LinearLayout llPause = ViewBindings.findChildViewById(rootView, id);
      if (llPause == null) {
        break missingId;
      }

      id = R.id.ll_select_audio_bg;
      LinearLayout llSelectAudioBg = ViewBindings.findChildViewById(rootView, id);
      if (llSelectAudioBg == null) {
        break missingId;
      }

      id = R.id.mLiveWindow;
      VideoPreviewView mLiveWindow = ViewBindings.findChildViewById(rootView, id);
      if (mLiveWindow == null) {
        break missingId;
      }

      id = R.id.rv_texts_info;
      RecyclerView rvTextsInfo = ViewBindings.findChildViewById(rootView, id);
      if (rvTextsInfo == null) {
        break missingId;
      }

      id = R.id.tv_pause_01;
      TextView tvPause01 = ViewBindings.findChildViewById(rootView, id);
      if (tvPause01 == null) {
        break missingId;
      }

      id = R.id.tv_pause_05;
      TextView tvPause05 = ViewBindings.findChildViewById(rootView, id);
      if (tvPause05 == null) {
        break missingId;
      }

      id = R.id.tv_pause_10;
      TextView tvPause10 = ViewBindings.findChildViewById(rootView, id);
      if (tvPause10 == null) {
        break missingId;
      }

      id = R.id.tv_pause_define;
      TextView tvPauseDefine = ViewBindings.findChildViewById(rootView, id);
      if (tvPauseDefine == null) {
        break missingId;
      }

      id = R.id.tv_pause_define_time;
      TextView tvPauseDefineTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPauseDefineTime == null) {
        break missingId;
      }

      id = R.id.tv_selected_bg_name;
      TextView tvSelectedBgName = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedBgName == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The cast throws ClassCastException if the
      // bound tree's root is not a LinearLayout.
      return new ActivityTextAudioMultBinding((LinearLayout) rootView, btnSubmit, ivDelete, llPause,
          llSelectAudioBg, mLiveWindow, rvTextsInfo, tvPause01, tvPause05, tvPause10, tvPauseDefine,
          tvPauseDefineTime, tvSelectedBgName);
    }
    // getResourceName returns the full package:type/entry form, so the message reads like "Missing
    // required view with ID: <package>:id/iv_delete".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
