/*
 * Binds the edit screen's annotated fields to views found by id and routes six clickable views to
 * onViewClick. Each clickable view is kept in its own field so unbind can detach its listener. The
 * dialog button has no field on the activity and is kept only here. unbind nulls every field and
 * listener and can run only once.
 */
package com.aldatro.video.ui.img.hwrender;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.CircleMenuLayout;

public class HWImageEditRenderActivity_ViewBinding implements Unbinder {
  private HWImageEditRenderActivity target;

  /**
   * Kept so unbind can remove the close button's click listener.
   */
  private View closeView2131296798;

  private View outputView2131296446;

  private View addView2131296401;

  private View previewView2131296459;

  private View listView2131296433;

  /**
   * The dialog button is reached only through this field, since the activity has no field for it.
   */
  private View dialogView2131296420;

  @UiThread
  public HWImageEditRenderActivity_ViewBinding(HWImageEditRenderActivity target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are split because the same view is also stored and given a listener. Both
    // steps throw IllegalStateException when the id is missing or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    closeView2131296798 = view;
    // The debouncing listener drops rapid repeat clicks and forwards the rest to the activity's
    // single click handler, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
    outputView2131296446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Views with no click method are looked up and cast in one step.
    target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'ivAdClose'", ImageView.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClick'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
    addView2131296401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preview, "field 'btnPreview' and method 'onViewClick'");
    target.btnPreview = Utils.castView(view, R.id.btn_preview, "field 'btnPreview'", Button.class);
    previewView2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_list, "field 'btnList' and method 'onViewClick'");
    target.btnList = Utils.castView(view, R.id.btn_list, "field 'btnList'", Button.class);
    listView2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvItems'", ViewPager.class);
    target.mCircleMenuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'mCircleMenuLayout'", CircleMenuLayout.class);
    // Bound for the click method only, so a missing btn_dialog still fails here even though no
    // activity field is set.
    view = Utils.findRequiredView(source, R.id.btn_dialog, "method 'onViewClick'");
    dialogView2131296420 = view;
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
    HWImageEditRenderActivity target = this.target;
    // A second unbind throws here instead of running against fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.rlMainVideo = null;
    target.btnAdd = null;
    target.btnPreview = null;
    target.rlHead = null;
    target.btnList = null;
    target.rvItems = null;
    target.mCircleMenuLayout = null;

    // Removing the listeners stops the retained views from calling into the activity after unbind.
    closeView2131296798.setOnClickListener(null);
    closeView2131296798 = null;
    outputView2131296446.setOnClickListener(null);
    outputView2131296446 = null;
    addView2131296401.setOnClickListener(null);
    addView2131296401 = null;
    previewView2131296459.setOnClickListener(null);
    previewView2131296459 = null;
    listView2131296433.setOnClickListener(null);
    listView2131296433 = null;
    dialogView2131296420.setOnClickListener(null);
    dialogView2131296420 = null;
  }
}
