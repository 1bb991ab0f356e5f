/*
 * Binds the book editor screen's views and click handlers onto a BookEditorActivity, on top of the
 * shared editor views bound by the base binding. The constructor first lets the base constructor
 * bind the shared views. It then looks up the screen's own views by id and sends clicks on six of
 * them to the activity's onViewClick. Those six clicked views are kept in private fields so unbind
 * can detach their listeners. unbind clears the activity's fields, removes the listeners, then
 * hands over to the base unbind.
 */
package com.aldatro.video.ui.edit;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.widget.dragview.CropView;
import com.meicam.sdk.NvsLiveWindowExt;

public class BookEditorActivity_ViewBinding extends BaseEditorActivity_ViewBinding {
    /**
     * A separate field from the base binding's own private target, so each level tracks and clears
     * its own reference; null here means this level's unbind has already run.
     */
    private BookEditorActivity target;

    /**
     * These six fields hold the views that get click listeners, kept only so unbind can remove
     * those listeners again.
     */
    private View btnOutputView;
    private View videoPlayView;
    private View backFuncView;
    private View recallPreView;
    private View recallNextView;
    private View extraClickView;

    @UiThread
    public BookEditorActivity_ViewBinding(final BookEditorActivity target, View source) {
        // Must come first: the base constructor binds liveWindow, the two guide lines, cropView,
        // the transform views and menuView, and throws if the layout lacks any of them.
        super(target, source);
        this.target = target;

        target.ivClose = Utils.findRequiredViewAsType(source,R.id.iv_close, "field 'ivClose'",  ImageView.class);
        // Reused for each clickable view: the view is found once, cast into the activity field,
        // remembered for unbind, and given a listener.
        View view;
        view = Utils.findRequiredView(source,R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
        target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'",  Button.class);
        btnOutputView = view;
        // Butter Knife's debouncing listener drops a click that arrives before it has re-enabled
        // itself after the previous one, so a quick double tap reaches onViewClick once.
        // onViewClick receives the clicked view, so one handler can tell all six views apart by
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.rlMainVideo = Utils.findRequiredViewAsType(source,R.id.rl_main_video, "field 'rlMainVideo'",  RelativeLayout.class);
        target.rlVideo = Utils.findRequiredViewAsType(source,R.id.rl_video, "field 'rlVideo'",  RelativeLayout.class);
        // The base constructor has already set liveWindow, cropView, the drag views and the guide
        // lines from these same ids; the lookups here assign those fields again.
        target.liveWindow = Utils.findRequiredViewAsType(source,R.id.live_window, "field 'liveWindow'",  NvsLiveWindowExt.class);
        target.bannerContainer = Utils.findRequiredViewAsType(source,R.id.banner_container, "field 'bannerContainer'",  FrameLayout.class);
        target.tvCurrentTotal = Utils.findRequiredViewAsType(source,R.id.tv_current_total, "field 'tvCurrentTotal'",  TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source,R.id.tv_current_time, "field 'tvCurrentTime'",  TextView.class);
        view = Utils.findRequiredView(source,R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'");
        target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'",  ImageView.class);
        videoPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.rlBottomAction = Utils.findRequiredViewAsType(source,R.id.rl_bottom_action, "field 'rlBottomAction'",  RecyclerView.class);
        view = Utils.findRequiredView(source,R.id.ll_back_func, "field 'llBackFunc' and method 'onViewClick'");
        // Stored as a plain View, so no cast is done and any view type with this id is accepted.
        target.llBackFunc = view;
        backFuncView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.mPreviewView = Utils.findRequiredView(source,R.id.previewView, "field 'mPreviewView'");
        target.rlEditParent = Utils.findRequiredViewAsType(source,R.id.rl_edit_parent, "field 'rlEditParent'",  RelativeLayout.class);
        target.rlEditParent2 = Utils.findRequiredViewAsType(source,R.id.rl_edit_parent2, "field 'rlEditParent2'",  RelativeLayout.class);
        target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source,R.id.timeLineEditor, "field 'mTimeLineEditorLayout'",  TimelineEditorLayout.class);
        target.mBookPageRecyclerView = Utils.findRequiredViewAsType(source,R.id.book_page_recycler_view, "field 'mBookPageRecyclerView'",  RecyclerView.class);
        //transform
        target.rlDragParent = Utils.findRequiredViewAsType(source,R.id.rl_drag_parent, "field 'rlDragParent'",  TransformView.class);
        target.dragLayout = Utils.findRequiredViewAsType(source,R.id.drawLayout, "field 'dragLayout'",  DragLayout.class);
        //adjust
        target.cropView = Utils.findRequiredViewAsType(source,R.id.cropView, "field 'cropView'",  CropView.class);

        target.tvOOMTips = Utils.findRequiredViewAsType(source,R.id.tv_oom_tip, "field 'tvOOMTips'",  TextView.class);
        //测距线
        target.rlYCenter = Utils.findRequiredView(source, R.id.view_center_y, "field 'rlYCenter'");
        target.rlXCenter = Utils.findRequiredView(source, R.id.view_center_x, "field 'rlXCenter'");
        target.rlTipLayout = Utils.findRequiredView(source, R.id.rl_tip_layout, "field 'rlTipLayout'");

        view = Utils.findRequiredView(source,R.id.iv_recall_pre, "field 'ivRecallPre' and method 'onViewClick'");
        target.ivRecallPre = Utils.castView(view, R.id.iv_recall_pre, "field 'ivRecallPre'",  ImageView.class);
        recallPreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source,R.id.iv_recall_next, "field 'ivRecallNext' and method 'onViewClick'");
        target.ivRecallNext = Utils.castView(view, R.id.iv_recall_next, "field 'ivRecallNext'",  ImageView.class);
        recallNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // Bound only for its click: the activity gets no field for this view, so it is reachable
        // only through the View passed to onViewClick.
        view = Utils.findRequiredView(source,R.id.iv_add, "method 'onViewClick'");
        extraClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BookEditorActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing this before anything else makes a second unbind call fail at the null check
        // above instead of clearing twice.
        this.target = null;
        target.ivClose = null;
        target.btnOutput = null;
        target.rlMainVideo = null;
        target.rlVideo = null;
        target.liveWindow = null;
        target.bannerContainer = null;
        target.tvCurrentTotal = null;
        target.tvCurrentTime = null;
        target.ivVideoPlay = null;
        target.rlBottomAction = null;
        target.llBackFunc = null;
        target.mPreviewView = null;
        target.rlEditParent = null;
        target.rlEditParent2 = null;
        target.mTimeLineEditorLayout = null;
        target.mBookPageRecyclerView = null;
        target.rlDragParent = null;
        target.dragLayout=null;
        target.cropView = null;
        target.tvOOMTips = null;
        target.rlYCenter = null;
        target.rlXCenter = null;
        target.rlTipLayout = null;
        target.ivRecallPre = null;
        target.ivRecallNext = null;

        // Removing the listeners drops the anonymous listeners' references to the activity, which
        // each captured through the final target parameter.
        btnOutputView.setOnClickListener(null);
        btnOutputView = null;
        videoPlayView.setOnClickListener(null);
        videoPlayView = null;
        backFuncView.setOnClickListener(null);
        backFuncView = null;
        recallPreView.setOnClickListener(null);
        recallPreView = null;
        recallNextView.setOnClickListener(null);
        recallNextView = null;
        extraClickView.setOnClickListener(null);
        extraClickView = null;

        // Called last, as the base method is marked CallSuper; it clears menuView, which this
        // method leaves set, and the base binding's own target reference.
        super.unbind();
    }
}
