/*
 * ButterKnife binding for VEditorActivity, layered on BaseEditorActivity_ViewBinding. The
 * constructor calls the base constructor first, then finds this activity's own views and assigns
 * them to its fields. It attaches debouncing listeners to twelve views, and each listener routes
 * its click to onViewClick. unbind clears those fields, detaches all twelve listeners and then
 * calls the base unbind.
 */
package com.aldatro.video.ui.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VipTipView;

/**
 * The base binding handles the fields declared for the base editor activity. This subclass handles
 * only the extra views of VEditorActivity.
 */
public class VEditorActivity_ViewBinding extends BaseEditorActivity_ViewBinding {
    /**
     * Kept in a field of its own so that this class's unbind has its own cleared check, separate
     * from the base binding's target.
     */
    private VEditorActivity target4;

    /**
     * Each clickable view is stored so that unbind can detach its listener after the activity's
     * fields have been nulled.
     */
    private View viewBtnOutput;

    private View viewIvVideoPlay;

    private View viewIvRecallPre;

    private View viewIvRecallNext;

    private View viewIvKeyFrame;

    private View viewLlScale;

    private View viewLlScaleAll;

    private View viewIvPreview;

    private View viewClickTargetL;

    private View viewClickTargetM;

    private View viewClickTargetN;

    private View viewClickTargetO;

    @UiThread
    public VEditorActivity_ViewBinding(VEditorActivity target, View source) {
        // The base constructor runs first, so the base fields are bound before any view is looked
        // up here.
        super(target, source);
        this.target4 = target;

        // view is reused for each clickable lookup. Each time it is cast into the activity field,
        // saved in a listener field and given its listener before the next lookup reuses it.
        View view;
        // ivClose and rlVideo are bound to fields with the same names as in PreviewActivity, but
        // they are found in this layout.
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.ivClose, "field 'ivClose'", ImageView.class);
        // llTestShader is kept as a plain View, so no type check is made.
        target.llTestShader = Utils.findRequiredView(source, R.id.llTestShader, "field 'llTestShader'");
        // For views that are both a field and a click target, the error text names the field and
        // onViewClick. castView then checks that the view is a TextView.
        view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
        target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", TextView.class);
        viewBtnOutput = view;
        // Every listener in this constructor calls the same onViewClick. The activity tells the
        // views apart by their id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // These plain lookups bind display views with no listener attached.
        target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rlMainVideo, "field 'rlMainVideo'", RelativeLayout.class);
        target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rlVideo, "field 'rlVideo'", RelativeLayout.class);
        target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tvCurrentTotal, "field 'tvCurrentTotal'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivVideoPlay' and method 'onViewClick'");
        target.ivVideoPlay = Utils.castView(view, R.id.iv_play, "field 'ivVideoPlay'", ImageView.class);
        viewIvVideoPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // mPreviewView is untyped. The id mTimeLineEditorView is bound to the field
        // mTimeLineEditorLayout.
        target.mPreviewView = Utils.findRequiredView(source, R.id.mPreviewView, "field 'mPreviewView'");
        target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rlEditParent, "field 'rlEditParent'", RelativeLayout.class);
        target.rlEditParent2 = Utils.findRequiredViewAsType(source, R.id.rlEditParent2, "field 'rlEditParent2'", RelativeLayout.class);
        target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, R.id.mTimeLineEditorView, "field 'mTimeLineEditorLayout'", TimelineEditorLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_recall_pre, "field 'ivRecallPre' and method 'onViewClick'");
        target.ivRecallPre = Utils.castView(view, R.id.iv_recall_pre, "field 'ivRecallPre'", ImageView.class);
        viewIvRecallPre = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_recall_next, "field 'ivRecallNext' and method 'onViewClick'");
        target.ivRecallNext = Utils.castView(view, R.id.iv_recall_next, "field 'ivRecallNext'", ImageView.class);
        viewIvRecallNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // llBottomAction only needs to be a ViewGroup, while nsViewAbove has to be a
        // NestedScrollView.
        target.llBottomAction = Utils.findRequiredViewAsType(source, R.id.llBottomAction, "field 'llBottomAction'", ViewGroup.class);
        target.nsViewAbove = Utils.findRequiredViewAsType(source, R.id.nsViewAbove, "field 'nsViewAbove'", NestedScrollView.class);
        target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tvResolution, "field 'tvResolution'", TextView.class);
        target.ivResolution = Utils.findRequiredViewAsType(source, R.id.ivResolution, "field 'ivResolution'", ImageView.class);
        target.vResolution = Utils.findRequiredViewAsType(source, R.id.vResolution, "field 'vResolution'", ResolutionView.class);
        target.rlPickColor = Utils.findRequiredViewAsType(source, R.id.rlPickColor, "field 'rlPickColor'", FrameLayout.class);
        target.ivPickCircle = Utils.findRequiredViewAsType(source, R.id.ivPickCircle, "field 'ivPickCircle'", ImageView.class);
        // The key-frame button is both a field and a click target.
        view = Utils.findRequiredView(source, R.id.iv_keyframe, "field 'ivKeyFrame' and method 'onViewClick'");
        target.ivKeyFrame = Utils.castView(view, R.id.iv_keyframe, "field 'ivKeyFrame'", ImageView.class);
        viewIvKeyFrame = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The id iv_scale goes to llScale and tv_all goes to llScaleAll. Both are stored as plain
        // Views without a cast.
        view = Utils.findRequiredView(source, R.id.iv_scale, "field 'llScale' and method 'onViewClick'");
        target.llScale = view;
        viewLlScale = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.ivScale = Utils.findRequiredViewAsType(source, R.id.ivScale, "field 'ivScale'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_all, "field 'llScaleAll' and method 'onViewClick'");
        target.llScaleAll = view;
        viewLlScaleAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Custom views are type-checked against their own classes. A layout that declares another
        // class fails here.
        target.touchScaleView = Utils.findRequiredViewAsType(source, R.id.touchScaleView, "field 'touchScaleView'", TouchScaleView.class);
        target.vipTipsView = Utils.findRequiredViewAsType(source, R.id.vipTipsView, "field 'vipTipsView'", VipTipView.class);
        // ivPreview is the last view that is both a field and a click target.
        view = Utils.findRequiredView(source, R.id.iv_preview, "field 'ivPreview' and method 'onViewClick'");
        target.ivPreview = Utils.castView(view, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
        viewIvPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The next four ids are click-only. No activity field is set, and the view is kept only so
        // unbind can remove the listener.
        view = Utils.findRequiredView(source, R.id.iv_draft_resolution, "method 'onViewClick'");
        viewClickTargetL = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // btn_test and btn_clear are click-only in the same way.
        view = Utils.findRequiredView(source, R.id.btn_test, "method 'onViewClick'");
        viewClickTargetM = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onViewClick'");
        viewClickTargetN = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // iv_file is the last click-only view.
        view = Utils.findRequiredView(source, R.id.iv_file, "method 'onViewClick'");
        viewClickTargetO = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        VEditorActivity target = this.target4;
        // A second call throws here, before any fields are touched and before the base binding is
        // unbound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target4 = null;

        // Every field assigned in the constructor is set back to null. The base binding's fields
        // are left for super.unbind.
        target.ivClose = null;
        target.llTestShader = null;
        target.btnOutput = null;
        target.rlMainVideo = null;
        target.rlVideo = null;
        target.tvCurrentTotal = null;
        target.tvCurrentTime = null;
        target.ivVideoPlay = null;
        target.mPreviewView = null;
        target.rlEditParent = null;
        target.rlEditParent2 = null;
        target.mTimeLineEditorLayout = null;
        target.ivRecallPre = null;
        target.ivRecallNext = null;
        target.llBottomAction = null;
        target.nsViewAbove = null;
        target.tvResolution = null;
        target.ivResolution = null;
        target.vResolution = null;
        target.rlPickColor = null;
        target.ivPickCircle = null;
        target.ivKeyFrame = null;
        target.llScale = null;
        target.ivScale = null;
        target.llScaleAll = null;
        target.touchScaleView = null;
        target.vipTipsView = null;
        target.ivPreview = null;

        // The listeners are detached through the stored views, not through the activity fields,
        // because those fields were already set to null above.
        viewBtnOutput.setOnClickListener(null);
        viewBtnOutput = null;
        viewIvVideoPlay.setOnClickListener(null);
        viewIvVideoPlay = null;
        viewIvRecallPre.setOnClickListener(null);
        viewIvRecallPre = null;
        viewIvRecallNext.setOnClickListener(null);
        viewIvRecallNext = null;
        viewIvKeyFrame.setOnClickListener(null);
        viewIvKeyFrame = null;
        viewLlScale.setOnClickListener(null);
        viewLlScale = null;
        viewLlScaleAll.setOnClickListener(null);
        viewLlScaleAll = null;
        viewIvPreview.setOnClickListener(null);
        viewIvPreview = null;
        viewClickTargetL.setOnClickListener(null);
        viewClickTargetL = null;
        viewClickTargetM.setOnClickListener(null);
        viewClickTargetM = null;
        viewClickTargetN.setOnClickListener(null);
        viewClickTargetN = null;
        viewClickTargetO.setOnClickListener(null);
        viewClickTargetO = null;

        // The base binding is unbound last, after this class has released its own views.
        super.unbind();
    }
}
