package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * Base of the old editor's tools: each works on the screen's player and shows its panel in the
 * edit container the screen hands it. It follows the play state and position the screen reports.
 */
public class EditorCallback {
    protected final Activity activity;
    protected final LSOEditPlayer player;
    protected boolean playing;
    protected long currentUs;
    protected long totalUs;
    /** The panel on screen, or null. */
    protected View panel;

    public EditorCallback(Activity activity, LSOEditPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void updateProgress(long currentUs, long totalUs) {
        this.currentUs = currentUs;
        this.totalUs = totalUs;
    }

    /** Takes the panel off the screen. */
    public void release() {
        hidePanel();
    }

    protected void hidePanel() {
        if (panel != null && panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
    }

    /** A new panel in place of whatever the container showed. */
    protected LinearLayout newPanel(ViewGroup container) {
        hidePanel();
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
        panel = layout;
        return layout;
    }

    /** A row of items that scrolls sideways when they don't fit. */
    protected LinearLayout row(LinearLayout parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(row);
        parent.addView(scroll);
        return row;
    }

    protected TextView button(ViewGroup parent, String text, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(listener);
        parent.addView(view);
        return view;
    }

    /** A slider from 0 to max; onChange hears the value the user sets. */
    protected SeekBar slider(ViewGroup parent, int max, int value, SliderListener onChange) {
        SeekBar bar = new SeekBar(activity);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onChange.onValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        parent.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    protected interface SliderListener {
        void onValue(int value);
    }
}
