/*
 * Shows a popup of four buttons, each of which dismisses the window first and then, if a listener
 * was given, forwards the choice. The middle button maps to onReplace, the left to onDelete, the
 * play button to play, and the right one only closes. The background is not dimmed.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class PlayActionPopWindow extends BasePopWindow {
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button playButton;

    public PlayActionPopWindow(Context context, PlayActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_center_play_prevew_action;
    }

    @Override
    protected void findViews(View rootView) {
        // Field names do not follow layout order: secondButton is the left item and firstButton
        // the middle one, so the left button deletes and the middle one replaces.
        secondButton = rootView.findViewById(R.id.item_left);
        firstButton = rootView.findViewById(R.id.item_middle);
        thirdButton = rootView.findViewById(R.id.item_right);
        playButton = rootView.findViewById(R.id.startVideoPlayer);
    }

    @Override
    protected void initContent() {

    }

    /**
     * Dismissal happens before the callback, so the listener runs with the popup already closing.
     */
    private void onFirstClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onReplace();
        }
    }

    private void onSecondClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onDelete();
        }
    }

    private void onThirdClick(View view) {
        dismiss();
    }

    private void onPlayClick(View view) {
        dismiss();
        if (listener != null) {
            listener.play();
        }
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * May be null; every handler checks it, and in that case only dismisses.
     */
    private PlayActionListener listener;

    public interface PlayActionListener {
        void onReplace();
        void onDelete();
        void play();
    }

    /**
     * All four buttons are dereferenced here, so this must run after findViews.
     */
    @Override
    protected void bindListeners() {
        firstButton.setOnClickListener(this::onFirstClick);
        secondButton.setOnClickListener(this::onSecondClick);
        thirdButton.setOnClickListener(this::onThirdClick);
        playButton.setOnClickListener(this::onPlayClick);
    }
}
