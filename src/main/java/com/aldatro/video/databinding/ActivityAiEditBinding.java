/*
 * Inflates R.layout.activity_ai_edit and binds fourteen child views under a LinearLayout root,
 * among them a FrameLayout, an EditText, a RecyclerView, two RelativeLayouts and a
 * JYVideoRelativeLayout. inflate builds the tree and passes its root to bind. bind fetches each
 * view by id in a fixed order and constructs the holder only once all fourteen are found. Any miss
 * ends in a NullPointerException naming that id, so the layout and this class must agree on every
 * id.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.aldatro.video.widget.JYVideoRelativeLayout;

public final class ActivityAiEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDel;

  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final ImageView ivVideoPlay;

  /**
   * bind assigns the ll_board view here, so that view must be a RelativeLayout or a subclass.
   */
  @NonNull
  public final RelativeLayout llBoard;

  @NonNull
  public final RelativeLayout rlEtContent;

  /**
   * Typed as JYVideoRelativeLayout, so the view with id rl_video must be that class or a subclass.
   */
  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final RecyclerView rvChatItems;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Only bind calls this, with every argument already checked against null.
   */
  private ActivityAiEditBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull TextView btnEdit, @NonNull EditText etContent,
      @NonNull ImageView ivClose, @NonNull ImageView ivDel, @NonNull ImageView ivOk,
      @NonNull ImageView ivVideoPlay, @NonNull RelativeLayout llBoard,
      @NonNull RelativeLayout rlEtContent, @NonNull JYVideoRelativeLayout rlVideo,
      @NonNull RecyclerView rvChatItems, @NonNull TextView tvCurrentTime, @NonNull TextView tvEmpty,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnEdit = btnEdit;
    this.etContent = etContent;
    this.ivClose = ivClose;
    this.ivDel = ivDel;
    this.ivOk = ivOk;
    this.ivVideoPlay = ivVideoPlay;
    this.llBoard = llBoard;
    this.rlEtContent = rlEtContent;
    this.rlVideo = rlVideo;
    this.rvChatItems = rvChatItems;
    this.tvCurrentTime = tvCurrentTime;
    this.tvEmpty = tvEmpty;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the root's layout_ attributes then produce no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root for bind. The root is added to
    // parent afterwards when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_ai_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiEditBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Runs fourteen lookups in field order; the first null jumps past the return to the throw.
    // Example: with banner_container through rl_et_content present but rl_video absent, nine views
    // are found, id is R.id.rl_video at the break, and the exception names rl_video.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_del;
      ImageView ivDel = ViewBindings.findChildViewById(rootView, id);
      if (ivDel == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.iv_video_play;
      ImageView ivVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay == null) {
        break missingId;
      }

      id = R.id.ll_board;
      RelativeLayout llBoard = ViewBindings.findChildViewById(rootView, id);
      if (llBoard == null) {
        break missingId;
      }

      id = R.id.rl_et_content;
      RelativeLayout rlEtContent = ViewBindings.findChildViewById(rootView, id);
      if (rlEtContent == null) {
        break missingId;
      }

      id = R.id.rl_video;
      // A view with this id that is not a JYVideoRelativeLayout fails here with a
      // ClassCastException rather than the missing-view exception.
      JYVideoRelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      id = R.id.rv_chat_items;
      RecyclerView rvChatItems = ViewBindings.findChildViewById(rootView, id);
      if (rvChatItems == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Casting rootView requires the layout's root element to be a LinearLayout.
      return new ActivityAiEditBinding((LinearLayout) rootView, bannerContainer, btnEdit, etContent,
          ivClose, ivDel, ivOk, ivVideoPlay, llBoard, rlEtContent, rlVideo, rvChatItems,
          tvCurrentTime, tvEmpty, tvTotalTime);
    }
    // getResourceName turns the int id into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
