/*
 * Adds nothing to AnimatorListenerAdapter, so every animator callback stays empty.
 */
package com.aldatro.video.widget.dragview;

import android.animation.AnimatorListenerAdapter;

class DragAnimationListener extends AnimatorListenerAdapter {
}
