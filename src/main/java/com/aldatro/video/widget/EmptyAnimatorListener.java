/*
 * Extends AnimatorListenerAdapter without overriding anything, so every animation callback does
 * nothing.
 */
package com.aldatro.video.widget;

import android.animation.AnimatorListenerAdapter;

class EmptyAnimatorListener extends AnimatorListenerAdapter {
  EmptyAnimatorListener() {}
}
