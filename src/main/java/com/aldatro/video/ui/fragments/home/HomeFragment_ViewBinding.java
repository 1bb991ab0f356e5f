/*
 * Connects a HomeFragment's view fields and click handling to the views under a given root view,
 * and undoes that connection on unbind. The constructor finds each required view by id, casts it
 * to the field's type where needed and stores it on the target. Five of the views also get a
 * debouncing click listener, and each listener forwards the click to target.onViewClick. Those
 * five views are also kept in this object's own fields, so unbind can remove their listeners after
 * it clears the target's ten fields. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.aldatro.video.ui.fragments.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.widget.GXViewPagerIndicator;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private HomeFragment target;

  /**
   * Held apart from target.ivVip so that unbind can still reach the view to remove its listener
   * after it has nulled the target field.
   */
  private View ivVipView;

  private View ivArrowRightView;

  private View llChuangzuoView;

  /**
   * Along with secondClickView, this view is bound only for its click and has no field on the
   * target, so this reference is the only way unbind can reach it.
   */
  private View firstClickView;

  private View secondClickView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the error raised when the id is absent or the view
    // has the wrong type.
    target.ivLogo = Utils.findRequiredViewAsType(source, 2131297221, "field 'ivLogo'", ImageView.class);
    // The lookup and the cast are separate steps because the same View object is needed for the
    // field, for the stored reference and for the listener.
    view = Utils.findRequiredView(source, 2131297315, "field 'ivVip' and method 'onViewClick'");
    target.ivVip = Utils.castView(view, 2131297315, "field 'ivVip'", ImageView.class);
    ivVipView = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so onViewClick runs once for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, 2131297130, "field 'ivArrowRight' and method 'onViewClick'");
    target.ivArrowRight = Utils.castView(view, 2131297130, "field 'ivArrowRight'", ImageView.class);
    ivArrowRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.tvDraftsSize = Utils.findRequiredViewAsType(source, 2131298497, "field 'tvDraftsSize'", TextView.class);
    target.rvDrafts = Utils.findRequiredViewAsType(source, 2131298085, "field 'rvDrafts'", RecyclerView.class);
    target.llDaogao = Utils.findRequiredViewAsType(source, 2131297401, "field 'llDaogao'", LinearLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, 2131297090, "field 'indicator'", GXViewPagerIndicator.class);
    target.vpGrid = Utils.findRequiredViewAsType(source, 2131298097, "field 'vpGrid'", ViewPager.class);
    view = Utils.findRequiredView(source, 2131297421, "field 'llChuangzuo' and method 'onViewClick'");
    // No cast is made here, so the target field must accept a plain View.
    target.llChuangzuo = view;
    llChuangzuoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.animationView = Utils.findRequiredViewAsType(source, 2131296392, "field 'animationView'", LottieAnimationView.class);
    // This view only needs a click handler: it is found and given a listener, but it is never
    // stored on the target.
    view = Utils.findRequiredView(source, 2131296607, "method 'onViewClick'");
    firstClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, 2131297159, "method 'onViewClick'");
    secondClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the target reachable, so its fields can still be cleared after
    // this.target is set to null.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.ivVip = null;
    target.ivArrowRight = null;
    target.tvDraftsSize = null;
    target.rvDrafts = null;
    target.llDaogao = null;
    target.indicator = null;
    target.vpGrid = null;
    target.llChuangzuo = null;
    target.animationView = null;

    // Removing each listener stops the views from keeping a listener that refers to the fragment.
    ivVipView.setOnClickListener(null);
    ivVipView = null;
    ivArrowRightView.setOnClickListener(null);
    ivArrowRightView = null;
    llChuangzuoView.setOnClickListener(null);
    llChuangzuoView = null;
    firstClickView.setOnClickListener(null);
    firstClickView = null;
    secondClickView.setOnClickListener(null);
    secondClickView = null;
  }
}
