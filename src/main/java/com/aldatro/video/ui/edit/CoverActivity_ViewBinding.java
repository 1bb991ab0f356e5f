/*
 * Binds the cover editing screen's views onto a CoverActivity after the base binding has bound the
 * shared editor views. Most views are bound as plain fields. Four of them, the play button, the
 * finish and no-cover buttons and the cover image, also send clicks to the activity's onViewClick
 * and are kept in private fields for unbind. unbind clears every activity field this class set,
 * removes the four listeners, then calls the base unbind, which clears the shared views.
 */
package com.aldatro.video.ui.edit;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;

public class CoverActivity_ViewBinding extends  BaseEditorActivity_ViewBinding {
    /**
     * Separate from the base binding's private target; null means this level has already been
     * unbound.
     */
    private CoverActivity target;

    /**
     * Views holding a click listener, kept only so unbind can detach it.
     */
    private View videoPlayView;
    private View btnFinishView;
    private View btnDeleteView;
    private View coverImageView;

    @UiThread
    public CoverActivity_ViewBinding(final CoverActivity target, View source) {
        // Runs the base lookups first, so the cover layout must also contain the live window,
        // guide lines, crop view, transform views and menu view, or binding throws
        // IllegalStateException.
        super(target, source);
        this.target = target;

        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // Cast to TextView, so any TextView subclass with this id is accepted; no click listener
        // is attached here.
        target.btnOutput = Utils.findRequiredViewAsType(source, R.id.btn_output, "field 'btnOutput'", TextView.class);
        target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
        target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);

        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
        target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
        View view;
        // The play button is looked up by the id iv_play, not the iv_video_play id the book editor
        // uses, so the cover layout needs an iv_play view for this field.
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivVideoPlay' and method 'onViewClick'");
        target.ivVideoPlay = Utils.castView(view, R.id.iv_play, "field 'ivVideoPlay'", ImageView.class);
        videoPlayView = view;
        // The debouncing listener drops a click that arrives before it has re-enabled itself after
        // the previous one. Every clickable view here shares onViewClick, which receives the
        // clicked view to tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.rlBottomAction = Utils.findRequiredViewAsType(source, R.id.rl_bottom_action, "field 'rlBottomAction'", RecyclerView.class);
        target.mPreviewView = Utils.findRequiredView(source, R.id.previewView, "field 'mPreviewView'");
        target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
        target.rlEditParent2 = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent2, "field 'rlEditParent2'", RelativeLayout.class);
        target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, R.id.timeLineEditor, "field 'mTimeLineEditorLayout'", TimelineEditorLayout.class);
        target.tvOOMTips = Utils.findRequiredViewAsType(source, R.id.tv_oom_tip, "field 'tvOOMTips'", TextView.class);

        target.rlTipLayout = Utils.findRequiredView(source, R.id.rl_tip_layout, "field 'rlTipLayout'");
        // Bound as fields only: unlike the book editor, no click listener is set on these two, so
        // taps on them do not reach onViewClick through this binding.
        target.ivRecallPre = Utils.findRequiredViewAsType(source, R.id.iv_recall_pre, "field 'ivRecallPre'", ImageView.class);
        target.ivRecallNext = Utils.findRequiredViewAsType(source, R.id.iv_recall_next, "field 'ivRecallNext'", ImageView.class);


        //底部操作模块
        target.llBottomAction = Utils.findRequiredViewAsType(source, R.id.ll_bottom_action, "field 'llBottomAction'", LinearLayout.class);

        target.nsViewAbove = Utils.findRequiredViewAsType(source, R.id.ns_view_above, "field 'nsViewAbove'", NestedScrollView.class);
        target.rlItemView = Utils.findRequiredViewAsType(source, R.id.rl_item_view, "field 'rlItemView'", RelativeLayout.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
        target.observableScrollViewItems = Utils.findRequiredViewAsType(source, R.id.observableScrollViewItems, "field 'observableScrollViewItems'", ObservableScrollView.class);

        target.llMusic = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'llMusic'", LinearLayout.class);
        target.llTxt = Utils.findRequiredViewAsType(source, R.id.ll_txt, "field 'llTxt'", LinearLayout.class);
        target.llPIp = Utils.findRequiredViewAsType(source, R.id.ll_pip, "field 'llPIp'", LinearLayout.class);
        target.llEffect = Utils.findRequiredViewAsType(source, R.id.ll_effect, "field 'llEffect'", LinearLayout.class);
        target.llSticker = Utils.findRequiredViewAsType(source, R.id.ll_sticker, "field 'llSticker'", LinearLayout.class);
        target.llShape = Utils.findRequiredViewAsType(source, R.id.ll_shape, "field 'llShape'", LinearLayout.class);
        target.llMosaic = Utils.findRequiredViewAsType(source, R.id.ll_mosaic, "field 'llMosaic'", LinearLayout.class);

        //比例分辨率
        target.vResolution = Utils.findRequiredViewAsType(source, R.id.vr_resolution, "field 'vResolution'", ResolutionView.class);
        target.rlPickColor = Utils.findRequiredViewAsType(source, R.id.rl_pick_color, "field 'rlPickColor'", FrameLayout.class);
        target.ivPickCircle = Utils.findRequiredViewAsType(source, R.id.iv_pick_circle, "field 'ivPickCircle'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'btnFinish' and method 'onViewClick'");
        // btnFinish and btnDelete are stored as plain View with no cast, so any view type with
        // these ids is accepted.
        target.btnFinish = view;
        btnFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_no_cover, "field 'btnDelete' and method 'onViewClick'");
        target.btnDelete = view;
        btnDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.rgFunction = Utils.findRequiredViewAsType(source, R.id.rg_function, "field 'rgFunction'", RadioGroup.class);
        // Unlike btnFinish and btnDelete, this clickable view is also cast, so ivCoverImage is
        // typed as ImageView and fails binding if the view is not one.
        view = Utils.findRequiredView(source, R.id.iv_image, "field 'ivCoverImage' and method 'onViewClick'");
        target.ivCoverImage = Utils.castView(view, R.id.iv_image, "field 'ivCoverImage'", ImageView.class);
        coverImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        target.viewCenterPosition = Utils.findRequiredView(source, R.id.viewCenterPosition, "field 'viewCenterPosition'");

        // Cast to CheckBox so the activity can read its checked state; no listener is attached
        // here.
        target.cbChange = Utils.findRequiredViewAsType(source, R.id.cb_change, "field 'cbChange'", CheckBox.class);
    }

    @Override
    public void unbind() {
        CoverActivity target = this.target;
        // Throws when this level was already unbound. The check runs before anything is cleared,
        // so a repeated call leaves nothing half cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Nulled before the fields, so a second call fails at the check above.
        this.target = null;

        // Every activity field set in the constructor is cleared here; a field added to the
        // constructor needs a matching line here, or the activity keeps that view after unbind.
        target.ivClose = null;
        target.btnOutput = null;
        target.rlMainVideo = null;
        target.rlVideo = null;
        target.bannerContainer = null;
        target.tvCurrentTotal = null;
        target.tvCurrentTime = null;

        target.ivVideoPlay = null;
        target.rlBottomAction = null;
        target.mPreviewView = null;
        target.rlEditParent = null;
        target.rlEditParent2 = null;
        target.mTimeLineEditorLayout = null;
        target.tvOOMTips = null;

        target.rlTipLayout = null;
        target.ivRecallPre = null;
        target.ivRecallNext = null;

        target.llBottomAction = null;
        target.nsViewAbove = null;
        target.rlItemView = null;
        target.mScrollView = null;
        target.observableScrollViewItems = null;

        target.llMusic = null;
        target.llTxt = null;
        target.llPIp = null;
        target.llEffect = null;
        target.llSticker = null;
        target.llShape = null;
        target.llMosaic = null;

        target.vResolution = null;
        target.rlPickColor = null;
        target.ivPickCircle = null;
        target.btnFinish = null;
        target.btnDelete = null;
        target.rgFunction = null;
        target.ivCoverImage = null;
        target.viewCenterPosition = null;
        target.cbChange = null;

        // Detaching the listeners removes their hold on the activity, which each captured through
        // the final target parameter. These fields are non-null here, because the constructor
        // would have thrown otherwise.
        videoPlayView.setOnClickListener(null);
        videoPlayView = null;
        btnFinishView.setOnClickListener(null);
        btnFinishView = null;
        btnDeleteView.setOnClickListener(null);
        btnDeleteView = null;
        coverImageView.setOnClickListener(null);
        coverImageView = null;

        // Last step, required by CallSuper on the base unbind; it clears the shared views the base
        // constructor bound, such as liveWindow and menuView, which this method does not touch.
        super.unbind();
    }
}
