/*
 * Connects the views of a QuickShearActivity layout to the activity's fields and sends clicks on
 * ten of them to its single onViewClick handler. The constructor finds each view in the given
 * source view by resource id and stores it on the activity. For clickable views it also keeps the
 * raw view in a private field, so unbind can detach the listener later. unbind may be called at
 * most once after binding, and afterwards the activity's view fields are null.
 */
package com.aldatro.video.ui.quickshear;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meicam.sdk.NvsLiveWindowExt;

public class QuickShearActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind runs; a null value marks the binding as cleared, which
     * unbind checks so that a second call is rejected.
     */
    private QuickShearActivity target;

    /**
     * This field and the nine after it hold raw references to the clickable views only. unbind
     * uses them to remove the listeners set in the constructor without reading the activity fields
     * it has just nulled.
     */
    private View viewIvClose;

    private View viewBtnOutput;

    private View viewIvVideoPlay;

    private View viewPreImageView;

    private View viewNextImageView;

    private View viewMultiSelectTextView;

    private View viewLlInvalidContainerView;

    private View viewLlInvalidView;

    private View viewLlDeleteView;

    private View viewCompletedTextView;

    /**
     * Must run on the main thread. Every lookup is required: ButterKnife's Utils throws
     * IllegalStateException naming the field when an id is missing from source, and castView
     * throws when the found view is not of the stated class. A layout change that drops or retypes
     * one of these views therefore fails at bind time rather than later as a null.
     */
    @UiThread
    public QuickShearActivity_ViewBinding(final QuickShearActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description only goes into the error message when the lookup fails; it has no
        // effect on which view is found.
        target.liveWindow = Utils.findRequiredViewAsType(source, 2131297369, "field 'liveWindow'", NvsLiveWindowExt.class);
        target.topView = Utils.findRequiredViewAsType(source, 2131298044, "field 'topView'", RelativeLayout.class);
        // For a clickable view the found view stays in the local `view`, so the same instance
        // receives the cast field, the private reference and the listener.
        view = Utils.findRequiredView(source, 2131297150, "field 'ivClose' and method 'onViewClick'");
        target.ivClose = Utils.castView(view, 2131297150, "field 'ivClose'", ImageView.class);
        viewIvClose = view;
        // ButterKnife's DebouncingOnClickListener shares one enabled flag across all its instances
        // and re-enables it with a post to the main thread. A second click on any of these views
        // that lands before that post runs is therefore dropped, rather than calling onViewClick
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All ten listeners call the same handler, so onViewClick can only tell them apart
                // by the view passed in.
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131296607, "field 'btnOutput' and method 'onViewClick'");
        target.btnOutput = Utils.castView(view, 2131296607, "field 'btnOutput'", TextView.class);
        viewBtnOutput = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Views without a handler are looked up and cast in one step. They get no private
        // reference because there is no listener to remove.
        target.rlMainVideo = Utils.findRequiredViewAsType(source, 2131298015, "field 'rlMainVideo'", RelativeLayout.class);
        target.rlVideo = Utils.findRequiredViewAsType(source, 2131298049, "field 'rlVideo'", RelativeLayout.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, 2131298484, "field 'tvCurrentTime'", TextView.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, 2131298675, "field 'tvTotalTime'", TextView.class);
        // Play toggle, previous, next and the option views below follow the same find, cast, store
        // and listen pattern as close and output.
        view = Utils.findRequiredView(source, 2131297313, "field 'ivVideoPlay' and method 'onViewClick'");
        target.ivVideoPlay = Utils.castView(view, 2131297313, "field 'ivVideoPlay'", ImageView.class);
        viewIvVideoPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297258, "field 'preImageView' and method 'onViewClick'");
        target.preImageView = Utils.castView(view, 2131297258, "field 'preImageView'", ImageView.class);
        viewPreImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297256, "field 'nextImageView' and method 'onViewClick'");
        target.nextImageView = Utils.castView(view, 2131297256, "field 'nextImageView'", ImageView.class);
        viewNextImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, 2131298105, "field 'listView'", RecyclerView.class);
        target.rlOptionView = Utils.findRequiredViewAsType(source, 2131298021, "field 'rlOptionView'", RelativeLayout.class);
        view = Utils.findRequiredView(source, 2131298560, "field 'multiSelectTextView' and method 'onViewClick'");
        target.multiSelectTextView = Utils.castView(view, 2131298560, "field 'multiSelectTextView'", TextView.class);
        viewMultiSelectTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Both invalid-area containers, llInvalidContainerView here and llInvalidView below, are
        // clickable and route to the same handler as the buttons.
        view = Utils.findRequiredView(source, 2131297483, "field 'llInvalidContainerView' and method 'onViewClick'");
        target.llInvalidContainerView = Utils.castView(view, 2131297483, "field 'llInvalidContainerView'", LinearLayout.class);
        viewLlInvalidContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.invalidTextView = Utils.findRequiredViewAsType(source, 2131298534, "field 'invalidTextView'", TextView.class);
        target.rlSubOptionView = Utils.findRequiredViewAsType(source, 2131298037, "field 'rlSubOptionView'", RelativeLayout.class);
        view = Utils.findRequiredView(source, 2131297482, "field 'llInvalidView' and method 'onViewClick'");
        target.llInvalidView = Utils.castView(view, 2131297482, "field 'llInvalidView'", LinearLayout.class);
        viewLlInvalidView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297452, "field 'llDeleteView' and method 'onViewClick'");
        target.llDeleteView = Utils.castView(view, 2131297452, "field 'llDeleteView'", LinearLayout.class);
        viewLlDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Last clickable binding. Any new clickable view needs its own private field here, plus
        // both a listener-clearing step and a field-clearing step in unbind.
        view = Utils.findRequiredView(source, 2131298476, "field 'completedTextView' and method 'onViewClick'");
        target.completedTextView = Utils.castView(view, 2131298476, "field 'completedTextView'", TextView.class);
        viewCompletedTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickShearActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before anything else, so a repeated call fails the check above even if
        // a later step in this method throws.
        this.target = null;

        // Nulling the activity's fields lets the views be collected even while the activity lives
        // on; activity code that reads them after unbind sees null.
        target.liveWindow = null;
        target.topView = null;
        target.ivClose = null;
        target.btnOutput = null;
        target.rlMainVideo = null;
        target.rlVideo = null;
        target.tvCurrentTime = null;
        target.tvTotalTime = null;
        target.ivVideoPlay = null;
        target.preImageView = null;
        target.nextImageView = null;
        target.listView = null;
        target.rlOptionView = null;
        target.multiSelectTextView = null;
        target.llInvalidContainerView = null;
        target.invalidTextView = null;
        target.rlSubOptionView = null;
        target.llInvalidView = null;
        target.llDeleteView = null;
        target.completedTextView = null;

        // Each anonymous listener captured the activity through `target`, so removing the
        // listeners drops the views' references back to it. Nulling the private field afterwards
        // leaves the binding holding no views.
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
        viewBtnOutput.setOnClickListener(null);
        viewBtnOutput = null;
        viewIvVideoPlay.setOnClickListener(null);
        viewIvVideoPlay = null;
        viewPreImageView.setOnClickListener(null);
        viewPreImageView = null;
        viewNextImageView.setOnClickListener(null);
        viewNextImageView = null;
        viewMultiSelectTextView.setOnClickListener(null);
        viewMultiSelectTextView = null;
        viewLlInvalidContainerView.setOnClickListener(null);
        viewLlInvalidContainerView = null;
        viewLlInvalidView.setOnClickListener(null);
        viewLlInvalidView = null;
        viewLlDeleteView.setOnClickListener(null);
        viewLlDeleteView = null;
        viewCompletedTextView.setOnClickListener(null);
        viewCompletedTextView = null;
    }
}
