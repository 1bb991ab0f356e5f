/*
 * Detects the soft keyboard by comparing the window's visible frame height on each global layout
 * with the height seen at the first layout, which is taken as the keyboard-hidden baseline.
 * Nothing happens unless the caller adds getLayoutListener() to a ViewTreeObserver. A positive
 * drop in height is reported as shown with that height, and a return to the baseline as hidden.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.aldatro.video.utils.UserSession;

/**
 * 键盘高度监听
 */
public class KeyboardHeightWatcher {

    private Activity activity;
    private int baseHeight = 0;
    private int keyboardHeight = 0;
    private KeyboardListener listener;

    public KeyboardHeightWatcher(Activity activity, KeyboardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int curHeight = r.height();

            // The first layout only records the baseline, so it must occur while the keyboard is
            // closed.
            if (baseHeight == 0) {
                baseHeight = curHeight;
            } else {
                // Hidden is reported only if a positive height was shown before, so repeated
                // layouts at full height stay silent.
                if (0 == baseHeight - curHeight) {
                    if (listener != null && keyboardHeight > 0) {
                        keyboardHeight = 0;
                        listener.onKeyboardHidden();
                    }

                } else {
                    final int heightDiff = baseHeight - curHeight;
                    // An unchanged difference returns early, so one keyboard state produces one
                    // shown call. Example: with baseline 2000, a frame of 1200 gives 800 and
                    // onKeyboardShown(800); a later layout still at 1200 does nothing.
                    if (heightDiff == keyboardHeight) {
                        return;
                    }

                    keyboardHeight  = heightDiff;
                    // Each new difference, negative ones included, goes to UserSession's
                    // setAdIndex before any listener call. A negative difference, from a frame
                    // taller than the baseline, is stored but not reported.
                    UserSession.getInstance().setAdIndex(keyboardHeight);
                    if (listener != null && keyboardHeight > 0) {
                        listener.onKeyboardShown(keyboardHeight);
                    }
                }
            }
        }
    };

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }

    public ViewTreeObserver.OnGlobalLayoutListener getLayoutListener() {
        return layoutListener;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }
}
