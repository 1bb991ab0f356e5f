/*
 * Wires LicencePhotoActivity's annotated fields to views under a root view and sends clicks on
 * seven of them to onViewClick; unbind undoes both. The constructor looks up each view by id and
 * checks its type, failing with the quoted field description if the view is absent or of another
 * type. Clickable views are also kept in their own fields, so unbind can take their listeners off
 * after it has nulled the activity's fields. A binding can be unbound only once.
 */
package com.aldatro.video.ui.img;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.DecorateImageView;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.sign.MoveLayout;

/**
 * Implements ButterKnife's Unbinder, so whoever holds this object can call unbind when the
 * activity is done with its views.
 */
public class LicencePhotoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between the constructor and unbind; a null here means the bindings were already
   * cleared.
   */
  private LicencePhotoActivity target;

  /**
   * These seven fields keep the views that were given click listeners, because the activity's own
   * fields are nulled before the listeners are removed.
   */
  private View viewBtnSize;

  private View viewBtnOutput;

  private View viewBtnNum;

  private View viewLlClean;

  private View viewBtnSelectImg;

  private View viewRlRecall;

  private View viewRivColor;

  @UiThread
  public LicencePhotoActivity_ViewBinding(final LicencePhotoActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: findRequiredView fetches it, castView checks its type, and
    // the message names both the field and onViewClick for errors.
    View view;
    // A missing or mistyped view throws here before any later field is set.
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
    viewBtnOutput = view;
    // ButterKnife's DebouncingOnClickListener drops a tap that arrives before bound clicks are
    // re-enabled, so fast repeated taps reach onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'ivAdClose'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.rl_view, "field 'videoView'", RelativeLayout.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", DecorateImageView.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_size, "field 'btnSize' and method 'onViewClick'");
    target.btnSize = Utils.castView(view, R.id.btn_size, "field 'btnSize'", Button.class);
    viewBtnSize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rivColor, "field 'rivColor' and method 'onViewClick'");
    target.rivColor = Utils.castView(view, R.id.rivColor, "field 'rivColor'", RoundAngleImageView.class);
    viewRivColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_num, "field 'btnNum' and method 'onViewClick'");
    target.btnNum = Utils.castView(view, R.id.btn_num, "field 'btnNum'", Button.class);
    viewBtnNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_img, "field 'btnSelectImg' and method 'onViewClick'");
    target.btnSelectImg = Utils.castView(view, R.id.btn_select_img, "field 'btnSelectImg'", Button.class);
    viewBtnSelectImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Views without a click handler need only one typed lookup.
    target.ivPhotoBg = Utils.findRequiredViewAsType(source, R.id.iv_photo_bg, "field 'ivPhotoBg'", ImageView.class);
    target.mlImg = Utils.findRequiredViewAsType(source, R.id.mlImg, "field 'mlImg'", MoveLayout.class);
    target.ivClean = Utils.findRequiredViewAsType(source, R.id.iv_clean, "field 'ivClean'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_clean, "field 'llClean' and method 'onViewClick'");
    target.llClean = Utils.castView(view, R.id.ll_clean, "field 'llClean'", LinearLayout.class);
    viewLlClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rlDst = Utils.findRequiredViewAsType(source, R.id.rlDst, "field 'rlDst'", RelativeLayout.class);
    target.rlSrc = Utils.findRequiredViewAsType(source, R.id.rlSrc, "field 'rlSrc'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_recall, "field 'rlRecall' and method 'onViewClick'");
    target.rlRecall = Utils.castView(view, R.id.rl_recall, "field 'rlRecall'", RelativeLayout.class);
    viewRlRecall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LicencePhotoActivity target = this.target;
    // A second unbind fails here instead of touching released fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind hits the check above.
    this.target = null;

    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.videoView = null;
    target.ivPhoto = null;
    target.rlMainVideo = null;
    target.btnSize = null;
    target.rivColor = null;
    target.btnNum = null;
    target.btnSelectImg = null;
    target.ivPhotoBg = null;
    target.mlImg = null;
    target.ivClean = null;
    target.llClean = null;
    target.rlDst = null;
    target.rlSrc = null;
    target.rlRecall = null;
    target.rlMain = null;

    // Removing each listener stops these views from calling onViewClick on the released activity.
    viewBtnOutput.setOnClickListener(null);
    viewBtnOutput = null;
    viewBtnSize.setOnClickListener(null);
    viewBtnSize = null;
    viewRivColor.setOnClickListener(null);
    viewRivColor = null;
    viewBtnNum.setOnClickListener(null);
    viewBtnNum = null;
    viewBtnSelectImg.setOnClickListener(null);
    viewBtnSelectImg = null;
    viewLlClean.setOnClickListener(null);
    viewLlClean = null;
    viewRlRecall.setOnClickListener(null);
    viewRlRecall = null;
  }
}
