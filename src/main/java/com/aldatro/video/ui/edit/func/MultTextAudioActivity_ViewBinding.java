/*
 * Binds views from the activity's layout into the activity's fields and routes clicks on seven of
 * them to the activity's onViewClick, with ButterKnife's debounced listeners. The constructor does
 * all lookups and listener setup at once, and unbind reverses it. Each view that gets a listener
 * is also kept in a field here, so unbind can detach it. unbind can run only once per binding.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.meicam.sdk.NvsLiveWindow;

public class MultTextAudioActivity_ViewBinding implements Unbinder {

    /**
     * Activity being bound. unbind sets it to null, and that is how a second unbind call is
     * detected.
     */
    private MultTextAudioActivity target;

    /**
     * Kept only so unbind can remove the click listener. The other View fields below serve the
     * same purpose.
     */
    private View btnSubmitView;

    private View ivDeleteView;

    private View tvPause01View;

    private View tvPause05View;

    private View tvPause10View;

    private View tvPauseDefineView;

    // View that is only bound for its click handler
    private View clickOnlyView;

    /**
     * Utils.findRequiredView throws when an id is missing from the given root, with the quoted
     * description in the message. A layout that drops one of these ids therefore fails here, not
     * later with a null field.
     */
    @UiThread
    public MultTextAudioActivity_ViewBinding(MultTextAudioActivity multTextAudioActivity, View view) {
        this.target = multTextAudioActivity;
        View submit = Utils.findRequiredView(view, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClick'");
        multTextAudioActivity.btnSubmit = Utils.castView(submit, R.id.btn_submit, "field 'btnSubmit'", Button.class);
        this.btnSubmitView = submit;
        // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
        // pending, so a fast double tap calls onViewClick once. Every bound view goes to the same
        // method, which must tell them apart by view id.
        submit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
        View delete = Utils.findRequiredView(view, R.id.iv_delete, "field 'ivDelete' and method 'onViewClick'");
        multTextAudioActivity.ivDelete = Utils.castView(delete, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
        this.ivDeleteView = delete;
        delete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
        // These views get no listener, so only the activity field is set and unbind has no
        // listener to detach for them.
        multTextAudioActivity.rvTextsInfo = Utils.findRequiredViewAsType(view, R.id.rv_texts_info, "field 'rvTextsInfo'", RecyclerView.class);
        // Looked up by a raw numeric id, not a named constant. It must still exist in the layout
        // or the lookup throws.
        multTextAudioActivity.mLiveWindow = Utils.findRequiredViewAsType(view, 2131297618, "field 'mLiveWindow'", NvsLiveWindow.class);
        multTextAudioActivity.tvSelectedBgName = Utils.findRequiredViewAsType(view, R.id.tv_selected_bg_name, "field 'tvSelectedBgName'", TextView.class);
        multTextAudioActivity.llPause = Utils.findRequiredViewAsType(view, R.id.ll_pause, "field 'llPause'", ViewGroup.class);
        View pause01 = Utils.findRequiredView(view, R.id.tv_pause_01, "field 'tvPause01' and method 'onViewClick'");
        // Stored without castView, so the activity field takes the view as a plain View.
        multTextAudioActivity.tvPause01 = pause01;
        this.tvPause01View = pause01;
        pause01.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
        View pause05 = Utils.findRequiredView(view, R.id.tv_pause_05, "field 'tvPause05' and method 'onViewClick'");
        multTextAudioActivity.tvPause05 = pause05;
        this.tvPause05View = pause05;
        pause05.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
        View pause10 = Utils.findRequiredView(view, R.id.tv_pause_10, "field 'tvPause10' and method 'onViewClick'");
        multTextAudioActivity.tvPause10 = pause10;
        this.tvPause10View = pause10;
        pause10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
        View pauseDefine = Utils.findRequiredView(view, R.id.tv_pause_define, "field 'tvPauseDefine' and method 'onViewClick'");
        multTextAudioActivity.tvPauseDefine = pauseDefine;
        this.tvPauseDefineView = pauseDefine;
        pauseDefine.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
        multTextAudioActivity.tvPauseDefineTime = Utils.findRequiredViewAsType(view, R.id.tv_pause_define_time, "field 'tvPauseDefineTime'", TextView.class);
        // Click target only: the view is not stored in the activity, just in this binding, so
        // unbind can remove its listener.
        View clickOnly = Utils.findRequiredView(view, 2131297547, "method 'onViewClick'");
        this.clickOnlyView = clickOnly;
        clickOnly.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                multTextAudioActivity.onViewClick(v);
            }
        });
    }

    /**
     * Clears the activity's view fields, then detaches each stored listener and drops the view
     * reference. The View fields are dereferenced without null checks, so unbind relies on the
     * constructor having completed.
     */
    @Override
    @CallSuper
    public void unbind() {
        MultTextAudioActivity multTextAudioActivity = this.target;
        if (multTextAudioActivity != null) {
            // Cleared before anything else, so the guard above rejects any later call with
            // IllegalStateException.
            this.target = null;
            multTextAudioActivity.btnSubmit = null;
            multTextAudioActivity.ivDelete = null;
            multTextAudioActivity.rvTextsInfo = null;
            multTextAudioActivity.mLiveWindow = null;
            multTextAudioActivity.tvSelectedBgName = null;
            multTextAudioActivity.llPause = null;
            multTextAudioActivity.tvPause01 = null;
            multTextAudioActivity.tvPause05 = null;
            multTextAudioActivity.tvPause10 = null;
            multTextAudioActivity.tvPauseDefine = null;
            multTextAudioActivity.tvPauseDefineTime = null;
            this.btnSubmitView.setOnClickListener(null);
            this.btnSubmitView = null;
            this.ivDeleteView.setOnClickListener(null);
            this.ivDeleteView = null;
            this.tvPause01View.setOnClickListener(null);
            this.tvPause01View = null;
            this.tvPause05View.setOnClickListener(null);
            this.tvPause05View = null;
            this.tvPause10View.setOnClickListener(null);
            this.tvPause10View = null;
            this.tvPauseDefineView.setOnClickListener(null);
            this.tvPauseDefineView = null;
            this.clickOnlyView.setOnClickListener(null);
            this.clickOnlyView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
