/*
 * Binds four views of the source hierarchy, found by resource id, into fields of a
 * BasePuzzleImgActivity, and clears those fields again on unbind. Subclasses extend both steps,
 * and because of @CallSuper they must call the base unbind.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleDragView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.meicam.sdk.NvsLiveWindowExt;

public class BasePuzzleImgActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind so that a second unbind can be detected; null means the bindings were
     * already cleared.
     */
    private BasePuzzleImgActivity target;

    @UiThread
    public BasePuzzleImgActivity_ViewBinding(BasePuzzleImgActivity target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, when the id is missing or the view has
        // another type, so the layout must contain all four views.
        target.liveWindow = Utils.findRequiredViewAsType(source, R.id.timeline_window, "field 'liveWindow'", NvsLiveWindowExt.class);
        target.rlDragParent = Utils.findRequiredViewAsType(source, R.id.rl_drag_parent, "field 'rlDragParent'", TransformView.class);
        target.dragLayout = Utils.findRequiredViewAsType(source, R.id.dragLayout, "field 'dragLayout'", PuzzleDragView.class);
        target.dragLayoutLayer = Utils.findRequiredViewAsType(source, R.id.dragLayout_layer, "field 'dragLayoutLayer'", DragLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BasePuzzleImgActivity target = this.target;
        // A repeated unbind throws here instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.liveWindow = null;
        target.rlDragParent = null;
        target.dragLayout = null;
        target.dragLayoutLayer = null;
    }
}
