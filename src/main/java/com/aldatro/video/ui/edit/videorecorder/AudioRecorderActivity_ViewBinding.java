/*
 * Wires the audio recorder screen's views into AudioRecorderActivity through ButterKnife. The
 * constructor looks up each required view in the source view by resource id and stores it in a
 * field on the activity. For nine of these views it also installs a debounced click listener that
 * forwards to the activity's onViewClick. It keeps those nine views here because unbind needs them
 * to take their listeners off. The constructor runs first; unbind then clears every field it set,
 * detaches all nine listeners, and throws if it is called a second time.
 */
package com.aldatro.video.ui.edit.videorecorder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderTimelineLayout;
import com.meicam.sdk.NvsLiveWindowExt;
import com.warkiz.widget.IndicatorSeekBar;

public class AudioRecorderActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null as its "already cleared" marker.
     */
    private AudioRecorderActivity target;
    /**
     * Held only so unbind can remove the listener; the same view object is also cast into the
     * matching field on the activity.
     */
    private View viewRecordText;
    private View viewVideoPlay;
    private View viewRecallPre;
    private View viewRecallNext;
    /**
     * These five views have a click handler but no field on the activity, so this class holds the
     * only references used to detach them.
     */
    private View firstClickView;
    private View secondClickView;
    private View thirdClickView;
    private View fourthClickView;
    private View fifthClickView;

    @UiThread
    public AudioRecorderActivity_ViewBinding(final AudioRecorderActivity target, View source) {
        this.target = target;
        // Each findRequired call throws when the layout has no view with the id, and the quoted
        // description goes into that error so it names the missing field. A view of the wrong
        // class fails the same way.
        target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, 2131297624, "field 'mTimeLineEditorLayout'", AudioRecorderTimelineLayout.class);
        target.tvCurrentTotal = Utils.findRequiredViewAsType(source, 2131298485, "field 'tvCurrentTotal'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, 2131298484, "field 'tvCurrentTime'", TextView.class);
        // The view is looked up once and then cast, because it both fills tvRecordText and
        // receives the click listener; the description names both uses.
        View view = Utils.findRequiredView(source, 2131298606, "field 'tvRecordText' and method 'onViewClick'");
        target.tvRecordText = Utils.castView(view, 2131298606, "field 'tvRecordText'", TextView.class);
        viewRecordText = view;
        // ButterKnife's debouncing listener ignores clicks on any debounced view until a re-enable
        // posted to the main thread has run, so a rapid double tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener here calls the same onViewClick with the clicked view, so the
                // activity has only that view to tell the nine sources apart.
                target.onViewClick(v);
            }
        });
        target.etContent = Utils.findRequiredViewAsType(source, 2131296902, "field 'etContent'", EditText.class);
        View view2 = Utils.findRequiredView(source, 2131297313, "field 'ivVideoPlay' and method 'onViewClick'");
        target.ivVideoPlay = Utils.castView(view2, 2131297313, "field 'ivVideoPlay'", ImageView.class);
        viewVideoPlay = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.rlVideo = Utils.findRequiredViewAsType(source, 2131298049, "field 'rlVideo'", RelativeLayout.class);
        target.liveWindow = Utils.findRequiredViewAsType(source, 2131297369, "field 'liveWindow'", NvsLiveWindowExt.class);
        target.touchScaleView = Utils.findRequiredViewAsType(source, 2131298384, "field 'touchScaleView'", TouchScaleView.class);
        target.flMenu = Utils.findRequiredViewAsType(source, 2131296976, "field 'flMenu'", ViewGroup.class);
        target.rvItems = Utils.findRequiredViewAsType(source, 2131298100, "field 'rvItems'", RecyclerView.class);
        View view3 = Utils.findRequiredView(source, 2131297258, "field 'ivRecallPre' and method 'onViewClick'");
        target.ivRecallPre = Utils.castView(view3, 2131297258, "field 'ivRecallPre'", ImageView.class);
        viewRecallPre = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View view4 = Utils.findRequiredView(source, 2131297256, "field 'ivRecallNext' and method 'onViewClick'");
        target.ivRecallNext = Utils.castView(view4, 2131297256, "field 'ivRecallNext'", ImageView.class);
        viewRecallNext = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.rlEditParent = Utils.findRequiredViewAsType(source, 2131297992, "field 'rlEditParent'", RelativeLayout.class);
        target.flTextSize = Utils.findRequiredViewAsType(source, 2131296986, "field 'flTextSize'", ViewGroup.class);
        target.bubbleSeekBar = Utils.findRequiredViewAsType(source, 2131296658, "field 'bubbleSeekBar'", IndicatorSeekBar.class);
        // The description lists only the method because this view has no field on the activity; a
        // missing id still fails the whole bind.
        View view5 = Utils.findRequiredView(source, 2131297134, "method 'onViewClick'");
        this.firstClickView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View view6 = Utils.findRequiredView(source, 2131297123, "method 'onViewClick'");
        this.secondClickView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View view7 = Utils.findRequiredView(source, 2131297150, "method 'onViewClick'");
        this.thirdClickView = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View view8 = Utils.findRequiredView(source, 2131296607, "method 'onViewClick'");
        this.fourthClickView = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        View view9 = Utils.findRequiredView(source, 2131296963, "method 'onViewClick'");
        this.fifthClickView = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Order matters here. Target is read and cleared first, so a repeated call hits the guard
     * instead of running again. Listeners are removed before their references are dropped, so the
     * views stop calling into the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        AudioRecorderActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Nulls every view field the constructor filled, so the activity holds no view references
        // after unbinding.
        target.mTimeLineEditorLayout = null;
        target.tvCurrentTotal = null;
        target.tvCurrentTime = null;
        target.tvRecordText = null;
        target.etContent = null;
        target.ivVideoPlay = null;
        target.rlVideo = null;
        target.liveWindow = null;
        target.touchScaleView = null;
        target.flMenu = null;
        target.rvItems = null;
        target.ivRecallPre = null;
        target.ivRecallNext = null;
        target.rlEditParent = null;
        target.flTextSize = null;
        target.bubbleSeekBar = null;
        this.viewRecordText.setOnClickListener(null);
        this.viewRecordText = null;
        this.viewVideoPlay.setOnClickListener(null);
        this.viewVideoPlay = null;
        this.viewRecallPre.setOnClickListener(null);
        this.viewRecallPre = null;
        this.viewRecallNext.setOnClickListener(null);
        this.viewRecallNext = null;
        // The five field-less views are reachable only through these references, so each listener
        // is cleared before its reference is dropped.
        this.firstClickView.setOnClickListener(null);
        this.firstClickView = null;
        this.secondClickView.setOnClickListener(null);
        this.secondClickView = null;
        this.thirdClickView.setOnClickListener(null);
        this.thirdClickView = null;
        this.fourthClickView.setOnClickListener(null);
        this.fourthClickView = null;
        this.fifthClickView.setOnClickListener(null);
        this.fifthClickView = null;
    }
}
