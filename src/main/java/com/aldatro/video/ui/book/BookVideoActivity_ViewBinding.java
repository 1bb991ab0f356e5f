/*
 * Binds BookVideoActivity's four view fields from a source view by id and clears them again. The
 * constructor looks each view up with Utils.findRequiredView or findRequiredViewAsType, which
 * check that the view is present and of the expected type. unbind nulls the fields and drops the
 * target, so a second unbind call throws IllegalStateException.
 */
package com.aldatro.video.ui.book;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class BookVideoActivity_ViewBinding implements Unbinder {
    private BookVideoActivity target;

    @UiThread
    public BookVideoActivity_ViewBinding(BookVideoActivity target, View source) {
        // Kept so unbind can clear the same activity's fields later.
        this.target = target;
        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
        target.ivAdClose = Utils.findRequiredView(source, R.id.fly_ad_breakdown, "field 'ivAdClose'");
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookVideoActivity target = this.target;
        // target is null only after an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannerContainer = null;
        target.ivAdClose = null;
        target.mSwipeRefreshLayout = null;
        target.rvSames = null;
    }
}
