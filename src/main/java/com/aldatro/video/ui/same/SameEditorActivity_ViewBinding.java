/*
 * Binds the views of an editor screen's layout to fields of SameEditorActivity and wires five of
 * them to that activity's onViewClicked. The constructor looks up every view in the given root by
 * resource id and stores each one on the activity; clickable ones also get a debounced click
 * listener. unbind reverses this by nulling each bound field and detaching each listener, and it
 * may be called only once per binding.
 */
package com.aldatro.video.ui.same;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

import com.google.android.gms.ads.AdView;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.R;
import com.aldatro.video.widget.sign.MoveLayout;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Implements ButterKnife's Unbinder, so whoever creates this binding keeps it and calls unbind
 * when the activity's views should be released.
 */
public class SameEditorActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs; unbind sets it to null and uses that null as its
     * already-cleared signal.
     */
    private SameEditorActivity target;

    /**
     * These five fields keep the raw views that received click listeners, because unbind must
     * reach the same view objects to detach them.
     */
    private View viewIvClose;
    private View viewBtnOutput;
    private View viewIvVideoPlay;
    private View viewTvSelectedAll;
    private View viewIvSuggestion;

    /**
     * Must run on the UI thread. Every id looked up here must exist in source, because each
     * findRequired call throws instead of returning null, so the activity never sees a partly
     * bound layout.
     */
    @UiThread
    public SameEditorActivity_ViewBinding(SameEditorActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType checks both that the view exists and that it is the given class.
        // The quoted text only labels the error raised when either check fails.
        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
        target.bottomAdView = Utils.findRequiredViewAsType(source, R.id.bottom_ad_view, "field 'bottomAdView'", AdView.class);
        // The view is fetched untyped first so the same object can be both cast into the field and
        // given a listener. The description names the field and the method for the error message.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        viewIvClose = view;
        // All five listeners forward to the same onViewClicked, so the activity has to tell the
        // clicks apart by the view it receives. The debouncing base class suppresses rapid repeat
        // clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClicked'");
        target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
        viewBtnOutput = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'ivAdClose'", ImageView.class);
        target.backgroundView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'backgroundView'", RelativeLayout.class);
        target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
        target.rvImgs = Utils.findRequiredViewAsType(source, R.id.rv_imgs, "field 'rvImgs'", RecyclerView.class);
        target.rvTexts = Utils.findRequiredViewAsType(source, R.id.rv_texts, "field 'rvTexts'", RecyclerView.class);
        // The field is assigned the view found under rl_bottom_action_same, and that view must be
        // a RecyclerView.
        target.rlBottomActionSame = Utils.findRequiredViewAsType(source, R.id.rl_bottom_action_same, "field 'rlBottomActionSame'", RecyclerView.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
        target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tv_split, "field 'tvSplit'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClicked'");
        target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
        viewIvVideoPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_selected_all, "field 'tvSelectedAll' and method 'onViewClicked'");
        target.tvSelectedAll = Utils.castView(view, R.id.tv_selected_all, "field 'tvSelectedAll'", TextView.class);
        viewTvSelectedAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.avLoading = Utils.findRequiredViewAsType(source, R.id.av_loading, "field 'avLoading'", AVLoadingIndicatorView.class);
        view = Utils.findRequiredView(source, R.id.iv_suggestion, "field 'ivSuggestion' and method 'onViewClicked'");
        target.ivSuggestion = Utils.castView(view, R.id.iv_suggestion, "field 'ivSuggestion'", ImageView.class);
        viewIvSuggestion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concat_comp_view, "field 'concatCompView'", LSOEditPlayer.class);
        target.rlFuncPics = Utils.findRequiredViewAsType(source, R.id.rl_func_pics, "field 'rlFuncPics'", RelativeLayout.class);
        // Bound without a type check, so any View class in the layout satisfies it.
        target.viewCenterPosition = Utils.findRequiredView(source, R.id.view_center_position, "field 'viewCenterPosition'");
        target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
        // The layout id preView does not follow the field's name. Renaming either one means
        // editing this lookup too.
        target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.preView, "field 'mPreviewView'", RelativeLayout.class);
        target.rlBottomAction = Utils.findRequiredViewAsType(source, R.id.rl_bottom_action, "field 'rlBottomAction'", RecyclerView.class);
        target.llEditContainer = Utils.findRequiredViewAsType(source, R.id.ll_edit_container, "field 'llEditContainer'", LinearLayout.class);
        target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
        target.rlFuncVideo = Utils.findRequiredViewAsType(source, R.id.rl_func_video, "field 'rlFuncVideo'", RelativeLayout.class);
        target.ivClip = Utils.findRequiredViewAsType(source, R.id.iv_clip, "field 'ivClip'", ImageView.class);
        // MoveLayout is the app's own widget class, so a layout change to another class at this id
        // fails the type check here.
        target.svgMoveLayout = Utils.findRequiredViewAsType(source, R.id.svg_move_layout, "field 'svgMoveLayout'", MoveLayout.class);
        target.clipLayout = Utils.findRequiredViewAsType(source, R.id.clip_layout, "field 'clipLayout'", RelativeLayout.class);
        target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    }

    /**
     * CallSuper requires any subclass overriding unbind to call this version, or the fields and
     * listeners below would stay in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The activity is copied into a local first so this.target can be cleared at once, while
        // the fields below can still be reached through the copy.
        SameEditorActivity target = this.target;
        if (target == null) {
            // A second call lands here because the first call left this.target null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every field the constructor set is nulled, one by one, in the same order the constructor
        // bound them.
        target.bannerContainer = null;
        target.bottomAdView = null;
        target.ivClose = null;
        target.btnOutput = null;
        target.ivAdClose = null;
        target.backgroundView = null;
        target.rlMainVideo = null;
        target.rvImgs = null;
        target.rvTexts = null;
        target.rlBottomActionSame = null;
        target.llBottom = null;
        target.tvCurrentTotal = null;
        target.tvSplit = null;
        target.tvCurrentTime = null;
        target.ivVideoPlay = null;
        target.tvSelectedAll = null;
        target.avLoading = null;
        target.ivSuggestion = null;
        target.tvTotal = null;
        target.tvTips = null;
        target.concatCompView = null;
        target.rlFuncPics = null;
        target.viewCenterPosition = null;
        target.ivAdd = null;
        target.mPreviewView = null;
        target.rlBottomAction = null;
        target.llEditContainer = null;
        target.rlEditParent = null;
        target.rlFuncVideo = null;
        target.ivClip = null;
        target.svgMoveLayout = null;
        target.clipLayout = null;
        target.rlVideo = null;

        // The anonymous listeners capture the activity through the constructor's target parameter,
        // so removing them keeps the views from holding the activity after unbinding. This step
        // assumes the constructor finished, since these fields are only set there.
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
        viewBtnOutput.setOnClickListener(null);
        viewBtnOutput = null;
        viewIvVideoPlay.setOnClickListener(null);
        viewIvVideoPlay = null;
        viewTvSelectedAll.setOnClickListener(null);
        viewTvSelectedAll = null;
        viewIvSuggestion.setOnClickListener(null);
        viewIvSuggestion = null;
    }
}
