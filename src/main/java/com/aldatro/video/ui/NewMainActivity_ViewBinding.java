/*
 * Looks up each view by id in the given root, casts it to the type of the matching NewMainActivity
 * field and assigns it there, all inside the constructor. For the clickable views it also keeps
 * its own reference and attaches a listener that forwards to the activity. unbind() reverses this:
 * it nulls the activity's fields, then detaches the listeners through the references kept here,
 * which is why those references are stored apart from the activity fields.
 */
package com.aldatro.video.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.RoundAngleImageView;

/**
 * Binds views from the NewMainActivity layout to its fields and sends clicks on six views to
 * onViewClick. unbind() may run only once; a second call throws.
 */
public class NewMainActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared at the start of unbind(); null here means the bindings
     * are already gone.
     */
    private NewMainActivity target;

    /**
     * Kept here, not read back from the activity, because unbind() nulls the activity's fields
     * before it detaches the listeners.
     */
    private View rivLoginView;
    private View ivVipView;
    private View ivSettingView;
    private View llCutRightView;
    private View ivMyCollectView;
    private View ivGuildEditView;

    @UiThread
    public NewMainActivity_ViewBinding(final NewMainActivity target, View view) {
        this.target = target;

        // Reused for each clickable view: it is found as a plain View, cast for the field, stored
        // in this class, then given a listener.
        View clickView;
        // ButterKnife's findRequiredView fails when the id is not in the layout, and the
        // description string names the field and method in that error.
        clickView = Utils.findRequiredView(view, R.id.riv_login, "field 'rivLogin' and method 'onViewClick'");
        // castView fails if the found view is not a RoundAngleImageView, so a layout change of
        // view type shows up at binding time.
        target.rivLogin = Utils.castView(clickView, R.id.riv_login, "field 'rivLogin'", RoundAngleImageView.class);
        rivLoginView = clickView;
        // ButterKnife's debouncing listener drops a second click that comes in the same short
        // window as the first, so a fast double tap reaches onViewClick once.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six clickable views share onViewClick, which tells them apart by the view
                // it receives.
                target.onViewClick(v);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.iv_vip, "field 'ivVip' and method 'onViewClick'");
        target.ivVip = Utils.castView(clickView, R.id.iv_vip, "field 'ivVip'", ImageView.class);
        ivVipView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.iv_setting, "field 'ivSetting' and method 'onViewClick'");
        target.ivSetting = Utils.castView(clickView, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
        ivSettingView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Views with no click handling are found and cast in one step; findRequiredViewAsType
        // applies the same missing-id and wrong-type checks.
        target.rvGrid = Utils.findRequiredViewAsType(view, R.id.rv_grid, "field 'rvGrid'", RecyclerView.class);
        // Bound with findRequiredView and no cast, so any View type in the layout is accepted.
        target.vTop = Utils.findRequiredView(view, R.id.v_top, "field 'vTop'");
        target.vTopScroll = Utils.findRequiredView(view, R.id.v_top_scroll, "field 'vTopScroll'");
        target.mainLlBottom = Utils.findRequiredViewAsType(view, R.id.main_ll_bottom, "field 'mainLlBottom'", LinearLayout.class);
        target.llTopView = Utils.findRequiredView(view, R.id.ll_top_view, "field 'llTopView'");
        target.rivSlideLine = Utils.findRequiredView(view, R.id.riv_slide_line, "field 'rivSlideLine'");
        target.rvTypes = Utils.findRequiredViewAsType(view, R.id.rv_types, "field 'rvTypes'", RecyclerView.class);
        target.viewPager = Utils.findRequiredViewAsType(view, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.rivLoginTouxiang = Utils.findRequiredViewAsType(view, R.id.riv_login_touxiang, "field 'rivLoginTouxiang'", RoundAngleImageView.class);
        // A LinearLayout used as a click target, bound like the image views with the same
        // listener.
        clickView = Utils.findRequiredView(view, R.id.ll_cut_right, "field 'llCutRight' and method 'onViewClick'");
        target.llCutRight = Utils.castView(clickView, R.id.ll_cut_right, "field 'llCutRight'", LinearLayout.class);
        llCutRightView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.rlAds = Utils.findRequiredViewAsType(view, R.id.rl_ads, "field 'rlAds'", RelativeLayout.class);
        target.ivArrowUp = Utils.findRequiredViewAsType(view, R.id.iv_arrow_up, "field 'ivArrowUp'", ImageView.class);
        target.ivArrowDown = Utils.findRequiredViewAsType(view, R.id.iv_arrow_down, "field 'ivArrowDown'", ImageView.class);
        target.ivArrowDown2 = Utils.findRequiredViewAsType(view, R.id.iv_arrow_down2, "field 'ivArrowDown2'", ImageView.class);
        target.rlAnimGuide = Utils.findRequiredViewAsType(view, R.id.rl_animGuide, "field 'rlAnimGuide'", RelativeLayout.class);
        // The last two clickable views are bound after the guide layouts, but each keeps its own
        // listener and stored reference like the others.
        clickView = Utils.findRequiredView(view, R.id.iv_guild_edit, "field 'ivGuildEdit' and method 'onViewClick'");
        target.ivGuildEdit = Utils.castView(clickView, R.id.iv_guild_edit, "field 'ivGuildEdit'", ImageView.class);
        ivGuildEditView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.rlGuide2 = Utils.findRequiredViewAsType(view, R.id.rl_guide2, "field 'rlGuide2'", RelativeLayout.class);
        target.rlGuide1 = Utils.findRequiredViewAsType(view, R.id.rl_guide1, "field 'rlGuide1'", RelativeLayout.class);
        clickView = Utils.findRequiredView(view, R.id.iv_my_collect, "field 'ivMyCollect' and method 'onViewClick'");
        target.ivMyCollect = Utils.castView(clickView, R.id.iv_my_collect, "field 'ivMyCollect'", ImageView.class);
        ivMyCollectView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Subclasses that override this must call it, or the activity keeps its view references and
     * the listeners stay attached.
     */
    @Override
    @CallSuper
    public void unbind() {
        NewMainActivity target = this.target;
        // A second call finds target already null and throws, so each binding is undone only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field nulling, so even if a later step fails, a repeat call still
        // throws and does not redo the work.
        this.target = null;

        // Every field set in the constructor is nulled here, so the activity no longer points at
        // the views after unbinding.
        target.rivLogin = null;
        target.ivVip = null;
        target.ivSetting = null;
        target.rvGrid = null;
        target.vTop = null;
        target.vTopScroll = null;
        target.mainLlBottom = null;
        target.llTopView = null;
        target.rivSlideLine = null;
        target.rvTypes = null;
        target.viewPager = null;
        target.rivLoginTouxiang = null;
        target.llCutRight = null;
        target.rlAds = null;
        target.ivArrowUp = null;
        target.ivArrowDown = null;
        target.ivArrowDown2 = null;
        target.rlAnimGuide = null;
        target.ivGuildEdit = null;
        target.rlGuide2 = null;
        target.rlGuide1 = null;
        target.ivMyCollect = null;

        // Each listener captures the activity, so detaching it stops the views from keeping the
        // activity reachable.
        rivLoginView.setOnClickListener(null);
        rivLoginView = null;
        ivVipView.setOnClickListener(null);
        ivVipView = null;
        ivSettingView.setOnClickListener(null);
        ivSettingView = null;
        llCutRightView.setOnClickListener(null);
        llCutRightView = null;
        ivMyCollectView.setOnClickListener(null);
        ivMyCollectView = null;
        ivGuildEditView.setOnClickListener(null);
        ivGuildEditView = null;
    }
}
