/*
 * Looks up the settings screen's views in the source view and stores them into the activity's
 * fields. Twenty of those views get a debounced listener that passes each click to
 * target.onViewClick with the clicked view, so the activity tells them apart by id. The
 * constructor must run on the UI thread before any field is read. Every lookup is required, so a
 * layout that lacks any of these ids makes construction throw rather than leave a null field.
 * unbind() reverses this once: it clears the activity's fields, then detaches and drops each
 * listener, and a second call throws.
 */
package com.aldatro.video.ui.other;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

/**
 * Binds SettingActivity's view fields under source and routes clicks on twenty views to
 * target.onViewClick. unbind() undoes both the fields and the listeners.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(), which treats a null value as a repeated call.
   */
  private SettingActivity target;

  /**
   * Each view* field keeps the view that got a click listener so that unbind() can remove that
   * listener, including for views the activity has no field for.
   */
  private View viewAboutUs;

  private View viewShare;

  private View viewAgreement;

  private View viewExportVideo;

  private View viewSuggestion;

  private View viewPrivacy;

  private View viewPay;

  private View viewLogout;

  private View viewRemoveAccount;

  private View viewDevelop;

  private View viewVipcode;

  private View viewBack;

  private View viewSetVersionCode;

  private View viewVersion;

  private View viewTestName;

  private View viewCopy;

  private View viewCleanCache;

  private View viewKefuQq;

  private View viewRequestPermission;

  private View viewContinue;

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is missing or has
    // the wrong type; findRequiredView throws instead of returning null.
    view = Utils.findRequiredView(source, R.id.tv_about_us, "field 'tvAboutUs' and method 'onViewClick'");
    target.tvAboutUs = Utils.castView(view, R.id.tv_about_us, "field 'tvAboutUs'", TextView.class);
    viewAboutUs = view;
    // DebouncingOnClickListener drops clicks that arrive before clicks are enabled again on the
    // main thread after the previous one, across all such listeners, so a quick double tap reaches
    // onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // tvVersion is only stored, with no listener. The separate ll_version view bound further down
    // is the one whose clicks go to onViewClick.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'onViewClick'");
    target.tvAgreement = Utils.castView(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
    viewAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_export_video, "field 'tvExportVideo' and method 'onViewClick'");
    target.tvExportVideo = Utils.castView(view, R.id.tv_export_video, "field 'tvExportVideo'", TextView.class);
    viewExportVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_suggestion, "field 'tvSuggestion' and method 'onViewClick'");
    target.tvSuggestion = Utils.castView(view, R.id.tv_suggestion, "field 'tvSuggestion'", TextView.class);
    viewSuggestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "field 'tvPrivacy' and method 'onViewClick'");
    target.tvPrivacy = Utils.castView(view, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // llPay is cast to LinearLayout, so the layout must declare ll_pay as a LinearLayout or a
    // subclass, or castView throws.
    view = Utils.findRequiredView(source, R.id.ll_pay, "field 'llPay' and method 'onViewClick'");
    target.llPay = Utils.castView(view, R.id.ll_pay, "field 'llPay'", LinearLayout.class);
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClick'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // These three are stored references with no click handling; lineUser and llUser are kept as a
    // plain View, so any view type is accepted.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.lineUser = Utils.findRequiredView(source, R.id.lineUser, "field 'lineUser'");
    target.llUser = Utils.findRequiredView(source, R.id.llUser, "field 'llUser'");
    view = Utils.findRequiredView(source, R.id.tv_remove_account, "field 'tvRemoveAccount' and method 'onViewClick'");
    // The activity field is a plain View, so the found view is assigned without a cast; llDevelop
    // and llVipcode below work the same way.
    target.tvRemoveAccount = view;
    viewRemoveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.lineRemoveUser = Utils.findRequiredView(source, R.id.lineRemoveUser, "field 'lineRemoveUser'");
    view = Utils.findRequiredView(source, R.id.ll_develop, "field 'llDevelop' and method 'onViewClick'");
    target.llDevelop = view;
    viewDevelop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.llVip = Utils.findRequiredView(source, R.id.llVip, "field 'llVip'");
    target.lineVip = Utils.findRequiredView(source, R.id.lineVip, "field 'lineVip'");
    target.tvVipTime = Utils.findRequiredViewAsType(source, R.id.tvVipTime, "field 'tvVipTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_vipcode, "field 'llVipcode' and method 'onViewClick'");
    target.llVipcode = view;
    viewVipcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The field aSwitch is filled from the id sSwitch; only the id decides which view is bound, so
    // the two names can differ.
    target.aSwitch = Utils.findRequiredViewAsType(source, R.id.sSwitch, "field 'aSwitch'", Switch.class);
    // back, setVersionCode, ll_version, llTestName, btn_copy, tv_clean_cache, tv_kefu_qq,
    // tv_request_permission and btn_continue get only a click listener. The activity has no field
    // for them, so the view* field here is their only reference.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setVersionCode, "method 'onViewClick'");
    viewSetVersionCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_version, "method 'onViewClick'");
    viewVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llTestName, "method 'onViewClick'");
    viewTestName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onViewClick'");
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clean_cache, "method 'onViewClick'");
    viewCleanCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kefu_qq, "method 'onViewClick'");
    viewKefuQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_request_permission, "method 'onViewClick'");
    viewRequestPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "method 'onViewClick'");
    viewContinue = view;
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
    // The target is copied to a local and the field is cleared before any other work, so a second
    // unbind() hits the null check and throws IllegalStateException instead of running twice.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the activity's twenty view fields are null, so activity code that runs
    // after unbind() must not dereference them.
    target.tvAboutUs = null;
    target.tvShare = null;
    target.tvVersion = null;
    target.tvAgreement = null;
    target.tvExportVideo = null;
    target.tvSuggestion = null;
    target.tvPrivacy = null;
    target.llPay = null;
    target.tvLogout = null;
    target.tvUserName = null;
    target.lineUser = null;
    target.llUser = null;
    target.tvRemoveAccount = null;
    target.lineRemoveUser = null;
    target.llDevelop = null;
    target.llVip = null;
    target.lineVip = null;
    target.tvVipTime = null;
    target.llVipcode = null;
    target.aSwitch = null;

    // Listeners are detached after the fields are nulled. Each view* field is non-null here
    // because the constructor assigns all twenty.
    viewAboutUs.setOnClickListener(null);
    viewAboutUs = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewExportVideo.setOnClickListener(null);
    viewExportVideo = null;
    viewSuggestion.setOnClickListener(null);
    viewSuggestion = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewPay.setOnClickListener(null);
    viewPay = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewRemoveAccount.setOnClickListener(null);
    viewRemoveAccount = null;
    viewDevelop.setOnClickListener(null);
    viewDevelop = null;
    viewVipcode.setOnClickListener(null);
    viewVipcode = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSetVersionCode.setOnClickListener(null);
    viewSetVersionCode = null;
    viewVersion.setOnClickListener(null);
    viewVersion = null;
    viewTestName.setOnClickListener(null);
    viewTestName = null;
    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewCleanCache.setOnClickListener(null);
    viewCleanCache = null;
    viewKefuQq.setOnClickListener(null);
    viewKefuQq = null;
    viewRequestPermission.setOnClickListener(null);
    viewRequestPermission = null;
    viewContinue.setOnClickListener(null);
    viewContinue = null;
  }
}
