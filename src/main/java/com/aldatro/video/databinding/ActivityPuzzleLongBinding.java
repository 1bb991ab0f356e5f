/*
 * Maps the activity_puzzle_long layout to typed references: a LinearLayout root and twenty named
 * views inside it. Both inflate overloads feed the inflated tree into bind, and callers holding an
 * existing tree can call bind directly. bind looks up the ids in a fixed order and calls the
 * private constructor only after every lookup has returned a view. Every public field is therefore
 * non-null once a binding exists, and being final, each keeps the same view for the binding's
 * lifetime.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.puzzle2.view.PuzzleLongView;
import com.warkiz.widget.IndicatorSeekBar;

public final class ActivityPuzzleLongBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; it is the same object that bind received, cast
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final IndicatorSeekBar bubbleSeekBar;

  /**
   * flH and flV are resolved under separate ids as a HorizontalScrollView and a ScrollView. If the
   * layout gives either id another widget class, bind fails with a ClassCastException at that
   * assignment.
   */
  @NonNull
  public final HorizontalScrollView flH;

  @NonNull
  public final ScrollView flV;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final FrameLayout llBottomAction;

  @NonNull
  public final LinearLayout llOffset;

  @NonNull
  public final LinearLayout llSwip;

  @NonNull
  public final LinearLayout llSwitch;

  @NonNull
  public final RecyclerView menuView;

  /**
   * puzzleLongView and puzzleLongViewH share a type but come from two different ids, so they are
   * two distinct view instances.
   */
  @NonNull
  public final PuzzleLongView puzzleLongView;

  @NonNull
  public final PuzzleLongView puzzleLongViewH;

  @NonNull
  public final RadioButton rbH;

  @NonNull
  public final RadioButton rbOrder;

  @NonNull
  public final RadioButton rbV;

  @NonNull
  public final RadioButton rbWord;

  @NonNull
  public final RadioGroup rgFunction;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final RecyclerView rvImgs;

  @NonNull
  public final Switch stSwitch;

  /**
   * Private, so instances come only from bind, which has already checked each argument. The
   * constructor just stores the references and checks nothing itself.
   */
  private ActivityPuzzleLongBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNext,
      @NonNull IndicatorSeekBar bubbleSeekBar, @NonNull HorizontalScrollView flH,
      @NonNull ScrollView flV, @NonNull ImageView ivClose, @NonNull FrameLayout llBottomAction,
      @NonNull LinearLayout llOffset, @NonNull LinearLayout llSwip, @NonNull LinearLayout llSwitch,
      @NonNull RecyclerView menuView, @NonNull PuzzleLongView puzzleLongView,
      @NonNull PuzzleLongView puzzleLongViewH, @NonNull RadioButton rbH,
      @NonNull RadioButton rbOrder, @NonNull RadioButton rbV, @NonNull RadioButton rbWord,
      @NonNull RadioGroup rgFunction, @NonNull RelativeLayout rlTopHead,
      @NonNull RecyclerView rvImgs, @NonNull Switch stSwitch) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.bubbleSeekBar = bubbleSeekBar;
    this.flH = flH;
    this.flV = flV;
    this.ivClose = ivClose;
    this.llBottomAction = llBottomAction;
    this.llOffset = llOffset;
    this.llSwip = llSwip;
    this.llSwitch = llSwitch;
    this.menuView = menuView;
    this.puzzleLongView = puzzleLongView;
    this.puzzleLongViewH = puzzleLongViewH;
    this.rbH = rbH;
    this.rbOrder = rbOrder;
    this.rbV = rbV;
    this.rbWord = rbWord;
    this.rgFunction = rgFunction;
    this.rlTopHead = rlTopHead;
    this.rvImgs = rvImgs;
    this.stSwitch = stSwitch;
  }

  /**
   * Returns the top of the inflated tree, not any parent it was attached to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no layout params from a parent and stays
   * detached.
   */
  @NonNull
  public static ActivityPuzzleLongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, so LayoutInflater returns the layout's own root, and a
   * non-null parent only supplies layout params. The view is then added by hand when
   * attachToParent is true, so bind always sees the layout root. Passing true requires a non-null
   * parent, because addView is called on it directly.
   */
  @NonNull
  public static ActivityPuzzleLongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_puzzle_long, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view under rootView inside the labelled block. The first lookup that
   * returns null breaks out past the constructor call. rootView must itself be a LinearLayout, or
   * the final cast throws ClassCastException.
   */
  @NonNull
  public static ActivityPuzzleLongBinding bind(@NonNull View rootView) {
    // Declared outside the block so that its value survives the break and identifies the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.btn_next;
      // The lookup's result type is inferred from the assignment target. A view of another class
      // under this id therefore throws here rather than being stored.
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.bubbleSeekBar;
      IndicatorSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.fl_h;
      HorizontalScrollView flH = ViewBindings.findChildViewById(rootView, id);
      if (flH == null) {
        break missingId;
      }

      id = R.id.fl_v;
      ScrollView flV = ViewBindings.findChildViewById(rootView, id);
      if (flV == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_bottom_action;
      FrameLayout llBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (llBottomAction == null) {
        break missingId;
      }

      id = R.id.ll_offset;
      LinearLayout llOffset = ViewBindings.findChildViewById(rootView, id);
      if (llOffset == null) {
        break missingId;
      }

      id = R.id.ll_swip;
      LinearLayout llSwip = ViewBindings.findChildViewById(rootView, id);
      if (llSwip == null) {
        break missingId;
      }

      id = R.id.ll_switch;
      LinearLayout llSwitch = ViewBindings.findChildViewById(rootView, id);
      if (llSwitch == null) {
        break missingId;
      }

      id = R.id.menuView;
      RecyclerView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.puzzleLongView;
      PuzzleLongView puzzleLongView = ViewBindings.findChildViewById(rootView, id);
      if (puzzleLongView == null) {
        break missingId;
      }

      id = R.id.puzzleLongViewH;
      PuzzleLongView puzzleLongViewH = ViewBindings.findChildViewById(rootView, id);
      if (puzzleLongViewH == null) {
        break missingId;
      }

      id = R.id.rb_h;
      RadioButton rbH = ViewBindings.findChildViewById(rootView, id);
      if (rbH == null) {
        break missingId;
      }

      id = R.id.rb_order;
      RadioButton rbOrder = ViewBindings.findChildViewById(rootView, id);
      if (rbOrder == null) {
        break missingId;
      }

      id = R.id.rb_v;
      RadioButton rbV = ViewBindings.findChildViewById(rootView, id);
      if (rbV == null) {
        break missingId;
      }

      id = R.id.rb_word;
      RadioButton rbWord = ViewBindings.findChildViewById(rootView, id);
      if (rbWord == null) {
        break missingId;
      }

      id = R.id.rg_function;
      RadioGroup rgFunction = ViewBindings.findChildViewById(rootView, id);
      if (rgFunction == null) {
        break missingId;
      }

      id = R.id.rl_top_head;
      RelativeLayout rlTopHead = ViewBindings.findChildViewById(rootView, id);
      if (rlTopHead == null) {
        break missingId;
      }

      id = R.id.rv_imgs;
      RecyclerView rvImgs = ViewBindings.findChildViewById(rootView, id);
      if (rvImgs == null) {
        break missingId;
      }

      id = R.id.st_switch;
      Switch stSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stSwitch == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded, so no null is ever passed to the
      // constructor.
      return new ActivityPuzzleLongBinding((LinearLayout) rootView, btnNext, bubbleSeekBar, flH,
          flV, ivClose, llBottomAction, llOffset, llSwip, llSwitch, menuView, puzzleLongView,
          puzzleLongViewH, rbH, rbOrder, rbV, rbWord, rgFunction, rlTopHead, rvImgs, stSwitch);
    }
    // Converts the numeric id into a resource name of the form package:id/entry. For example, a
    // null rb_order lookup yields a name ending in id/rb_order.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding fails as a whole instead of returning a partly filled object. The message names the
    // first missing id in lookup order; later ids are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
