/*
 * Wraps the views of the activity_text_video_text_edit layout in typed final fields so callers
 * don't repeat id lookups. Both inflate overloads end in bind, and callers can also pass an
 * already inflated root to bind directly. bind looks up eighteen child views by id in a fixed
 * order and builds an instance only when all of them are present, so no public field is ever null.
 * The root must be a LinearLayout, and getRoot returns that same object.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityTextVideoTextEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding interface requires; it is
   * the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivKeyboard;

  @NonNull
  public final ImageView ivKeyboardAuto;

  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final LinearLayout llPage;

  /**
   * Holds a RelativeLayout bound to R.id.ll_parent_view; bind casts the found view to this type,
   * so the layout must declare a RelativeLayout there.
   */
  @NonNull
  public final RelativeLayout llParentView;

  @NonNull
  public final LinearLayout llScrollContent;

  @NonNull
  public final RelativeLayout rlAutoResource;

  @NonNull
  public final RelativeLayout rlNormal;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final ScrollView svListView;

  @NonNull
  public final TextView tvAddPage;

  @NonNull
  public final TextView tvAddPageAuto;

  @NonNull
  public final TextView tvDeletePage;

  @NonNull
  public final TextView tvDeletePageAuto;

  @NonNull
  public final TextView tvMergeDown;

  @NonNull
  public final TextView tvMergeUp;

  @NonNull
  public final TextView tvSplit;

  /**
   * Private, so bind is the only way to get an instance; it stores each argument unchanged and
   * checks nothing itself, relying on bind to have rejected nulls.
   */
  private ActivityTextVideoTextEditBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivKeyboard, @NonNull ImageView ivKeyboardAuto, @NonNull ImageView ivOk,
      @NonNull LinearLayout llPage, @NonNull RelativeLayout llParentView,
      @NonNull LinearLayout llScrollContent, @NonNull RelativeLayout rlAutoResource,
      @NonNull RelativeLayout rlNormal, @NonNull RelativeLayout rlTopHead,
      @NonNull ScrollView svListView, @NonNull TextView tvAddPage, @NonNull TextView tvAddPageAuto,
      @NonNull TextView tvDeletePage, @NonNull TextView tvDeletePageAuto,
      @NonNull TextView tvMergeDown, @NonNull TextView tvMergeUp, @NonNull TextView tvSplit) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivKeyboard = ivKeyboard;
    this.ivKeyboardAuto = ivKeyboardAuto;
    this.ivOk = ivOk;
    this.llPage = llPage;
    this.llParentView = llParentView;
    this.llScrollContent = llScrollContent;
    this.rlAutoResource = rlAutoResource;
    this.rlNormal = rlNormal;
    this.rlTopHead = rlTopHead;
    this.svListView = svListView;
    this.tvAddPage = tvAddPage;
    this.tvAddPageAuto = tvAddPageAuto;
    this.tvDeletePage = tvDeletePage;
    this.tvDeletePageAuto = tvDeletePageAuto;
    this.tvMergeDown = tvMergeDown;
    this.tvMergeUp = tvMergeUp;
    this.tvSplit = tvSplit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextVideoTextEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes are not resolved against any
    // container, and the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextVideoTextEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout params that fit it, but always with attach
    // false; attaching happens below, so the inflated root, not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.activity_text_video_text_edit, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException, so callers
    // that attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextVideoTextEditBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so when a lookup returns null the break leaves id
    // holding exactly that missing view's id for the error below. Because lookups run in this
    // order, only the first missing view is reported when several are absent. findChildViewById
    // searches all descendants of rootView, not just direct children. If a found view has a
    // different class than its local, the assignment throws ClassCastException rather than
    // breaking.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_keyboard;
      ImageView ivKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboard == null) {
        break missingId;
      }

      id = R.id.iv_keyboard_auto;
      ImageView ivKeyboardAuto = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyboardAuto == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.ll_page;
      LinearLayout llPage = ViewBindings.findChildViewById(rootView, id);
      if (llPage == null) {
        break missingId;
      }

      id = R.id.ll_parent_view;
      RelativeLayout llParentView = ViewBindings.findChildViewById(rootView, id);
      if (llParentView == null) {
        break missingId;
      }

      id = R.id.ll_scroll_content;
      LinearLayout llScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (llScrollContent == null) {
        break missingId;
      }

      id = R.id.rl_autoResource;
      RelativeLayout rlAutoResource = ViewBindings.findChildViewById(rootView, id);
      if (rlAutoResource == null) {
        break missingId;
      }

      id = R.id.rl_normal;
      RelativeLayout rlNormal = ViewBindings.findChildViewById(rootView, id);
      if (rlNormal == null) {
        break missingId;
      }

      id = R.id.rl_top_head;
      RelativeLayout rlTopHead = ViewBindings.findChildViewById(rootView, id);
      if (rlTopHead == null) {
        break missingId;
      }

      id = R.id.sv_listView;
      ScrollView svListView = ViewBindings.findChildViewById(rootView, id);
      if (svListView == null) {
        break missingId;
      }

      id = R.id.tv_add_page;
      TextView tvAddPage = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPage == null) {
        break missingId;
      }

      id = R.id.tv_add_page_auto;
      TextView tvAddPageAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPageAuto == null) {
        break missingId;
      }

      id = R.id.tv_delete_page;
      TextView tvDeletePage = ViewBindings.findChildViewById(rootView, id);
      if (tvDeletePage == null) {
        break missingId;
      }

      id = R.id.tv_delete_page_auto;
      TextView tvDeletePageAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvDeletePageAuto == null) {
        break missingId;
      }

      id = R.id.tv_merge_down;
      TextView tvMergeDown = ViewBindings.findChildViewById(rootView, id);
      if (tvMergeDown == null) {
        break missingId;
      }

      id = R.id.tv_merge_up;
      TextView tvMergeUp = ViewBindings.findChildViewById(rootView, id);
      if (tvMergeUp == null) {
        break missingId;
      }

      id = R.id.tv_split;
      TextView tvSplit = ViewBindings.findChildViewById(rootView, id);
      if (tvSplit == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the root cast throws ClassCastException
      // if the layout's root is not a LinearLayout.
      return new ActivityTextVideoTextEditBinding((LinearLayout) rootView, ivClose, ivKeyboard,
          ivKeyboardAuto, ivOk, llPage, llParentView, llScrollContent, rlAutoResource, rlNormal,
          rlTopHead, svListView, tvAddPage, tvAddPageAuto, tvDeletePage, tvDeletePageAuto,
          tvMergeDown, tvMergeUp, tvSplit);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name, so the message names the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals that the layout no longer matches this class, for example when a view id was renamed
    // or removed in the XML.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
