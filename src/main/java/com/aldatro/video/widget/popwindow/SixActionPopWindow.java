/*
 * Shows a popup of six buttons. Five of them dismiss the window and then forward to a
 * SixActionListener; the sixth only dismisses. Field names do not follow layout order, so the
 * mapping lives in findViews and bindListeners. Left plays, middle calls onThirdAction, right
 * closes, the pip item calls onFirstAction, and the two extra right items call onSecondAction and
 * onFifthAction. A semi-transparent black mask colour is set when the views are found, while
 * shouldDimBackground returns false.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class SixActionPopWindow extends BasePopWindow {
    private Button playButton;
    private Button thirdButton;
    private Button closeButton;
    private Button fourthButton;
    private Button secondButton;
    private Button fifthButton;

    public SixActionPopWindow(Context context, SixActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_six_action;
    }

    /**
     * Every field set in findViews is dereferenced here, so this must run after it.
     */
    @Override
    protected void bindListeners() {
        playButton.setOnClickListener(this::onPlayClick);
        secondButton.setOnClickListener(this::onSecondClick);
        thirdButton.setOnClickListener(this::onThirdClick);
        fourthButton.setOnClickListener(this::onFourthClick);
        closeButton.setOnClickListener(this::onCloseClick);
        fifthButton.setOnClickListener(this::onFifthClick);
    }

    @Override
    protected void findViews(View rootView) {
        playButton = rootView.findViewById(R.id.item_left);
        thirdButton = rootView.findViewById(R.id.item_middle);
        closeButton = rootView.findViewById(R.id.item_right);
        fourthButton = rootView.findViewById(R.id.item_pip);
        secondButton = rootView.findViewById(R.id.item_right_0);
        fifthButton = rootView.findViewById(R.id.item_right_1);
        // An alpha byte of 0x7F over black gives a roughly half-opaque mask.
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    protected void initContent() {

    }

    private void onPlayClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onPlay();
        }
    }

    private void onSecondClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onSecondAction();
        }
    }

    private void onThirdClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onThirdAction();
        }
    }

    /**
     * The pip button reports onFirstAction; the listener has no fourth-action method.
     */
    private void onFourthClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onFirstAction();
        }
    }

    /**
     * The right-hand button closes without notifying the listener.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    private void onFifthClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onFifthAction();
        }
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * May be null, in which case every button only dismisses.
     */
    private SixActionListener listener;

    public interface SixActionListener {
        void onFirstAction();

        void onThirdAction();

        void onFifthAction();

        void onSecondAction();

        void onPlay();
    }
}
