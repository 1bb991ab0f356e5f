/*
 * Callback that MenuManager calls with the top menu level after stack changes and toggle updates.
 */
package com.aldatro.video.ui.edit.menu;

public interface MenuInfoListener {
    void onInfoChanged(MenuManager.MenuInfo info);
}
