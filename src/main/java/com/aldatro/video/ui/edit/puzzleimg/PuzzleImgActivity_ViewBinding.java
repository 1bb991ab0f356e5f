/*
 * Extends the base binding for PuzzleImgActivity. After the base constructor has bound the shared
 * views, it binds fifteen more views and routes clicks on the output button and the resolution row
 * to the activity's onViewClick through debouncing listeners. unbind works in reverse order: it
 * clears this class's fields, detaches both click listeners, and only then lets the base class
 * clear its own fields and target. The two clickable views are kept in their own fields so their
 * listeners can still be removed after the activity's fields are nulled.
 */
package com.aldatro.video.ui.edit.puzzleimg;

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
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VipTipView;

public class PuzzleImgActivity_ViewBinding extends BasePuzzleImgActivity_ViewBinding {
    /**
     * Shadows the base class's target with the subclass type; both point at the same activity and
     * both are nulled on unbind.
     */
    private PuzzleImgActivity target;

    /**
     * Kept apart from target.btnOutput so unbind can still reach the view to remove its listener
     * after the activity field has been cleared.
     */
    private View btnOutputView;

    private View llResolutionView;

    @UiThread
    public PuzzleImgActivity_ViewBinding(PuzzleImgActivity target, View source) {
        // Runs first, so the four shared views are bound before any of these.
        super(target, source);

        this.target = target;

        View view;
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // Looked up as a plain View first because the same instance is both cast into the field
        // and given the click listener.
        view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
        target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", TextView.class);
        btnOutputView = view;
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a quick double tap calls onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
        target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", FrameLayout.class);
        // Bound as a plain View, so no type check is made on it.
        target.mPreviewView = Utils.findRequiredView(source, R.id.id_PreviewView, "field 'mPreviewView'");
        target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
        target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, R.id.id_timeline_EditorLayout, "field 'mTimeLineEditorLayout'", TimelineEditorLayout.class);
        target.rlItemView = Utils.findRequiredViewAsType(source, R.id.rl_item_view, "field 'rlItemView'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_resolution, "field 'llResolution' and method 'onViewClick'");
        target.llResolution = Utils.castView(view, R.id.ll_resolution, "field 'llResolution'", LinearLayout.class);
        llResolutionView = view;
        // Shares onViewClick with the output button; the handler receives the clicked view to tell
        // the two apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tvResolution'", TextView.class);
        target.ivResolution = Utils.findRequiredViewAsType(source, R.id.iv_resolution, "field 'ivResolution'", ImageView.class);
        target.vResolution = Utils.findRequiredViewAsType(source, R.id.v_resolution, "field 'vResolution'", ResolutionView.class);
        target.menuRV = Utils.findRequiredViewAsType(source, R.id.menuRV, "field 'menuRV'", RecyclerView.class);
        target.vipTipsView = Utils.findRequiredViewAsType(source, R.id.vipTipsView, "field 'vipTipsView'", VipTipView.class);
    }

    @Override
    public void unbind() {
        PuzzleImgActivity target = this.target;
        // Checked against this class's own target, so a repeated unbind throws here before the
        // base class is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;
        target.btnOutput = null;
        target.rlMainVideo = null;
        target.rlVideo = null;
        target.bannerContainer = null;
        target.mPreviewView = null;
        target.rlEditParent = null;
        target.mTimeLineEditorLayout = null;
        target.rlItemView = null;
        target.llResolution = null;
        target.tvResolution = null;
        target.ivResolution = null;
        target.vResolution = null;
        target.menuRV = null;
        target.vipTipsView = null;

        // Removing the listeners releases the anonymous classes, which hold a reference to the
        // activity.
        btnOutputView.setOnClickListener(null);
        btnOutputView = null;
        llResolutionView.setOnClickListener(null);
        llResolutionView = null;

        // Called last, as @CallSuper on the base method requires, so the base views are cleared
        // after this class's views.
        super.unbind();
    }
}
