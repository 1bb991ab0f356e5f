package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over an activity, and how high it is, from the
 * window's visible frame: the part of the screen below the visible frame is the keyboard.
 */
public class KeyboardObserver {

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    private final Activity activity;
    private final KeyboardListener listener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onLayout;
    private boolean shown;
    private int lastHeight;

    public KeyboardObserver(Activity activity, KeyboardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Add to the decor view's tree observer. */
    public ViewTreeObserver.OnGlobalLayoutListener getLayoutListener() {
        return layoutListener;
    }

    private void onLayout() {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int screenHeight = decor.getRootView().getHeight();
        int height = screenHeight - visible.bottom;
        // Below a quarter of the screen the hidden part is the navigation bar, not a keyboard.
        if (height > screenHeight / 4) {
            if (!shown || height != lastHeight) {
                shown = true;
                lastHeight = height;
                listener.onKeyboardShown(height);
            }
        } else if (shown) {
            shown = false;
            lastHeight = 0;
            listener.onKeyboardHidden();
        }
    }
}
