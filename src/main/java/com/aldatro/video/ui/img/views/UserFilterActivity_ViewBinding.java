/*
 * Binds UserFilterActivity's annotated fields to views found under a source view, and sends clicks
 * on three of them to onViewClicked. unbind reverses all of it: it nulls the fields and detaches
 * those click listeners.
 */
package com.aldatro.video.ui.img.views;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.BubbleSeekBar;

public class UserFilterActivity_ViewBinding implements Unbinder {
  private UserFilterActivity target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View ivCloseView;

  private View btnOutputView;

  private View tvResetView;

  @UiThread
  public UserFilterActivity_ViewBinding(UserFilterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or of the wrong type, so a layout
    // without it fails at bind time.
    target.bannerContainer = Utils.findRequiredViewAsType(source, 2131296471, "field 'bannerContainer'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, 2131297150, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = Utils.castView(view, 2131297150, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131296607, "field 'btnOutput' and method 'onViewClicked'");
    target.btnOutput = Utils.castView(view, 2131296607, "field 'btnOutput'", Button.class);
    btnOutputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivAdClose = Utils.findRequiredViewAsType(source, 2131297122, "field 'ivAdClose'", ImageView.class);
    target.ivDefFilter = Utils.findRequiredViewAsType(source, 2131297166, "field 'ivDefFilter'", ImageView.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, 2131297681, "field 'moveLayout'", MoveLayout.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, 2131298015, "field 'rlMainVideo'", RelativeLayout.class);
    target.mGridView = Utils.findRequiredViewAsType(source, 2131297617, "field 'mGridView'", GridView.class);
    target.bubbleSeekBar = Utils.findRequiredViewAsType(source, 2131296658, "field 'bubbleSeekBar'", BubbleSeekBar.class);
    view = Utils.findRequiredView(source, 2131298612, "field 'tvReset' and method 'onViewClicked'");
    target.tvReset = Utils.castView(view, 2131298612, "field 'tvReset'", TextView.class);
    tvResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFilterActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.ivDefFilter = null;
    target.moveLayout = null;
    target.rlMainVideo = null;
    target.mGridView = null;
    target.bubbleSeekBar = null;
    target.tvReset = null;

    // Removing the listeners breaks the views' references back to the activity through the
    // anonymous click handlers.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnOutputView.setOnClickListener(null);
    btnOutputView = null;
    tvResetView.setOnClickListener(null);
    tvResetView = null;
  }
}
