package com.aldatro.video.ui.img.signbg;

/**
 * Notified when a different index is chosen.
 */
public interface OnIndexListener {

    /**
     * 当前下标
     *
     * @param lineCur 当前下标
     */
    void onIndexSelected(int lineCur);
}
