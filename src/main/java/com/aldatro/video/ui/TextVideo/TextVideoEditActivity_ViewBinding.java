/*
 * Binds sixteen views from a layout to fields of TextVideoEditActivity and clears them again. The
 * constructor looks up each id in the given root view and casts it to the field's type. unbind
 * nulls the same fields and can run only once.
 */
package com.aldatro.video.ui.TextVideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.meicam.sdk.NvsLiveWindowExt;

/**
 * Holds the activity only between binding and unbind; a null target means the bindings were
 * already cleared.
 */
public class TextVideoEditActivity_ViewBinding implements Unbinder {
	private TextVideoEditActivity target;

	/**
	 * Must run on the UI thread, with source being a view whose hierarchy contains every id listed
	 * below.
	 */
	@UiThread
	public TextVideoEditActivity_ViewBinding(TextVideoEditActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails if the id is absent or the view is not of the given class.
		// The quoted field name is used in that error message.
		target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", RelativeLayout.class);
		target.liveWindow = Utils.findRequiredViewAsType(source, R.id.live_window, "field 'liveWindow'", NvsLiveWindowExt.class);
		target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
		target.llVipOut = Utils.findRequiredViewAsType(source, R.id.ll_vip_out, "field 'llVipOut'", LinearLayout.class);
		target.btnOutput = Utils.findRequiredViewAsType(source, R.id.btn_output, "field 'btnOutput'", TextView.class);
		target.ivVipLogo = Utils.findRequiredViewAsType(source, R.id.iv_vip_logo, "field 'ivVipLogo'", ImageView.class);
		target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
		target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
		target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
		target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
		target.ivVideoPlay = Utils.findRequiredViewAsType(source, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
		target.rlDragParent = Utils.findRequiredViewAsType(source, R.id.rl_drag_parent, "field 'rlDragParent'", TransformView.class);
		target.dragLayout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'dragLayout'", DragLayout.class);
		target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", RecyclerView.class);
		// The layout must declare the activity's nested TextVideoMenuView class for this id, or
		// the cast check fails.
		target.menuView = Utils.findRequiredViewAsType(source, R.id.menu_view, "field 'menuView'", TextVideoEditActivity.TextVideoMenuView.class);
		target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TextVideoEditActivity target = this.target;
		// Clearing target before nulling the fields makes any second call throw instead of
		// silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling each field drops the activity's references to the views after unbinding.
		target.parentView = null;
		target.liveWindow = null;
		target.ivClose = null;
		target.llVipOut = null;
		target.btnOutput = null;
		target.ivVipLogo = null;
		target.rlMainVideo = null;
		target.rlVideo = null;
		target.tvCurrentTime = null;
		target.tvTotalTime = null;
		target.ivVideoPlay = null;
		target.rlDragParent = null;
		target.dragLayout = null;
		target.listView = null;
		target.menuView = null;
		target.btnFollow = null;
	}
}
