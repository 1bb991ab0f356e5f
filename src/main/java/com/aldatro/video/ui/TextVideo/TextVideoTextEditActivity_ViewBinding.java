/*
 * Binds the text edit screen's views to the target activity's fields and wires eleven of them to
 * the activity's single onViewClick handler, then undoes all of it in unbind. The constructor
 * looks up each view by resource id inside the given source view and casts it to the field's type.
 * For each clickable view it keeps a private reference so the listener can be removed later.
 * unbind may run only once after construction; a second call throws.
 */
package com.aldatro.video.ui.TextVideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TextVideoTextEditActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; being null marks the bindings as already cleared.
     */
    private TextVideoTextEditActivity target;

    /**
     * These eleven fields keep the clickable views so unbind can detach their listeners after the
     * activity's own fields are nulled.
     */
    private View view2131297150;

    private View view2131297237;

    private View view2131298647;

    private View view2131298556;

    private View view2131298555;

    private View view2131297207;

    private View view2131298435;

    private View view2131298489;

    private View view2131298436;

    private View view2131298490;

    private View view2131297208;

    @UiThread
    public TextVideoTextEditActivity_ViewBinding(final TextVideoTextEditActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, 2131297150, "field 'closeImageView' and method 'onViewClick'");
        target.closeImageView = Utils.castView(view, 2131297150, "field 'closeImageView'", ImageView.class);
        view2131297150 = view;
        // The debouncing listener drops rapid repeat clicks, and every clickable view calls the
        // same onViewClick, so the activity must tell them apart by the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297237, "field 'okImageView' and method 'onViewClick'");
        target.okImageView = Utils.castView(view, 2131297237, "field 'okImageView'", ImageView.class);
        view2131297237 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The next three views only take part in layout and get no listener, so no private
        // reference is kept for them.
        target.listView = Utils.findRequiredViewAsType(source, 2131298292, "field 'listView'", ScrollView.class);
        target.contentView = Utils.findRequiredViewAsType(source, 2131297543, "field 'contentView'", LinearLayout.class);
        target.rlNormal = Utils.findRequiredViewAsType(source, 2131298020, "field 'rlNormal'", RelativeLayout.class);
        view = Utils.findRequiredView(source, 2131298647, "field 'splitView' and method 'onViewClick'");
        target.splitView = Utils.castView(view, 2131298647, "field 'splitView'", TextView.class);
        view2131298647 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131298556, "field 'mergeUpView' and method 'onViewClick'");
        target.mergeUpView = Utils.castView(view, 2131298556, "field 'mergeUpView'", TextView.class);
        view2131298556 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131298555, "field 'mergeDownView' and method 'onViewClick'");
        target.mergeDownView = Utils.castView(view, 2131298555, "field 'mergeDownView'", TextView.class);
        view2131298555 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297207, "field 'keyboardView' and method 'onViewClick'");
        target.keyboardView = Utils.castView(view, 2131297207, "field 'keyboardView'", ImageView.class);
        view2131297207 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // pageView is bound without a click handler, unlike the page buttons around it.
        target.pageView = Utils.findRequiredViewAsType(source, 2131297511, "field 'pageView'", LinearLayout.class);
        view = Utils.findRequiredView(source, 2131298435, "field 'addPage' and method 'onViewClick'");
        target.addPage = Utils.castView(view, 2131298435, "field 'addPage'", TextView.class);
        view2131298435 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131298489, "field 'deletePage' and method 'onViewClick'");
        target.deletePage = Utils.castView(view, 2131298489, "field 'deletePage'", TextView.class);
        view2131298489 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // rl_auto only receives a field reference; it has no listener to remove later.
        target.rl_auto = Utils.findRequiredViewAsType(source, 2131297963, "field 'rl_auto'", RelativeLayout.class);
        view = Utils.findRequiredView(source, 2131298436, "field 'addPage02' and method 'onViewClick'");
        target.addPage02 = Utils.castView(view, 2131298436, "field 'addPage02'", TextView.class);
        view2131298436 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131298490, "field 'deletePage02' and method 'onViewClick'");
        target.deletePage02 = Utils.castView(view, 2131298490, "field 'deletePage02'", TextView.class);
        view2131298490 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297208, "field 'keyboardView02' and method 'onViewClick'");
        target.keyboardView02 = Utils.castView(view, 2131297208, "field 'keyboardView02'", ImageView.class);
        view2131297208 = view;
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
        // Reads target into a local so the field can be cleared before the activity's views are
        // nulled.
        TextVideoTextEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call hit the exception above.
        this.target = null;

        // Nulling every bound field drops the activity's references to views of the discarded
        // layout.
        target.closeImageView = null;
        target.okImageView = null;
        target.listView = null;
        target.contentView = null;
        target.rlNormal = null;
        target.splitView = null;
        target.mergeUpView = null;
        target.mergeDownView = null;
        target.keyboardView = null;
        target.pageView = null;
        target.addPage = null;
        target.deletePage = null;
        target.rl_auto = null;
        target.addPage02 = null;
        target.deletePage02 = null;
        target.keyboardView02 = null;

        // The listeners' anonymous classes hold the activity, so detaching them stops the views
        // from keeping it reachable.
        view2131297150.setOnClickListener(null);
        view2131297150 = null;
        view2131297237.setOnClickListener(null);
        view2131297237 = null;
        view2131298647.setOnClickListener(null);
        view2131298647 = null;
        view2131298556.setOnClickListener(null);
        view2131298556 = null;
        view2131298555.setOnClickListener(null);
        view2131298555 = null;
        view2131297207.setOnClickListener(null);
        view2131297207 = null;
        view2131298435.setOnClickListener(null);
        view2131298435 = null;
        view2131298489.setOnClickListener(null);
        view2131298489 = null;
        view2131298436.setOnClickListener(null);
        view2131298436 = null;
        view2131298490.setOnClickListener(null);
        view2131298490 = null;
        view2131297208.setOnClickListener(null);
        view2131297208 = null;
    }
}
