/*
 * Binds MainActivity's views from an inflated layout into its fields and sends clicks on five of
 * them to the activity's onViewClick. unbind later clears every field and detaches those
 * listeners. The constructor runs on the UI thread and needs the layout already present under
 * source. Each lookup is required, so a missing id, or a view of the wrong type, throws an
 * IllegalStateException whose message includes the quoted field description. Each clickable view
 * is also kept in a private field so unbind can reach it after the activity's fields are nulled.
 */
package com.aldatro.video.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.RoundAngleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views. unbind sets this to null, which is how a repeated
   * unbind call is detected.
   */
  private MainActivity target;

  /**
   * Held only so unbind can remove the click listener; the other View fields below serve the same
   * purpose.
   */
  private View viewIvVip;

  private View viewIvSetting;

  private View viewLlCutLeft;

  private View viewLlCutRight;

  private View viewRivLogin;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Looked up once and reused for the typed field, the stored reference and the listener,
    // because this one id serves both a field and the click handler.
    view = Utils.findRequiredView(source, R.id.title_bar_vip, "field 'ivVip' and method 'onViewClick'");
    target.ivVip = Utils.castView(view, R.id.title_bar_vip, "field 'ivVip'", ImageView.class);
    viewIvVip = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so a fast
    // double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_bar_setting, "field 'ivSetting' and method 'onViewClick'");
    target.ivSetting = Utils.castView(view, R.id.title_bar_setting, "field 'ivSetting'", ImageView.class);
    viewIvSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rvShapeTop = Utils.findRequiredViewAsType(source, R.id.rvShapeTop, "field 'rvShapeTop'", RecyclerView.class);
    target.rvGrid = Utils.findRequiredViewAsType(source, R.id.rvGrid, "field 'rvGrid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_cut_left, "field 'llCutLeft' and method 'onViewClick'");
    target.llCutLeft = Utils.castView(view, R.id.ll_cut_left, "field 'llCutLeft'", LinearLayout.class);
    viewLlCutLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_cut_right, "field 'llCutRight' and method 'onViewClick'");
    target.llCutRight = Utils.castView(view, R.id.ll_cut_right, "field 'llCutRight'", LinearLayout.class);
    viewLlCutRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // No type is requested here, so rlMain receives the view as a plain View.
    target.rlMain = Utils.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
    view = Utils.findRequiredView(source, R.id.riv_login, "field 'rivLogin' and method 'onViewClick'");
    target.rivLogin = Utils.castView(view, R.id.riv_login, "field 'rivLogin'", RoundAngleImageView.class);
    viewRivLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // A plain lookup with no listener: only the field is cleared in unbind.
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rl_ads, "field 'rlAds'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before anything else makes unbind single-use. A second call fails here
    // instead of working on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivVip = null;
    target.ivSetting = null;
    target.rvShapeTop = null;
    target.rvGrid = null;
    target.llCutLeft = null;
    target.llCutRight = null;
    target.rlMain = null;
    target.rivLogin = null;
    target.rlAds = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // keeping it reachable after unbinding.
    viewIvVip.setOnClickListener(null);
    viewIvVip = null;
    viewIvSetting.setOnClickListener(null);
    viewIvSetting = null;
    viewLlCutLeft.setOnClickListener(null);
    viewLlCutLeft = null;
    viewLlCutRight.setOnClickListener(null);
    viewLlCutRight = null;
    viewRivLogin.setOnClickListener(null);
    viewRivLogin = null;
  }
}
