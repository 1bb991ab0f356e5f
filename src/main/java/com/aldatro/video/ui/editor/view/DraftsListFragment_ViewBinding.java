/*
 * Connects DraftsListFragment's annotated fields to views found by id in the inflated layout and
 * routes create-button clicks to onViewClick. unbind reverses this, nulling every field and
 * removing the listener.
 */
package com.aldatro.video.ui.editor.view;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DraftsListFragment_ViewBinding implements Unbinder {
	private DraftsListFragment target;

	private View clickView;

	@UiThread
	public DraftsListFragment_ViewBinding(final DraftsListFragment target, View source) {
		this.target = target;

		target.rvAudios = Utils.findRequiredViewAsType(source, 2131298068, "field 'rvAudios'", RecyclerView.class);
		target.rlEmpty = Utils.findRequiredViewAsType(source, 2131297995, "field 'rlEmpty'", RelativeLayout.class);
		target.tvDeleteAll = Utils.findRequiredView(source, 2131298488, "field 'tvDeleteAll'");
		// One lookup serves both the btnCz field and its click listener, so the view is kept in
		// clickView for unbind.
		View view = Utils.findRequiredView(source, 2131296564, "field 'btnCz' and method 'onViewClick'");
		target.btnCz = Utils.castView(view, 2131296564, "field 'btnCz'", Button.class);
		clickView = view;
		// A debouncing listener drops rapid repeat taps before they reach onViewClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		DraftsListFragment target = this.target;
		// A second unbind throws, because the target was already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rvAudios = null;
		target.rlEmpty = null;
		target.tvDeleteAll = null;
		target.btnCz = null;

		clickView.setOnClickListener(null);
		clickView = null;

	}
}
