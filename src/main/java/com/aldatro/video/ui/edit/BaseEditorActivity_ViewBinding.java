/*
 * Binds the shared editor views of a BaseEditorActivity from an inflated view tree and clears them
 * again. The constructor runs on the UI thread with a source view that must contain every listed
 * id. Subclasses call this constructor first and then bind their own views. Their unbind methods
 * call this unbind last, so the shared fields are cleared after their own.
 */
package com.aldatro.video.ui.edit;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.widget.dragview.CropView;
import com.meicam.sdk.NvsLiveWindowExt;

public class BaseEditorActivity_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the activity; null marks the bindings as already cleared.
     */
    private BaseEditorActivity target;

    @UiThread
    public BaseEditorActivity_ViewBinding(BaseEditorActivity target, View source) {
        this.target = target;
        // Each required lookup throws IllegalStateException, naming the quoted field, if the id is
        // missing from source or the view has the wrong class. A layout that lacks any of these
        // ids therefore fails at bind time, not later.
        target.liveWindow = Utils.findRequiredViewAsType(source,R.id.live_window, "field 'liveWindow'",  NvsLiveWindowExt.class);

        //测距线
        target.rlYCenter = Utils.findRequiredView(source, R.id.view_center_y, "field 'rlYCenter'");
        target.rlXCenter = Utils.findRequiredView(source, R.id.view_center_x, "field 'rlXCenter'");
        //adjust
        target.cropView = Utils.findRequiredViewAsType(source,R.id.cropView, "field 'cropView'",  CropView.class);
        //transform
        target.rlDragParent = Utils.findRequiredViewAsType(source,R.id.rl_drag_parent, "field 'rlDragParent'",  TransformView.class);
        target.dragLayout = Utils.findRequiredViewAsType(source,R.id.drawLayout, "field 'dragLayout'",  DragLayout.class);

        //MenuView
        target.menuView = Utils.findRequiredViewAsType(source,R.id.menuView, "field 'menuView'",  MenuView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseEditorActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.liveWindow = null;
        target.rlYCenter = null;
        target.rlXCenter = null;
        target.cropView = null;
        target.rlDragParent = null;
        target.dragLayout=null;
        target.menuView=null;
    }
}
