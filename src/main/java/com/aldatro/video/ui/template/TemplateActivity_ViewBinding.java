/*
 * Binds the template screen's views into fields of a TemplateActivity and routes clicks on three
 * of them to its onViewClick method. The constructor first lets the base binding do its own
 * lookups. It then finds each view by id under the given root, casts it to the field's type and
 * stores it in the target. unbind is the reverse: it may run only once, nulls every field set
 * here, detaches the three listeners and finally hands over to the base class.
 */
package com.aldatro.video.ui.template;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.wang.avi.AVLoadingIndicatorView;

public class TemplateActivity_ViewBinding extends BaseTempActivity_ViewBinding {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private TemplateActivity target;

  /**
   * This field and the two after it are kept only so unbind can remove the click listeners
   * attached to these views.
   */
  private View viewIvVideoPlay;

  private View viewBtnOutput;

  private View viewClickable;

  @UiThread
  public TemplateActivity_ViewBinding(final TemplateActivity target, View source) {
    super(target, source);

    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    // Shared holder: the same looked-up view is both cast into a field and kept for later listener
    // removal.
    View view;
    target.btnOutput = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'"), R.id.btn_output, "field 'btnOutput'", TextView.class);
    viewBtnOutput = view;
    // With the debouncing listener, a click that arrives before the previously posted re-enable
    // has run on the main thread is dropped, so a fast double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'ivAdClose'", ImageView.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    target.rvImgs = Utils.findRequiredViewAsType(source, R.id.rv_imgs, "field 'rvImgs'", RecyclerView.class);
    target.rlFuncPics = Utils.findRequiredViewAsType(source, R.id.rl_func_pics, "field 'rlFuncPics'", RelativeLayout.class);
    target.rvTexts = Utils.findRequiredViewAsType(source, R.id.rv_texts, "field 'rvTexts'", RecyclerView.class);
    target.rlBottomActionSame = Utils.findRequiredViewAsType(source, R.id.rl_bottom_action_same, "field 'rlBottomActionSame'", RecyclerView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tv_split, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    target.ivVideoPlay = Utils.castView(view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'"), R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    viewIvVideoPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvSelectedAll = Utils.findRequiredViewAsType(source, R.id.tv_selected_all, "field 'tvSelectedAll'", TextView.class);
    target.avLoading = Utils.findRequiredViewAsType(source, R.id.av_loading, "field 'avLoading'", AVLoadingIndicatorView.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.viewCenterPosition = Utils.findRequiredView(source, R.id.view_center_position, "field 'viewCenterPosition'");
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.ivVipLogo = Utils.findRequiredViewAsType(source, R.id.iv_vip_logo, "field 'ivVipLogo'", ImageView.class);
    target.llVipOut = Utils.findRequiredViewAsType(source, R.id.ll_vip_out, "field 'llVipOut'", LinearLayout.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
    target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tvResolution'", TextView.class);
    target.ivResolution = Utils.findRequiredViewAsType(source, R.id.iv_resolution, "field 'ivResolution'", ImageView.class);
    target.vResolution = Utils.findRequiredViewAsType(source, R.id.v_resolution, "field 'vResolution'", ResolutionView.class);
    // This id has no field in the activity; the view is reached only through this listener and
    // viewClickable.
    view = Utils.findRequiredView(source, R.id.clickable, "method 'onViewClick'");
    viewClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local and cleared before anything else, so a repeated unbind throws
    // IllegalStateException instead of nulling fields twice.
    TemplateActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.rlMainVideo = null;
    target.rvImgs = null;
    target.rlFuncPics = null;
    target.rvTexts = null;
    target.rlBottomActionSame = null;
    target.llBottom = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.tvSelectedAll = null;
    target.avLoading = null;
    target.viewCenterPosition = null;
    target.ivAdd = null;
    target.ivVipLogo = null;
    target.llVipOut = null;
    target.tvTotal = null;
    target.rlVideo = null;
    target.rlEditParent = null;
    target.tvResolution = null;
    target.ivResolution = null;
    target.vResolution = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    viewBtnOutput.setOnClickListener(null);
    viewBtnOutput = null;
    viewIvVideoPlay.setOnClickListener(null);
    viewIvVideoPlay = null;
    viewClickable.setOnClickListener(null);
    viewClickable = null;

    // The base class clears its own bindings last, mirroring the constructor, which let it bind
    // first.
    super.unbind();
  }
}
