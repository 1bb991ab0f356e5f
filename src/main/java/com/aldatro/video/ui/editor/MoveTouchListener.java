/*
 * Links drags on svgMoveLayout to BitmapCompositor. Each move or release composes clipLayout with
 * svgMoveLayout into a bitmap, which a new MoveBitmapCallback shows and, on release, forwards.
 * PreviewListener installs one of these the first time showMoveLayout runs.
 */
package com.aldatro.video.ui.editor;

import android.view.MotionEvent;

import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.widget.sign.MoveLayout;

/**
 * Recomposes on each ACTION_MOVE and on ACTION_UP with the index and callback fixed at creation and the listener's
 * current colour.
 */
class MoveTouchListener implements MoveLayout.MoveTouchListener {
    final PreviewListener previewListener;
    final int index;
    final EditorFactory.BitmapCallback callback;

    MoveTouchListener(PreviewListener previewListener, int index, EditorFactory.BitmapCallback buttonCallback) {
        this.previewListener = previewListener;
        this.index = index;
        callback = buttonCallback;
    }

    @Override
    public void onMoveTouch(MotionEvent event, float delta) {
        // Other actions, such as ACTION_DOWN, compose nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            BitmapCompositor.compose(previewListener.activity, previewListener.activity.clipLayout, previewListener.activity.svgMoveLayout,
                    index, previewListener.color, new MoveBitmapCallback(this, event));
        }
    }
}
