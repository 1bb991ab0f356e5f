/*
 * Binds fragment_home to typed fields for a home screen: inflate builds the view tree, bind looks
 * up fourteen children by ID, and the private constructor stores them alongside the root
 * LinearLayout. The children include a Lottie animation view, a GridView, a RecyclerView, several
 * ImageViews, TextViews and nested LinearLayouts, and a plain View. Every field is final and
 * non-null once bind returns, so code reading them after construction needs no null checks.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.aldatro.video.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final GridView gvCommonTools;

  @NonNull
  public final ImageView ivArrowRight;

  @NonNull
  public final ImageView ivCourse;

  @NonNull
  public final ImageView ivCut;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final LinearLayout llCaogao;

  @NonNull
  public final LinearLayout llChuangzuo;

  @NonNull
  public final LinearLayout llChuangzuoAi;

  @NonNull
  public final RecyclerView rvDrafts;

  @NonNull
  public final TextView tvDraftsSize;

  /**
   * Typed as plain View, so bind accepts a view of any class with ID v_pot.
   */
  @NonNull
  public final View vPot;

  /**
   * Parameter order must match the argument order in bind; several parameters share a type, so a
   * swap would compile and silently bind the wrong view.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView btnOutput,
      @NonNull GridView gvCommonTools, @NonNull ImageView ivArrowRight, @NonNull ImageView ivCourse,
      @NonNull ImageView ivCut, @NonNull ImageView ivLogo, @NonNull ImageView ivVip,
      @NonNull LinearLayout llCaogao, @NonNull LinearLayout llChuangzuo,
      @NonNull LinearLayout llChuangzuoAi, @NonNull RecyclerView rvDrafts,
      @NonNull TextView tvDraftsSize, @NonNull View vPot) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.btnOutput = btnOutput;
    this.gvCommonTools = gvCommonTools;
    this.ivArrowRight = ivArrowRight;
    this.ivCourse = ivCourse;
    this.ivCut = ivCut;
    this.ivLogo = ivLogo;
    this.ivVip = ivVip;
    this.llCaogao = llCaogao;
    this.llChuangzuo = llChuangzuo;
    this.llChuangzuoAi = llChuangzuoAi;
    this.rvDrafts = rvDrafts;
    this.tvDraftsSize = tvDraftsSize;
    this.vPot = vPot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned View is the layout root rather than the parent;
    // addView then performs the attach when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Each lookup reassigns id before searching, so when a break happens id names exactly the
      // view that was not found.
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.gv_common_tools;
      GridView gvCommonTools = ViewBindings.findChildViewById(rootView, id);
      if (gvCommonTools == null) {
        break missingId;
      }

      id = R.id.iv_arrow_right;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      id = R.id.iv_course;
      ImageView ivCourse = ViewBindings.findChildViewById(rootView, id);
      if (ivCourse == null) {
        break missingId;
      }

      id = R.id.iv_cut;
      ImageView ivCut = ViewBindings.findChildViewById(rootView, id);
      if (ivCut == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      // Example: if ll_caogao is absent, the search stops here and the message names ll_caogao;
      // the remaining five lookups, ll_chuangzuo through v_pot, are skipped.
      id = R.id.ll_caogao;
      LinearLayout llCaogao = ViewBindings.findChildViewById(rootView, id);
      if (llCaogao == null) {
        break missingId;
      }

      id = R.id.ll_chuangzuo;
      LinearLayout llChuangzuo = ViewBindings.findChildViewById(rootView, id);
      if (llChuangzuo == null) {
        break missingId;
      }

      id = R.id.ll_chuangzuo_ai;
      LinearLayout llChuangzuoAi = ViewBindings.findChildViewById(rootView, id);
      if (llChuangzuoAi == null) {
        break missingId;
      }

      id = R.id.rv_drafts;
      RecyclerView rvDrafts = ViewBindings.findChildViewById(rootView, id);
      if (rvDrafts == null) {
        break missingId;
      }

      id = R.id.tv_drafts_size;
      TextView tvDraftsSize = ViewBindings.findChildViewById(rootView, id);
      if (tvDraftsSize == null) {
        break missingId;
      }

      id = R.id.v_pot;
      View vPot = ViewBindings.findChildViewById(rootView, id);
      if (vPot == null) {
        break missingId;
      }

      // Only reached when all fourteen lookups returned a view; the root cast requires the layout
      // root to be a LinearLayout.
      return new FragmentHomeBinding((LinearLayout) rootView, animationView, btnOutput,
          gvCommonTools, ivArrowRight, ivCourse, ivCut, ivLogo, ivVip, llCaogao, llChuangzuo,
          llChuangzuoAi, rvDrafts, tvDraftsSize, vPot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as a NullPointerException instead of a null return, so a layout
    // out of step with this class fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
