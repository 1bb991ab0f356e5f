/*
 * Connects NewVipActivity's annotated fields to views found by id under a given root view,
 * checking each view's type, and gives seven of them click listeners that forward to
 * target.onViewClick. The constructor does all binding in one pass. unbind undoes it exactly once
 * by clearing the activity's fields and then removing every listener it set. Views with listeners
 * are also held here so unbind can still reach them after the activity's fields are cleared.
 */
package com.aldatro.video.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class NewVipActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  private NewVipActivity target;

  /**
   * Each holds the view a listener was attached to; the activity's fields can't be used for
   * removal because unbind nulls those first.
   */
  private View closeView;
  private View oneItemClickView;
  private View twoItemClickView;
  private View threeItemClickView;
  private View confirmView;
  private View payContainerView;
  private View agreementView;

  @UiThread
  public NewVipActivity_ViewBinding(NewVipActivity target, View view) {
    this.target = target;

    // The gallery is bound without a listener.
    target.previewListView = Utils.findRequiredViewAsType(view,
        R.id.rv_preview, "field 'previewListView'", RecyclerView.class);
    View view1 = Utils.findRequiredView(view,R.id.iv_close,"field 'closeImageView' and method 'onViewClick'");
    target.closeImageView = Utils.castView(view1,R.id.iv_close,"field 'closeImageView'",ImageView.class);
    closeView = view1;
    // The debouncing listener filters rapid repeat clicks before calling doClick, which hands the
    // view to the activity's click switch.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
    View view2 = Utils.findRequiredView(view,R.id.vip_item_one,"field 'oneItemView' and method 'onViewClick'");
    target.oneItemView = Utils.castView(view2,R.id.vip_item_one,"field 'oneItemView'",VipDisplayItemView.class);
    oneItemClickView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
    View view3 = Utils.findRequiredView(view,R.id.vip_item_two,"field 'twoItemView' and method 'onViewClick'");
    target.twoItemView = Utils.castView(view3,R.id.vip_item_two,"field 'twoItemView'",VipDisplayItemView.class);
    twoItemClickView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
    View view4 = Utils.findRequiredView(view,R.id.vip_item_three,"field 'threeItemView' and method 'onViewClick'");
    target.threeItemView = Utils.castView(view4,R.id.vip_item_three,"field 'threeItemView'",VipDisplayItemView.class);
    threeItemClickView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
    // Bound without a listener, unlike the views around it.
    target.payWayTextView = Utils.findRequiredViewAsType(view,
        R.id.tv_pay_way, "field 'payWayTextView'", TextView.class);
    View view5 = Utils.findRequiredView(view,R.id.confirm,"field 'confirmButton' and method 'onViewClick'");
    target.confirmButton = Utils.castView(view5,R.id.confirm,"field 'confirmButton'",Button.class);
    confirmView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
    View view6 = Utils.findRequiredView(view,R.id.rl_pay_way,"field 'payContainer' and method 'onViewClick'");
    target.payContainer = Utils.castView(view6,R.id.rl_pay_way,"field 'payContainer'",RelativeLayout.class);
    payContainerView = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
    View view7 = Utils.findRequiredView(view,R.id.agreement_layout,"field 'agreementLayout' and method 'onViewClick'");
    target.agreementLayout = Utils.castView(view7,R.id.agreement_layout,"field 'agreementLayout'",LinearLayout.class);
    agreementView = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onViewClick(p);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewVipActivity target = this.target;
    // A second call throws; target is copied locally and cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewListView = null;
    target.closeImageView = null;
    target.oneItemView = null;
    target.twoItemView = null;
    target.threeItemView = null;
    target.payWayTextView = null;
    target.confirmButton = null;
    target.payContainer = null;
    target.agreementLayout = null;

    // Removing each listener drops the listener's reference back to the activity, and then the
    // view itself is released.
    closeView.setOnClickListener(null);
    closeView = null;
    oneItemClickView.setOnClickListener(null);
    oneItemClickView = null;
    twoItemClickView.setOnClickListener(null);
    twoItemClickView = null;
    threeItemClickView.setOnClickListener(null);
    threeItemClickView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    payContainerView.setOnClickListener(null);
    payContainerView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
  }
}
