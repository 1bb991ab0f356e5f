/*
 * Connects MineFragment's view fields to the views found by id in the inflated layout and routes
 * clicks on five of them to onViewClick. The constructor looks up each required view and casts it
 * to the field's type. For the clickable ones it also installs a debouncing listener and keeps the
 * view so unbind can later remove that listener. unbind nulls all eleven fields and the five
 * stored views, and it can run only once.
 */
package com.aldatro.video.ui.fragments.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private MineFragment target;

  /**
   * Views kept only so unbind can detach their click listeners.
   */
  private View viewIvSetting;

  private View viewRivWx;

  private View viewTvLogin;

  private View viewTvFeedback;

  private View viewLlVip;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method when the layout lacks the
    // id, so a missing view stops binding at once.
    view = Utils.findRequiredView(source, R.id.ivSetting, "field 'ivSetting' and method 'onViewClick'");
    target.ivSetting = Utils.castView(view, R.id.ivSetting, "field 'ivSetting'", ImageView.class);
    viewIvSetting = view;
    // DebouncingOnClickListener filters rapid repeated taps before calling doClick. doClick
    // forwards the clicked view so onViewClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Views without a click handler are looked up and cast in a single call.
    target.ivVipLogo = Utils.findRequiredViewAsType(source, R.id.ivVipLogo, "field 'ivVipLogo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rivWx, "field 'rivWx' and method 'onViewClick'");
    target.rivWx = Utils.castView(view, R.id.rivWx, "field 'rivWx'", ImageView.class);
    viewRivWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.ivHeadDefault = Utils.findRequiredViewAsType(source, R.id.ivHeadDefault, "field 'ivHeadDefault'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvLogin, "field 'tvLogin' and method 'onViewClick'");
    target.tvLogin = Utils.castView(view, R.id.tvLogin, "field 'tvLogin'", TextView.class);
    viewTvLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.tvVipTips = Utils.findRequiredViewAsType(source, R.id.tvVipTips, "field 'tvVipTips'", TextView.class);
    target.tvVipTitle = Utils.findRequiredViewAsType(source, R.id.tvVipTitle, "field 'tvVipTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llVip, "field 'llVip' and method 'onViewClick'");
    target.llVip = Utils.castView(view, R.id.llVip, "field 'llVip'", LinearLayout.class);
    viewLlVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.viewpagertab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewpagertab'", SmartTabLayout.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // The feedback view has no field. It is looked up only to attach the click handler and is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.tvFeedback, "method 'onViewClick'");
    viewTvFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Guards against a second unbind, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSetting = null;
    target.ivVipLogo = null;
    target.rivWx = null;
    target.ivHeadDefault = null;
    target.tvLogin = null;
    target.tvVipTips = null;
    target.tvVipTitle = null;
    target.llVip = null;
    target.viewpagertab = null;
    target.tvEdit = null;
    target.viewpager = null;

    // Clearing each listener drops that view's reference to the fragment held by the anonymous
    // listener class.
    viewIvSetting.setOnClickListener(null);
    viewIvSetting = null;
    viewRivWx.setOnClickListener(null);
    viewRivWx = null;
    viewTvLogin.setOnClickListener(null);
    viewTvLogin = null;
    viewTvFeedback.setOnClickListener(null);
    viewTvFeedback = null;
    viewLlVip.setOnClickListener(null);
    viewLlVip = null;
  }
}
