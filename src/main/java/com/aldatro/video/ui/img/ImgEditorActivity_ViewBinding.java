/*
 * Wires ImgEditorActivity's fields to views found under a source view and routes clicks from six
 * views to the activity's onViewClicked. The constructor looks up each id and fails when a
 * required view is missing or has the wrong type. For the clickable views it also installs a
 * debouncing listener and keeps the view in a field. unbind, which may run only once, nulls every
 * bound field on the activity and then removes those six listeners.
 */
package com.aldatro.video.ui.img;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.aldatro.video.R;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.CustomShapeSquareImageView;
import com.xw.repo.BubbleSeekBar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImgEditorActivity_ViewBinding implements Unbinder {
    private ImgEditorActivity target;

    /**
     * These six hold the views that got click listeners, because unbind needs them to remove the
     * listeners, and ll_ad has no activity field to reach it by.
     */
    private View closeView;
    private View outputView;
    private View addView;
    private View resumeView;
    private View previewView;
    private View clickTarget;

    @UiThread
    public ImgEditorActivity_ViewBinding(final ImgEditorActivity target, View source) {
        this.target = target;

        // Plain fields are bound with findRequiredViewAsType, which fails at bind time with the
        // quoted field name if the id is missing or the view has a different class.
        target.gpuimage = Utils.findRequiredViewAsType(source, R.id.gpuimage, "field 'gpuimage'", GPUImageView.class);
        target.bottomAdView = Utils.findRequiredViewAsType(source, R.id.bottom_ad_view, "field 'bottomAdView'", AdView.class);
        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
        // One local is reused for each clickable view; it is copied into the matching View field
        // right after each lookup, so overwriting it later loses nothing.
        View view;
        // Clickable views are fetched untyped first, so the same reference can be cast into the
        // typed field, stored for unbind and given a listener; the message names both the field
        // and the method for the error raised when the id is absent.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        closeView = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread has finished with the current one, then calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every clickable view calls the same onViewClicked with itself as the argument,
                // so the activity has to tell them apart from that view, for example by its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClicked'");
        target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
        outputView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'ivAdClose'", ImageView.class);
        target.moveLayout = Utils.findRequiredViewAsType(source, R.id.moveLayout, "field 'moveLayout'", MoveLayout.class);
        target.moveLayout2 = Utils.findRequiredViewAsType(source, R.id.moveLayout2, "field 'moveLayout2'", MoveLayout.class);
        target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
        target.rvFilters = Utils.findRequiredViewAsType(source, R.id.rvFilters, "field 'rvFilters'", RecyclerView.class);
        target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
        target.rlBottomAction = Utils.findRequiredViewAsType(source, R.id.rl_bottom_action, "field 'rlBottomAction'", RecyclerView.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        target.tvFuncTitle = Utils.findRequiredViewAsType(source, R.id.tv_func_title, "field 'tvFuncTitle'", TextView.class);
        target.bubbleSeekBar = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar, "field 'bubbleSeekBar'", BubbleSeekBar.class);
        target.llFilterParent = Utils.findRequiredViewAsType(source, R.id.ll_filter_parent, "field 'llFilterParent'", LinearLayout.class);
        target.rvDefFilter = Utils.findRequiredViewAsType(source, R.id.rvDefFilter, "field 'rvDefFilter'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onViewClicked'");
        target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivDefFilter = Utils.findRequiredViewAsType(source, R.id.iv_def_filter, "field 'ivDefFilter'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_func_resume, "field 'tvFuncResume' and method 'onViewClicked'");
        target.tvFuncResume = Utils.castView(view, R.id.tv_func_resume, "field 'tvFuncResume'", TextView.class);
        resumeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.seekbarRotate = Utils.findRequiredViewAsType(source, R.id.seekbar_rotate, "field 'seekbarRotate'", BubbleSeekBar.class);
        target.llScale = Utils.findRequiredViewAsType(source, R.id.ll_scale, "field 'llScale'", LinearLayout.class);
        target.seekbarSaturation = Utils.findRequiredViewAsType(source, R.id.seekbar_saturation, "field 'seekbarSaturation'", BubbleSeekBar.class);
        target.seekbarScale = Utils.findRequiredViewAsType(source, R.id.seekbar_scale, "field 'seekbarScale'", BubbleSeekBar.class);
        // findRequiredView returns a plain View with no cast, so the llParams field and the
        // rlDstView field below must accept a View.
        target.llParams = Utils.findRequiredView(source, R.id.ll_params, "field 'llParams'");
        target.rlSrcView = Utils.findRequiredViewAsType(source, R.id.rl_src_view, "field 'rlSrcView'", RelativeLayout.class);
        target.rlDstView = Utils.findRequiredView(source, R.id.rl_dst_view, "field 'rlDstView'");
        view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tvPreview' and method 'onViewClicked'");
        target.tvPreview = Utils.castView(view, R.id.tv_preview, "field 'tvPreview'", TextView.class);
        previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.stSwitch = Utils.findRequiredViewAsType(source, R.id.stSwitch, "field 'stSwitch'", Switch.class);
        target.rvShape = Utils.findRequiredViewAsType(source, R.id.rv_shape, "field 'rvShape'", RecyclerView.class);
        target.ivImgSvg = Utils.findRequiredViewAsType(source, R.id.iv_img_svg, "field 'ivImgSvg'", CustomShapeSquareImageView.class);
        target.ivCutView = Utils.findRequiredViewAsType(source, R.id.iv_cut_view, "field 'ivCutView'", ImageView.class);
        target.rvSticks = Utils.findRequiredViewAsType(source, R.id.rv_sticks, "field 'rvSticks'", RecyclerView.class);
        // ll_ad is bound only for its click: no activity field receives it, so clickTarget is the
        // one reference through which unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.ll_ad, "method 'onViewClicked'");
        clickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ImgEditorActivity target = this.target;
        // A second unbind throws because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared through the local copy, since this.target is already null; afterwards
        // the activity holds none of the views bound above.
        target.gpuimage = null;
        target.bottomAdView = null;
        target.bannerContainer = null;
        target.ivClose = null;
        target.btnOutput = null;
        target.ivAdClose = null;
        target.moveLayout = null;
        target.moveLayout2 = null;
        target.rlMainVideo = null;
        target.rvFilters = null;
        target.rlEditParent = null;
        target.rlBottomAction = null;
        target.llBottom = null;
        target.tvFuncTitle = null;
        target.bubbleSeekBar = null;
        target.llFilterParent = null;
        target.rvDefFilter = null;
        target.ivAdd = null;
        target.ivDefFilter = null;
        target.tvFuncResume = null;
        target.seekbarRotate = null;
        target.llScale = null;
        target.seekbarSaturation = null;
        target.seekbarScale = null;
        target.llParams = null;
        target.rlSrcView = null;
        target.rlDstView = null;
        target.tvPreview = null;
        target.stSwitch = null;
        target.rvShape = null;
        target.ivImgSvg = null;
        target.ivCutView = null;
        target.rvSticks = null;

        // Each listener captured the activity as its final target, so removing it stops the views
        // from referring back to the activity; each listener must be cleared before its view field
        // is nulled, or the call would hit null.
        closeView.setOnClickListener(null);
        closeView = null;
        outputView.setOnClickListener(null);
        outputView = null;
        addView.setOnClickListener(null);
        addView = null;
        resumeView.setOnClickListener(null);
        resumeView = null;
        previewView.setOnClickListener(null);
        previewView = null;
        clickTarget.setOnClickListener(null);
        clickTarget = null;
    }
}
