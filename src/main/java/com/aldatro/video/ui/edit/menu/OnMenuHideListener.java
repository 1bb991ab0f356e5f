/*
 * Callback that MenuView.close calls so its owner can hide the menu.
 */
package com.aldatro.video.ui.edit.menu;

public interface OnMenuHideListener {
    void onHide();
}
