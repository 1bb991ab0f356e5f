/*
 * Event with one boolean, animationUp, set at construction and read through isAnimationUp; there
 * is no setter.
 */
package com.aldatro.video.model;

/**
 * 动画事件
 */
public class VEditorBottomFunAnim extends BaseEvent {

    private boolean animationUp = false;

    public VEditorBottomFunAnim(boolean animationUp) {
        this.animationUp = animationUp;
    }

    public boolean isAnimationUp() {
        return animationUp;
    }
}
