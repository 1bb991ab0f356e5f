/*
 * Receives each bitmap composed during a drag on svgMoveLayout. It shows the bitmap in iv_clip and
 * refreshes the subtitle preview. While the finger moves it keeps iv_clip visible; on release it
 * passes the final bitmap to the button callback and hides iv_clip 300 ms later.
 */
package com.aldatro.video.ui.editor;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.utils.MainThreadHelper;

class MoveBitmapCallback implements BitmapCompositor.ClipBitmapListener {
    final MoveTouchListener moveTouchListener;
    final MotionEvent event;

    MoveBitmapCallback(MoveTouchListener moveTouchListener, MotionEvent event) {
        this.moveTouchListener = moveTouchListener;
        this.event = event;
    }

    @Override
    public void onBitmap(Bitmap b) {
        moveTouchListener.previewListener.activity.iv_clip.setImageBitmap(b);
        moveTouchListener.previewListener.activity.subtitleController.refreshPreview();
        // The action is read from the event kept at creation, so each composed bitmap is handled
        // according to the gesture step that asked for it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (moveTouchListener.callback != null) {
                moveTouchListener.callback.onBitmap(b);
            }

            MainThreadHelper.getInstance().runOnMainDelayed(new HideClipRunnable(this), 300);
        } else {
            if (moveTouchListener.previewListener.activity.iv_clip != null)
                moveTouchListener.previewListener.activity.iv_clip.setVisibility(View.VISIBLE);
        }
    }
}
